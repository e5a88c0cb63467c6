/*
 * Subscribes a static phone-state listener to call-state changes whenever any broadcast arrives.
 * When the phone reports the idle call state, the listener sets the public static show_rate_dialog
 * flag to true, and nothing here ever sets it back to false.
 */
package com.drarimex.contact2.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * The first received broadcast creates the one listener; each one registers it with the telephony
 * service again, which keeps a single registration.
 */
public class CallBroadcastReceiver extends BroadcastReceiver {

    public static boolean show_rate_dialog = false;
    private static CustomPhoneStateListener listener;

    @Override
    public void onReceive(Context context, Intent intent){
        // Any failure, for example a null telephony service turning into a NullPointerException,
        // is caught and ignored, so the broadcast simply ends.
        try {
            TelephonyManager telManager = (TelephonyManager)context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (listener == null) listener = new CustomPhoneStateListener();
            telManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {

        }
    }

    public static class CustomPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only the idle state sets the flag; ringing and off-hook leave it as it was.
            if (state == TelephonyManager.CALL_STATE_IDLE)
                show_rate_dialog = true;

        }
    }
}
