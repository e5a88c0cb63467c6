/*
 * Supplies theme colors and status bar icon styling derived from the app-wide top bar background
 * color held in App.instance. applyStatusBarStyle asks Utils.isDarkColor whether that background
 * is dark and picks a method by API level: from Android R it uses the window insets controller,
 * from M through Q the decor view's system UI flags, and below M it changes nothing.
 */
package com.drarimex.contact2.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.view.WindowInsetsController;

import androidx.annotation.RequiresApi;

import com.drarimex.contact2.App;
import com.drarimex.contact2.utils.Utils;

public class ColorHelper {

    /**
     * Returns the top bar background itself when it counts as dark, otherwise the secondary color.
     */
    public static int getThemeColor() {
        boolean darkTheme = Utils.isDarkColor(App.instance.topBarBackgroundColor);
        return darkTheme ? App.instance.topBarBackgroundColor : App.instance.secondaryColor;
    }

    public static ColorStateList createColorStateList(int color) {
        // Only the enabled state is mapped, so the list carries a single color.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
        };
        int[] colors = new int[]{
                color,
        };
        return new ColorStateList(states, colors);
    }

    public static void applyStatusBarStyle(Activity activity) {

        boolean dark = Utils.isDarkColor(App.instance.topBarBackgroundColor);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            applyStatusBarInsets(activity, dark);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applyLightStatusBar(activity, dark);
        }
    }

    public static void applyLightStatusBar(Activity activity, boolean dark) {
        View decorView = activity.getWindow().getDecorView();
        // Only the light-status-bar bit changes: cleared for a dark bar, set for a light one; the
        // other flags are kept.
        decorView.setSystemUiVisibility(dark ? decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @RequiresApi(Build.VERSION_CODES.R)
    public static void applyStatusBarInsets(Activity activity, boolean dark) {
        // The second argument is a mask that limits the change to the light-status-bar bit;
        // passing 0 clears it so icons draw light on a dark bar.
        activity.getWindow().getDecorView().getWindowInsetsController().setSystemBarsAppearance(dark ?
                        0 :
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }
}
