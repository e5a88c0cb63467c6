/*
 * Passes each message to android.util.Log at a fixed level, and String.valueOf makes a null
 * message print as the text "null".
 */
package com.drarimex.contact2.utils;

/** The app's logging front end over android.util.Log. */
public class Log {

    public static void logDebug(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg, Exception e) {
        android.util.Log.i(tag, String.valueOf(msg), e);
    }

    public static void logWarning(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
