/*
 * Extends CheckTokenActivity with shared styling and a second session check. onCreate keeps the
 * preferences and styles the status bar, onResume saves the package version in
 * App.instance.appVersion, and onPostResume tints the OK, Cancel, toolbar and icon views when the
 * layout has them. verifyToken posts the stored email, token and organization to CheckLogin. On a
 * bad answer, or a failure while the network check passes, it clears all preferences and opens
 * LoginActivity.
 */
package com.drarimex.contact2.activity.baseactivities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.drarimex.contact2.App;
import com.drarimex.contact2.R;
import com.drarimex.contact2.activity.LoginActivity;
import com.drarimex.contact2.models.LoginTable;
import com.drarimex.contact2.rest.ApiService;
import com.drarimex.contact2.rest.RestClient;
import com.drarimex.contact2.ui.ColorHelper;
import com.drarimex.contact2.utils.Utils;
import com.joanzapata.iconify.widget.IconTextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActionBarActivity extends CheckTokenActivity {

    private SharedPreferences preferences;
    /**
     * Set to this in onCreate, and the failure callback of verifyToken reads it for the network
     * check, so verifyToken must run after onCreate.
     */
    private ActionBarActivity activity;

    /**
     * Falls back to an empty appVersion when the package manager cannot find this package.
     */
    private void loadVersionName() {
        PackageManager pm = this.getPackageManager();
        String packageName = this.getPackageName();
        int flags = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
            App.instance.appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            App.instance.appVersion = "";
        }
    }

    /**
     * Clears every preference, including the email, phone number and push setting that
     * CheckTokenActivity.redirectToLogin keeps, then opens LoginActivity and closes this screen.
     */
    private void logoutExpiredSession() {
        Toast.makeText(this, "Your session has expired. Please login again.", Toast.LENGTH_SHORT).show();
        App.instance.getPreferences().edit().clear().apply();

        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
        finish();
    }

    public void verifyToken(){

        final SharedPreferences sharedPreferences = App.instance.getPreferences();
        String token = sharedPreferences.getString("token", "");
        String email = sharedPreferences.getString("email", "");
        String organization = sharedPreferences.getString("organization", "");

        RestClient restClient = new RestClient();
        ApiService apiService = restClient.getApiService();
        apiService.checkLoginWithToken("CheckLogin",
                email, "", token,
                App.instance.appVersion, App.instance.platform, App.instance.osVersion,
                organization, new Callback<LoginTable>() {

                    @Override
                    public void success(LoginTable data, Response response) {
                        // Logs out when the response is missing, has no table or its first row is
                        // null; a non-null first row keeps the session.
                        if (data == null || data.getTable() == null || data.getTable().get(0) == null) {
                            logoutExpiredSession();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failed call logs out only when Utils.checkNetwork returns true for
                        // this activity; otherwise the session is kept.
                        if (Utils.checkNetwork(activity))
                            logoutExpiredSession();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.preferences = App.instance.getPreferences();

        ColorHelper.applyStatusBarStyle(this);

        activity = this;
    }



    @Override
    protected void onPostResume() {
        super.onPostResume();
        // findViewById returns null for views the current layout lacks, so each tint step is
        // skipped on screens without that view.
        TextView ok = findViewById(R.id.buttonOk);

        if(ok != null) {
            Drawable drawableOk = ok.getBackground();
            drawableOk.setTint(ColorHelper.getThemeColor());
            ok.setBackground(drawableOk);
        }

        TextView cancel = findViewById(R.id.buttonCancel);
        if(cancel != null) {
            Drawable drawableCancel = cancel.getBackground();
            drawableCancel.setTint(ColorHelper.getThemeColor());
            cancel.setTextColor(ColorHelper.getThemeColor());
            cancel.setBackground(drawableCancel);
        }

        TextView tvback = findViewById(R.id.toolbar_back);
        TextView tvtitle = findViewById(R.id.toolbar_title);

        if(tvback != null && tvtitle != null) {

            // In light mode both back and title texts use the app's top bar text colour; in dark
            // mode only the back text is recoloured and the title keeps its layout colour.
            if (!preferences.getBoolean("darkMode", false)) {

                tvback.setTextColor(App.instance.topbarTextColor);
                tvtitle.setTextColor(App.instance.topbarTextColor);
            }
            else {
                tvback.setTextColor(getResources().getColor(R.color.altWhite));
            }
        }

        IconTextView tvIcon = findViewById(R.id.actIcon);
        if(tvIcon != null)
            tvIcon.setTextColor(App.instance.accentColor);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // super.onResume runs the CheckTokenActivity request first, so that request sends whatever
        // appVersion held before this reload.
        loadVersionName();
    }

    @Override
    public void startActivity(Intent intent){
        super.startActivity(intent);
    }
}
