/*
 * Base activity that checks the saved session whenever it resumes. If both email and token are
 * stored, it sends them with the organization and app details to CheckLogin. A missing answer, or
 * a failed call while Utils.isOnline reports true, clears the preferences and returns to
 * LoginActivity; only the email, phone number and push setting are kept.
 */
package com.drarimex.contact2.activity.baseactivities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.drarimex.contact2.App;
import com.drarimex.contact2.R;
import com.drarimex.contact2.activity.LoginActivity;
import com.drarimex.contact2.models.LoginTable;
import com.drarimex.contact2.rest.ApiService;
import com.drarimex.contact2.rest.RestClient;
import com.drarimex.contact2.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CheckTokenActivity extends AppCompatActivity {
    private Context mContext;

    /**
     * Phone number and push setting, which defaults to true, are read before the clear because it
     * removes them; the first commit writes the empty state and the second writes the three kept
     * values.
     */
    private void redirectToLogin(SharedPreferences sharedPreferences, String email){

        String phone = sharedPreferences.getString("phoneNumber", "");
        boolean pushNotifications = sharedPreferences.getBoolean("pushNotifications", true);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.clear();
        editor.commit();
        editor.putString("email", email);
        editor.putString("phoneNumber", phone);
        editor.putBoolean("pushNotifications", pushNotifications);
        editor.commit();

        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // If LoginActivity is already in the task, CLEAR_TOP closes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets a base layout; subclasses calling setContentView afterwards replace it.
        setContentView(R.layout.activity_check_token);

        mContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();

        final SharedPreferences sharedPreferences = App.instance.getPreferences();

        final String email = sharedPreferences.getString("email", "");
        String token = sharedPreferences.getString("token", "");
        String organization = sharedPreferences.getString("organization", "");

        // Without a stored email and token no request is made, so a logged-out user stays on the
        // screen.
        if(email != null && !(email.isEmpty()) && token != null && !(token.isEmpty())) {
            RestClient restClient = new RestClient();
            ApiService apiService = restClient.getApiService();

            apiService.checkLoginWithToken("CheckLogin", email,
                    "", token,
                    App.instance.appVersion, App.instance.platform, App.instance.osVersion, organization, new Callback<LoginTable>() {

                        @Override
                        public void success(LoginTable data, Response response) {
                            // Only a missing response or table counts as expired here; an empty
                            // table does not.
                            if (data == null || data.getTable() == null) {
                                redirectToLogin(sharedPreferences, email);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (Utils.isOnline()) {
                                redirectToLogin(sharedPreferences, email);
                            }
                        }
                    });

        }

    }
}
