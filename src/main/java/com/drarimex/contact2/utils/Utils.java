/*
 * Shared app helpers: localized text lookup from preferences, network checks that show a toast
 * when offline, the return to login that wipes the session, keyboard and cookie handling, dialog
 * and list sizing, and the answer to WebView permission requests. The network and preference
 * helpers read App.instance rather than a passed context.
 */
package com.drarimex.contact2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.drarimex.contact2.App;
import com.drarimex.contact2.R;
import com.drarimex.contact2.activity.LoginActivity;
import com.drarimex.contact2.ui.widget.ToastCV;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Utils {

    /** Translation stored under the key, else its English text ("EN:" + key), else the key itself. */
    public static String getLocalizedString(String key, SharedPreferences prefs) {
        // Example: for key "Save" the lookup tries "Save", then "EN:Save", and otherwise returns
        // "Save" itself.
        String text = prefs.getString(key, null);
        if (text == null) {
            text = prefs.getString("EN:" + key, null);
        }
        return text == null ? key : text;
    }

    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) App.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Shows the offline message when there is no network. */
    public static boolean checkNetwork(Context context) {
        if (isOnline()) {
            return true;
        }
        showPoorConnectivityError(context);
        return false;
    }

    public static void showPoorConnectivityError(Context context) {
        ToastCV.showResource(context, R.string.error_poor_connectivity);
    }

    public static void showGenericError(Context context) {
        ToastCV.show(context, getLocalizedString("Anerroroccurredpleasetryagainlater", App.instance.getPreferences()));
    }

    /** Without the services table the session is unusable: back to login, keeping email, phone and push setting. */
    public static void redirectToLogin(Activity activity) {
        SharedPreferences prefs = App.instance.getPreferences();
        String email = prefs.getString("email", "");
        String phone = prefs.getString("phoneNumber", "");
        boolean push = prefs.getBoolean("pushNotifications", true);
        // clear wipes every preference, including the token, before the three kept values are
        // written back; commit writes synchronously, so the login screen already sees the cleared
        // store.
        prefs.edit().clear().putString("email", email).putString("phoneNumber", phone)
                .putBoolean("pushNotifications", push).commit();
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TOP ends the activities above an existing login screen in the back stack instead
        // of stacking a new login screen on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void clearCookies(Context context) {
        // With a null callback the removal completes asynchronously; flush then writes the cookie
        // store to storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    public static void showKeyboard(Context context, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** Perceived brightness below half counts as dark. */
    public static boolean isDarkColor(int color) {
        // The weights sum to 1, so brightness runs from 0 to 255: white gives 255 and counts as
        // light, while pure red gives 0.299*255 ≈ 76 and counts as dark.
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness < 128;
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String readStream(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Closing the reader also closes the stream. Every line gets "\n", so "a\r\nb" becomes
        // "a\nb\n" and an empty stream gives "".
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }

    /** Must run after show(): the dialog's views exist only then. */
    public static void setDialogTextSize(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        // getButton returns null for a button the dialog was built without, so missing buttons are
        // skipped.
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            TextView button = dialog.getButton(which);
            if (button != null) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        }
    }

    /** Sizes a list view to show all its rows, for lists inside a scrolling layout. */
    public static void setListViewHeight(ListView listView, Activity activity) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = View.MeasureSpec.makeMeasureSpec(activity.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // No recycled view is offered, so each row is built only for measuring, at most screen
            // width wide and at any height.
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        // Example: three rows of 48 px with 1 px dividers give 3*48 + 2*1 = 146 px; an empty
        // adapter gives 0.
        listView.getLayoutParams().height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.requestLayout();
    }

    /** Grants a page's camera or microphone request only to the site that the screen was opened on. */
    public static void answerPermissionRequest(PermissionRequest request, String link) {
        String host = Uri.parse(link).getHost();
        // Only the host parts are compared, and a link with no host always denies.
        if (host != null && host.equals(request.getOrigin().getHost())) {
            request.grant(request.getResources());
        } else {
            request.deny();
        }
    }
}
