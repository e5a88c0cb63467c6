/*
 * Startup screen that stores the dark-mode state, blocks rooted devices with a dialog that can't
 * be cancelled, and otherwise opens LoginActivity after 1.5 seconds. onCreate applies dark mode
 * before setting the layout. onResume checks for root and, if the device passes, schedules
 * goToLogin on a main-thread handler, and onPause clears that schedule.
 */
package com.drarimex.contact2.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.drarimex.contact2.App;
import com.drarimex.contact2.R;
import com.drarimex.contact2.utils.Utils;
import com.google.firebase.crashlytics.internal.common.CommonUtils;

public class SplashScreenActivity extends AppCompatActivity {

    private SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Stores the package versionName in App.instance.appVersion, which SendEmailActivity later
     * sends with each mail, and uses an empty string if the package lookup fails. It then finishes
     * this activity, so pressing Back from login doesn't return here.
     */
    private void goToLogin() {
        PackageManager manager = getPackageManager();
        PackageInfo info;

        try {
            info = manager.getPackageInfo(getPackageName(), 0);

            String version = info.versionName;

            App.instance.appVersion = version;
        } catch (PackageManager.NameNotFoundException e) {
            App.instance.appVersion = "";
        }

        Intent intent = new Intent(this, LoginActivity.class);

        startActivity(intent);

        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The delay is in milliseconds. On a rooted device the dialog is shown instead and login
        // is never scheduled.
        if (!checkRootedDevice()) {
            handler.postDelayed(this::goToLogin, 1500);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The login screen opens only while the splash screen is in front; onResume schedules it again.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns true when the device is rooted and the blocking dialog is shown; its only button
     * finishes the activity.
     */
    private boolean checkRootedDevice(){
        if(CommonUtils.isRooted()){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashScreenActivity.this);
            alertDialog.setTitle("Root permissions");
            alertDialog.setMessage("You are not allowed to use this application in a rooted device");

            alertDialog.setCancelable(false);

            alertDialog.setNegativeButton("Ok", (dialogInterface, i) -> {
                finish();
            });

            AlertDialog dialog = alertDialog.create();
            dialog.show();
            Utils.setDialogTextSize(dialog);

            return true;
        }

        return false;
    }

    /**
     * On Android 10 and later, copies the system night mode into the darkMode preference; an
     * undefined mode leaves the preference unchanged. Earlier versions read the stored flag and
     * force night mode only when it is true.
     */
    private void applyDarkMode() {
        prefs = App.instance.getPreferences();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int nightModeFlag = getResources()
                    .getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            switch (nightModeFlag) {
                case Configuration.UI_MODE_NIGHT_YES:
                    prefs.edit().putBoolean("darkMode", true).apply();
                    break;
                case Configuration.UI_MODE_NIGHT_NO:
                    prefs.edit().putBoolean("darkMode", false).apply();
                    break;
            }
        } else {
            if (prefs.getBoolean("darkMode", false)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        }

        getWindow().setStatusBarColor(getResources().getColor(R.color.mainNavigationBar));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        applyDarkMode();

        setContentView(R.layout.activity_splash_screen);
    }
}
