/*
 * Firebase messaging service that turns data messages into system notifications and forwards
 * refreshed push tokens to the backend. An incoming message with a non-empty title or message is
 * copied into a PushNotification handed to the App instance. It is posted on a high-importance
 * channel with a tap action that opens the splash screen, and the screen is woken for up to 15
 * seconds. A new token is sent with the stored email and session token through the REST API, and
 * the result is only logged.
 */
package com.drarimex.contact2.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.drarimex.contact2.App;
import com.drarimex.contact2.R;
import com.drarimex.contact2.activity.SplashScreenActivity;
import com.drarimex.contact2.notification.PushNotification;
import com.drarimex.contact2.rest.RestClient;
import com.drarimex.contact2.utils.Log;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private NotificationManager notificationManager;
    /**
     * Incremented after every post, so each notification gets its own id and none replaces an
     * earlier one; being static, the count restarts at 1 with the process.
     */
    public static int notificationId = 1;

    /**
     * Handles a message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        String messageBody = "Notification data is null";
        if (message.getData() != null) {
            showNotification(message);
            // The message and url values are logged right away; the msgType line is logged by the
            // statement after this block, which otherwise logs the null-data text.
            messageBody = "Message Notification Message: " + message.getData().get("message");
            Log.logInfo("MyFirebaseMsgService", messageBody);
            messageBody = "Message Notification Url: " + message.getData().get("url");
            Log.logInfo("MyFirebaseMsgService", messageBody);
            messageBody = "Message Notification Message type: " + message.getData().get("msgType");
        }
        Log.logInfo("MyFirebaseMsgService", messageBody);
    }

    private void showNotification(RemoteMessage message) {
        Map<String, String> data = message.getData();
        if (data == null) {
            return;
        }
        String msg_str = data.get("message");
        if (msg_str == null) {
            msg_str = "";
        }

        String title_str = data.get("title");
        if (title_str == null) {
            title_str = "";
        }
        // When both texts are empty there is nothing to show, so no notification is posted and App
        // receives nothing.
        if (msg_str.length() <= 0 && title_str.length() <= 0) {
            return;
        }
        PushNotification wcNotification = new PushNotification();

        // msgType is stored upper-cased; without the key it is stored empty, a type with no action.
        wcNotification.setMsgType(data.get("msgType") == null ? "" : data.get("msgType").toUpperCase());
        String url = "";
        if (data.get("url") != null) {
            url = data.get("url");
        }
        wcNotification.setUrl(url);
        wcNotification.setTitle(title_str);
        wcNotification.setMsg(msg_str);
        App app = (App) getApplicationContext();

        app.setPushNotification(wcNotification);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose intent carries no extras, so each of them opens the splash screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Channels exist only from Android 8.0 (API 26); on older versions the builder's channel
        // id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "channel_01";
            NotificationChannel channel = new NotificationChannel(
                    channelId, "general", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // The vibration pattern is a delay followed by alternating on and off times in
        // milliseconds: wait 50, vibrate 100, pause 150, vibrate 200, pause 250; the LED blinks
        // blue, 3000 ms on and 3000 ms off.
        NotificationCompat.Builder wcNotificationBuilder = new NotificationCompat.Builder(this, "channel_01")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(wcNotification.getTitle())
                .setContentText(wcNotification.getMsg())
                .setAutoCancel(true)
                .setChannelId("channel_01")
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{50, 100, 150, 200, 250})

                .setLights(Color.BLUE, 3000, 3000);

        notificationManager.notify(notificationId++, wcNotificationBuilder.build());
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "OneContact:WakeLock");
        // The timeout releases the wake lock by itself after 15000 ms, so no release call is
        // needed.
        wl.acquire(15000);
    }

    /**
     * Sends the new FCM token to the server.
     */
    @Override
    public void onNewToken(String token) {
        sendTokenToServer(token);
    }

    private void sendTokenToServer(String token) {
        Log.logDebug("updatePushToken", "send token to server " + token);

        Callback<Response> onPushUpdate = new Callback<Response>() {
            @Override
            public void success(Response s, Response response) {
                Log.logDebug("updatePushToken", "token successfully sent");
            }

            @Override
            public void failure(RetrofitError error) {
                Log.logDebug("updatePushTokenError", "update push token failed reason : " + error.toString());
            }
        };

        // Retrieve preferences
        SharedPreferences prefs = App.instance.getPreferences();
        // Sends the stored email and session token together with the new FCM token and the
        // platform tag; either stored value falls back to an empty string when missing, and a
        // failure is only logged with no retry.
        new RestClient().getApiService()
                .updatePushToken("UpdatePushToken",
                        prefs.getString("email", ""),
                        prefs.getString("token", ""),
                        token,
                        "android",
                        onPushUpdate);
    }
}
