/*
 * Shows a URL or raw HTML passed in intent extras inside a CustomWebView with JavaScript, DOM
 * storage and file access enabled. onCreate reads the extras and starts loading, styles the
 * toolbar, then sets the web view's clients, settings and download listener. A page's file upload
 * runs onShowFileChooser, then permission request 103, the image chooser (2889), handleFileResult
 * and sendFileUris, which answers the stored filePathCallback. Downloads run onDownloadRequested,
 * then either a PDF viewer or permission request 102 and FileDownloader. Back walks the web
 * history first, and destroying a nice chat calls leaveChat in the page.
 */
package com.drarimex.contact2.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.drarimex.contact2.App;
import com.drarimex.contact2.R;
import com.drarimex.contact2.activity.baseactivities.ActionBarActivity;
import com.drarimex.contact2.ui.customviews.CustomWebView;
import com.drarimex.contact2.utils.FileDownloader;
import com.drarimex.contact2.utils.ImagePicker;
import com.drarimex.contact2.utils.Utils;

public class WebViewActivity extends ActionBarActivity {

    private CustomWebView webView;
    private String link;
    private String screenName;
    private Context context;
    /**
     * Held from onShowFileChooser until sendFileUris answers it, and cleared after every answer.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private boolean isChatNice;
    /**
     * Kept because the download only starts later, in the separate permission-result callback.
     */
    private String downloadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initComponents();
        setupActionBar();
        configureWebView();
        configureWideViewPort();
    }

    // Use a wide viewport unless opened from a notification
    private void configureWideViewPort() {

        // The extra defaults to false, so the wide viewport applies unless the intent says it came
        // from a notification.
        if (!getIntent().getBooleanExtra("notification", false)) {
            webView.getSettings().setUseWideViewPort(true);
        }
    }

    private void initComponents() {

        context = this;
        Intent intent = getIntent();
        link = intent.getStringExtra("link");
        screenName = intent.getStringExtra("screenname");
        // Only whether this extra is present matters. When it is, link holds HTML markup instead
        // of a URL.
        String raw = intent.getStringExtra("raw");
        // The flag is true only when the extra is true, and it triggers leaveChat on destroy. The
        // result below is set whenever the extra exists at all, even when it is false.
        isChatNice = intent.getBooleanExtra("chatNice", false);
        // However a chat page (either template) is left, PreChatActivity gets the result that asks for the rating.
        if (intent.hasExtra("chatNice")) setResult(RESULT_OK, new Intent().putExtra("rate", true));
        webView = findViewById(R.id.genwebview);

        if (raw != null)
            webView.loadData(link, "text/html; charset=utf-8", "UTF-8");
        else
            webView.loadUrl(link);
    }

    private void setupActionBar() {

        if (getSupportActionBar() != null) {
            findViewById(R.id.toolbar).setBackgroundColor(App.instance.topBarBackgroundColor);
            ((TextView) findViewById(R.id.toolbar_title)).setText(screenName);
            getWindow().setStatusBarColor(App.instance.topBarBackgroundColor);

            getSupportActionBar().hide();

            findViewById(R.id.toolbar_back).setOnClickListener
                    (v -> exitActivity());
        }
    }

    // Leaves the screen without stepping back through the web history
    private void exitActivity() {
        // Calls the superclass directly so the toolbar arrow leaves at once, skipping the history
        // walk in the overridden onBackPressed.
        super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        webView.setWebViewClient(new MyBrowser());
        webView.setWebChromeClient(new MyChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
                onDownloadRequested(url));
    }

    /**
     * ".pdf" is matched anywhere in the lower-cased URL, including a query string. If no app can
     * view PDFs, the exception is swallowed and the file is downloaded instead.
     */
    private void onDownloadRequested(String url) {

        downloadUrl = url;

        // Try to open PDFs in a viewer instead of downloading them
        if (url.toLowerCase().contains(".pdf"))
            try {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(downloadUrl), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            } catch (ActivityNotFoundException ignored) {
            }

        // Download the file
        requestStoragePermission();
    }

    private void requestStoragePermission() {

        String[] permissions = {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // The answer arrives in onRequestPermissionsResult under code 102, which reads downloadUrl
        // saved above.
        ActivityCompat.requestPermissions(this, permissions, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // 2889 is the code the image chooser is started with after permission request 103 is
        // granted.
        if (requestCode == 2889) {
            handleFileResult(intent, resultCode);
        }
    }

    /**
     * No result data means the picture came from the camera into ImagePicker.tempFile. An empty
     * temp file means nothing was captured, so the page receives no file. Otherwise the bitmap is
     * saved and its file URI is passed on.
     */
    private void handleFileResult(Intent intent, int resultCode) {

        Uri uri;
        Bitmap bitmap;

        if (intent == null || intent.getData() == null) {

            if (ImagePicker.tempFile.length() > 0) {
                bitmap = ImagePicker.getCapturedBitmap(context, true);
                uri = Uri.fromFile(ImagePicker.saveBitmap(bitmap, context));
            } else
                uri = null;

        } else {
            bitmap = ImagePicker.getResultBitmap(context, resultCode, intent);
            uri = Uri.fromFile(ImagePicker.saveBitmap(bitmap, context));
        }

        sendFileUris(uri);
    }

    private void sendFileUris(Uri uri) {

        // A null array, not an empty one, is sent when there is no file, which tells the page
        // nothing was chosen.
        Uri[] uris = new Uri[1];

        if (uri != null)
            uris[0] = uri;
        else
            uris = null;

        // The callback must be answered exactly once per chooser request. Clearing it keeps a
        // stale callback from being answered again.
        filePathCallback.onReceiveValue(uris);
        filePathCallback = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String message;

        if (requestCode == 103) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On Android 10 and later the camera grant alone is enough. Below that, both
                // camera and storage must be granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || (grantResults.length == 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    startActivityForResult(ImagePicker.createChooserIntent(context, true), 2889);
                    return;
                }
            }

            message = "Permissions are needed to upload files";
            // The page's file request is answered with no file, so it can ask again
            sendFileUris(null);

        } else if (requestCode == 102) {

            // On Android 10 and later the download starts without checking the grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                new FileDownloader().downloadFile(context, downloadUrl, false);
                return;
            }

            message = "Permissions are needed to download files";
        } else return;

        // Reached only for denied 102 or 103 requests, since granted cases return early.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();

    }

    private class MyBrowser extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            if (!Utils.isOnline())
                Utils.showPoorConnectivityError(context);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (webView.getUrl().contains("helpdesk-portal") && url.contains("login.microsoftonline.com"))
                webView.loadUrl("https://helpdesk-portal.example/login.do");
            else if (url.contains("https://helpdesk-portal.example/sp_lmi"))
                webView.loadUrl(link);
            else {
                webView.loadUrl(url.replace("http://", "https://"));
            }
            return true;
        }
    }

    private class MyChromeClient extends WebChromeClient {

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // The request is answered on the UI thread, and the starting link is passed along with
            // it.
            runOnUiThread(() -> Utils.answerPermissionRequest(request, link));
        }

        // API >= 21
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // Returning true below promises the page an answer, which sendFileUris gives later on
            // every path through code 103.
            WebViewActivity.this.filePathCallback = filePathCallback;

            String[] permissions = {
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            ActivityCompat.requestPermissions(WebViewActivity.this, permissions, 103);
            return true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onBackPressed() {

        // Back steps through the pages visited in the web view first, and leaves only when there
        // is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {

        if (isChatNice) {
            // Runs before super.onDestroy, while the web view can still run the page's leaveChat
            // script.
            webView.loadUrl("javascript:leaveChat()");
        }

        super.onDestroy();
    }
}
