/*
 * Checks WebViewActivity opened with the extras link, screenname and raw: what it loads, how Back
 * walks the page history, how the page's file requests and downloads wait on runtime permissions,
 * and which sites get the camera. page builds the screen from those extras, and view fetches its
 * WebView, whose shadow exposes the clients the screen installed. answer feeds back a permission
 * result the way the system delivers it. Each test therefore triggers a request first and then
 * answers it with the code it expects: 102 for downloads, 103 for files.
 */
package com.drarimex.contact2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarimex.contact2.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The web page screen: its link or raw HTML, Back, the page's file request and its downloads. */
public class WebViewTest extends StandInTest {

    private static WebViewActivity page(String link, String raw) {
        return open(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("link", link).putExtra("screenname", "Report a problem").putExtra("raw", raw));
    }

    private static WebView view(Activity a) {
        return a.findViewById(R.id.genwebview);
    }

    /** Answers the permission request the screen made last, as the system does after the user allows or denies it. */
    private static void answer(Activity a, int code, int result) {
        // Fails unless the last request carries this code, which checks which flow asked for the
        // permission.
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(code, r.requestCode);
        int[] results = new int[r.requestedPermissions.length];
        Arrays.fill(results, result);
        // Robolectric passes this through the activity's result dispatch, which hands
        // requestPermissions results to onRequestPermissionsResult. Every requested permission
        // gets the same result.
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", code, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", r.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void showsTheLinkOrRawHtmlAndBackWalksThePageHistoryFirst() {
        WebViewActivity web = page("https://www.portal.example/a.html", null);
        ShadowWebView v = shadowOf(view(web));
        assertEquals("Report a problem", ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("https://www.portal.example/a.html", v.getLastLoadedUrl());
        // The client loads the https form of an http link, as the next assertion shows.
        v.getWebViewClient().shouldOverrideUrlLoading(view(web), "http://www.portal.example/b.html");
        assertEquals("https://www.portal.example/b.html", v.getLastLoadedUrl());
        // The shadow keeps no real history, so two entries are pushed to give Back somewhere to
        // step.
        v.pushEntryToHistory("https://www.portal.example/a.html");
        v.pushEntryToHistory("https://www.portal.example/b.html");
        // With two entries the first Back steps back in the page. The second finds no earlier
        // entry and finishes the screen.
        web.onBackPressed();
        assertEquals(1, v.getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());

        WebViewActivity html = page("<p>Hello</p>", "1");
        assertEquals("<p>Hello</p>", shadowOf(view(html)).getLastLoadData().data);
        shadowOf(view(html)).pushEntryToHistory("a");
        shadowOf(view(html)).pushEntryToHistory("b");
        // The toolbar's back button finishes the screen at once, ignoring page history, unlike the
        // system Back above.
        html.findViewById(R.id.toolbar_back).performClick();
        assertTrue(html.isFinishing());
        assertEquals(0, shadowOf(view(html)).getGoBackInvocations());
    }

    @Test
    public void thePagesFileRequestGetsThePickersAnswer() throws Exception {
        WebViewActivity web = page("https://www.chatportal.example/views/out/chat/chat.html", null);
        List<Uri[]> answers = new ArrayList<>();
        // Every answer the page gets lands in answers: a URI array, or null when nothing was
        // picked or the permission was refused.
        ValueCallback<Uri[]> page = answers::add;
        File photo = new File(web.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8x8 JPEG gives a real, non-empty file to pick.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Two rounds: one returns the photo with RESULT_OK, the other cancels with no data. The
        // page must be answered both times.
        for (Intent picked : new Intent[]{new Intent().setData(Uri.fromFile(photo)), null}) {
            shadowOf(view(web)).getWebChromeClient().onShowFileChooser(view(web), page, null);
            // The chooser is only started once the permission answer is a grant.
            answer(web, 103, PackageManager.PERMISSION_GRANTED);
            IntentForResult chooser = shadowOf(web).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            shadowOf(web).receiveResult(chooser.intent, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
        }
        // denied permissions answer the page with no file
        shadowOf(view(web)).getWebChromeClient().onShowFileChooser(view(web), page, null);
        answer(web, 103, PackageManager.PERMISSION_DENIED);
        assertEquals("Permissions are needed to upload files", lastToast());
        // Three requests give three answers: the photo, the cancel and the denial.
        assertEquals(3, answers.size());
        // The answer must be a non-empty .jpg file. Its path is not compared with photo's.
        File sent = new File(answers.get(0)[0].getPath());
        assertTrue(sent.getName().endsWith(".jpg") && sent.length() > 0);
        assertNull(answers.get(1));
        assertNull(answers.get(2));
    }

    @Test
    public void onlyThePagesOwnSiteGetsTheCamera() {
        WebViewActivity web = page("https://www.chatportal.example/views/out/chat/chat.html", null);
        // The first site matches the scheme and host of the loaded chat page and is granted. A
        // different host is denied.
        assertEquals(List.of("grant https://www.chatportal.example/", "deny https://www.other.example/"),
                askCamera(view(web), "https://www.chatportal.example/", "https://www.other.example/"));
    }

    @Test
    public void aDownloadGoesThroughTheDownloadManagerAndAPdfToAViewer() {
        WebViewActivity web = page("https://www.portal.example/files.html", null);
        DownloadManager dm = (DownloadManager) web.getSystemService(Context.DOWNLOAD_SERVICE);
        int before = shadowOf(dm).getRequestCount();
        // Nothing is queued until the permission asked with code 102 is granted, as the request
        // count before and after the answer shows.
        shadowOf(view(web)).getDownloadListener().onDownloadStart("https://files.example/report.zip", "", "", "application/zip", 9);
        assertEquals(before, shadowOf(dm).getRequestCount());
        answer(web, 102, PackageManager.PERMISSION_GRANTED);
        assertEquals(before + 1, shadowOf(dm).getRequestCount());
        assertEquals(Uri.parse("https://files.example/report.zip"), shadowOf(shadowOf(dm).getRequest(before)).getUri());

        // A PDF opens a viewer by its MIME type instead of going to the download manager, so the
        // count stays at before + 1.
        shadowOf(view(web)).getDownloadListener().onDownloadStart("https://files.example/guide.pdf", "", "", "application/pdf", 9);
        Intent viewer = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(before + 1, shadowOf(dm).getRequestCount());
    }
}
