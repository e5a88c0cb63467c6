/*
 * Feeds data messages to MyFirebaseMessagingService and checks the notifications it posts. Then
 * signs in and checks what the main activity starts for FLASH, URL, HTML, FILE and untyped
 * messages. The helper deliver always sets title and message, adds msgType and url only when they
 * are non-null, and sets up a new service for each message. A final test hands a new push token to
 * the service and waits for it in the server's user record.
 */
package com.drarimex.contact2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.drarimex.contact2.activity.MainActivity;
import com.drarimex.contact2.activity.NotificationFlashActivity;
import com.drarimex.contact2.activity.SplashScreenActivity;
import com.drarimex.contact2.fcm.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Push messages through the FCM service, what the main screen does with them, and the push token. */
public class PushTest extends StandInTest {
    private static final String ANNA = "anna.novak@example.com";

    private static void deliver(String type, String title, String msg, String url) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("x@fcm.googleapis.com")
                .addData("title", title).addData("message", msg);
        // A null type leaves out the msgType key entirely, which exercises the untyped path.
        if (type != null) b.addData("msgType", type);
        if (url != null) b.addData("url", url);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(b.build());
    }

    private static MainActivity signInAnna() {
        return signIn(ANNA, "+420601000001", "Anna#2024");
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void flashMessageNotifiesThenShowsItsTextOnceAfterSignIn() {
        // A flash with empty title and text posts no notification.
        deliver("FLASH", "", "", null);
        assertTrue(notifications().isEmpty());
        // The lowercase type still gives a notification and, after sign-in, the flash screen.
        deliver("flash", "Outage", "VPN down until noon", null);
        Notification n = notifications().get(0);
        assertEquals("channel_01", n.getChannelId());
        assertEquals("Outage", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("VPN down until noon", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Tapping the notification starts the splash screen.
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        MainActivity main = signInAnna();
        Activity flash = follow(main);
        assertTrue(flash instanceof NotificationFlashActivity);
        assertTrue(show(flash).contains("VPN down until noon"));
        // Opening the main screen again starts nothing, so the flash is shown only once.
        assertNull(shadowOf((Activity) open(new Intent(main, MainActivity.class))).getNextStartedActivity());
    }

    @Test
    public void messageWithoutATypeNotifiesAndOpensNothing() {
        deliver(null, "", "Printers back online", null);
        assertEquals("Printers back online", String.valueOf(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        // An untyped message notifies but makes sign-in start nothing.
        assertNull(shadowOf(signInAnna()).getNextStartedActivity());
    }

    @Test
    public void urlAndHtmlMessagesOpenTheWebView() {
        String url = "http://127.0.0.1:" + server.httpPort() + "/pages/status";
        deliver("URL", "Status", "See the status page", url);
        MainActivity main = signInAnna();
        Activity page = follow(main);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.genwebview)).getLastLoadedUrl());
        deliver("HTML", "Notice", "<p>Office closed</p>", null);
        // An HTML message is loaded as data into the same web view after the main screen reopens.
        Activity html = follow(open(new Intent(main, MainActivity.class)));
        assertEquals("<p>Office closed</p>",
                shadowOf((WebView) html.findViewById(R.id.genwebview)).getLastLoadData().data);
    }

    @Test
    public void fileMessageAsksForStorageThenDownloadsTheFile() {
        String url = "http://127.0.0.1:" + server.httpPort() + "/files/manual.txt";
        deliver("FILE", "Manual", "A new manual", url);
        MainActivity main = signInAnna();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Storage permission is requested before any download.
        assertArrayEquals(storage, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(0, downloads.getRequestCount());
        // The grant is recorded before the callback, so the activity's own permission check
        // passes.
        shadowOf(main.getApplication()).grantPermissions(storage);
        // Request code 200 is passed directly to the activity's handler.
        main.onRequestPermissionsResult(200, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest file = shadowOf(downloads.getRequest(0));
        assertEquals(url, file.getUri().toString());
        // The file goes into the Download directory under the name from its URL.
        assertTrue(file.getDestination().getPath().endsWith("/Download/manual.txt"));
        assertEquals("The document is loading", lastToast());
    }

    @Test
    public void newTokenReachesTheStandIn() {
        signInAnna();
        // Waits until sign-in's own token request has failed before pushing a token, so the two do
        // not overlap.
        waitFor("the failed FCM token request in the log", () -> ShadowLog.getLogsForTag("FCM").stream()
                .anyMatch(l -> l.msg.equals("getInstanceId failed")));
        // nanoTime makes the token differ between runs.
        String token = "tok-" + System.nanoTime();
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken(token);
        waitFor("the token at the stand-in", () -> user(ANNA).has("pushToken")
                && user(ANNA).get("pushToken").getAsString().equals(token));
    }
}
