/*
 * Two static wrappers that show a short toast, one taking text and one a string resource id; both
 * need a thread with a Looper.
 */
package com.drarimex.contact2.ui.widget;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

/** Short messages for the user. */
public class ToastCV {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showResource(Context context, @StringRes int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
