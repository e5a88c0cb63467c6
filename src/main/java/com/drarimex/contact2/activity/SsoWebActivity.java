/*
 * Shows a web page, either a URL or raw HTML passed in the intent, and watches navigation for the
 * end of a single sign-on flow. On each navigation it reads the email and token2 cookies for the
 * target URL. Once both are non-empty on an Auth.aspx page, it returns them to the caller with
 * RESULT_FIRST_USER and closes. Other navigations are rewritten in some cases and reloaded in the
 * same view, with http upgraded to https. Back steps through web history before leaving.
 */
package com.drarimex.contact2.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarimex.contact2.R;
import com.drarimex.contact2.activity.baseactivities.ActionBarActivity;
import com.drarimex.contact2.ui.customviews.CustomWebView;
import com.drarimex.contact2.utils.Utils;

public class SsoWebActivity extends ActionBarActivity {

    private CustomWebView webView;
    private Context activityContext;
    private String link;

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        webView.setWebViewClient(new MyBrowser());
        webView.setWebChromeClient(new MyChromeClient());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        // File access is turned off, while JavaScript, DOM storage and the database stay on for
        // the sign-in pages.
        settings.setAllowFileAccess(false);
        settings.setDatabaseEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    /**
     * The wide viewport is enabled only when the intent does not mark the page as opened from a
     * notification.
     */
    private void configureWideViewPort() {
        Intent intent = getIntent();

        Boolean notification = intent.getBooleanExtra("notification", false);

        if (!notification) {
            webView.getSettings().setUseWideViewPort(true);
        }
    }

    private void initComponents() {
        activityContext = this;

        Intent intent = getIntent();

        link = intent.getStringExtra("link");
        // A "raw" extra with any value means link holds HTML markup rather than a URL.
        boolean htmlData = intent.getStringExtra("raw") != null;

        webView = findViewById(R.id.genwebview);

        if (htmlData) {
            webView.loadData(link, "text/html; charset=utf-8", "UTF-8");
        } else{
            webView.loadUrl(link);
        }
    }

    /**
     * Reads the cookie string that CookieManager holds for the link, splits it on ";" and then on
     * the first "=". For example, "a=1; token2=x=y" gives "x=y" for token2. Returns the last
     * match, or null when there is none.
     */
    public String getCookieValue(String link, String cookieName) {
        String cookieValue = null;
        String cookies = CookieManager.getInstance().getCookie(link);

        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);

                if (pair.length == 2 && pair[0].equals(cookieName)) {
                    cookieValue = pair[1];
                }
            }
        }

        return cookieValue;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_web);

        initComponents();
        configureWebView();
        configureWideViewPort();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class MyBrowser extends WebViewClient {

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (!Utils.isOnline())
                Utils.showPoorConnectivityError(activityContext);
        }

        /**
         * Always returns true, so the view never loads the URL by itself; every navigation is
         * loaded explicitly below. After finish is called, the reload branch below still runs for
         * this URL.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            String email = SsoWebActivity.this.getCookieValue(url, "email");
            String token = SsoWebActivity.this.getCookieValue(url, "token2");

            if (email != null && token != null) {
                if (!email.isEmpty() && !token.isEmpty() && url.contains("/Auth.aspx") &&
                        !url.contains("/sso/SAMLAuthRequest.aspx")) {

                    Intent returnIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("email", email);
                    bundle.putString("token2", token);
                    returnIntent.putExtras(bundle);
                    SsoWebActivity.this.setResult(RESULT_FIRST_USER, returnIntent);

                    SsoWebActivity.this.finish();
                }
            }

            // Two tenant-specific redirects: a sign-in hop from that tenant's page is replaced by
            // the tenant's login page, and its sp_lmi page sends the view back to the starting
            // link.
            if (SsoWebActivity.this.webView.getUrl().contains("sampletenant7") && url.contains("login.microsoftonline.com")) {
                SsoWebActivity.this.webView.loadUrl("https://sampletenant7.servicedesk.example/login.do");
            } else if (url.contains("https://sampletenant7.servicedesk.example/sp_lmi")) {
                SsoWebActivity.this.webView.loadUrl(SsoWebActivity.this.link);
            } else {
                url = url.replace("http://", "https://");
                SsoWebActivity.this.webView.loadUrl(url);
            }

            return true;
        }
    }

    private class MyChromeClient extends WebChromeClient {

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onPermissionRequest(final PermissionRequest request) {

            // Permission requests are answered on the UI thread by Utils.answerPermissionRequest,
            // which is given the starting link.
            runOnUiThread(() -> Utils.answerPermissionRequest(request, link));
        }
    }
}
