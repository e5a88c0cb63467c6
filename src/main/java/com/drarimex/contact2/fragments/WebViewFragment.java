/*
 * Shows either a web page or a feed item's HTML inside a WebView, themed with the app's top-bar
 * colours, and re-checks the stored login each time it is created. newInstance stores the url,
 * title and feed id; onViewCreated styles the toolbar, configures the WebView, then either loads
 * the url or fetches the feed and renders its first entry. Downloads go through openPdf, which
 * hands .pdf links to an external viewer and otherwise asks for storage permission, downloading
 * once onRequestPermissionsResult sees request code 102. File inputs on the page use a separate
 * chain around fileCallback: onShowFileChooser asks for permissions under code 2888, the grant
 * opens the image chooser, and onActivityResult returns the picked or captured image through
 * deliverFileUri.
 */
package com.drarimex.contact2.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.drarimex.contact2.App;
import com.drarimex.contact2.R;
import com.drarimex.contact2.activity.LoginActivity;
import com.drarimex.contact2.activity.MainActivity;
import com.drarimex.contact2.models.Feed;
import com.drarimex.contact2.models.FeedTable;
import com.drarimex.contact2.models.LoginTable;
import com.drarimex.contact2.rest.ApiService;
import com.drarimex.contact2.rest.RestClient;
import com.drarimex.contact2.ui.ColorHelper;
import com.drarimex.contact2.ui.customviews.CustomWebView;
import com.drarimex.contact2.ui.widget.LoadingDialog;
import com.drarimex.contact2.utils.FileDownloader;
import com.drarimex.contact2.utils.ImagePicker;
import com.drarimex.contact2.utils.Log;
import com.drarimex.contact2.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WebViewFragment extends Fragment implements OnBackPressed {

    private CustomWebView webView;
    private LoadingDialog loadingDialog;
    private String url;
    private String title;
    private String feedId;
    private MainActivity activity;
    private SharedPreferences preferences;
    /**
     * Last url given to openPdf; kept so the download that runs after the permission result knows
     * which file to fetch.
     */
    private String pdfUrl;

    /**
     * Callback the WebView handed to onShowFileChooser; held across the permission and chooser
     * round trips and cleared once deliverFileUri answers it.
     */
    private ValueCallback<Uri[]> fileCallback;


    /**
     * A null feedId makes onViewCreated load url directly; a non-null one makes it fetch that
     * feed's content instead and makes back return to the info tab.
     */
    public static WebViewFragment newInstance(String url, String title, String feedId) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.url = url;
        fragment.title = title;
        fragment.feedId = feedId;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host to be MainActivity, since handleBack, logout and the feed
        // callbacks call its methods.
        activity = (MainActivity) getActivity();
        preferences = App.instance.getPreferences();
        loadingDialog = new LoadingDialog(activity);
        ((TextView)view.findViewById(R.id.toolbar_title)).setText(title);

        // In dark mode the toolbar text keeps its layout colour; only in light mode is the theme's
        // top-bar text colour applied.
        if(!preferences.getBoolean("darkMode", false))
            ((TextView)view.findViewById(R.id.toolbar_title)).setTextColor(App.instance.topbarTextColor);

        ColorHelper.applyStatusBarStyle(getActivity());
        webView = view.findViewById(R.id.wb_fragment);
        TextView back = view.findViewById(R.id.toolbar_back);
        // The toolbar background takes the theme colour in both light and dark mode.
        view.findViewById(R.id.toolbar).setBackgroundColor(App.instance.topBarBackgroundColor);

        if(!preferences.getBoolean("darkMode", false))
            back.setTextColor(App.instance.topbarTextColor);

        back.setOnClickListener(v-> onToolbarBack());

        // The WebView is configured before the first load so the clients and download listener are
        // in place for it.
        configureWebView();

        if (feedId == null)
            webView.loadUrl(url);
        else
            loadFeedDetails();
    }

    @Override
    public boolean handleBack() {
        // Back walks the WebView's history first; only when none is left does a feed view switch
        // to the info tab, and every other case returns false so the caller falls back to the
        // default back action.
        boolean handled = webView.canGoBack();

        if (handled)
            webView.goBack();
        else if (feedId != null) {
            activity.selectInfoTab();
            handled = true;
        }

        return handled;
    }

    private void onToolbarBack() {
        // The toolbar arrow follows the same rule as the system back key and falls through to the
        // activity's back press when the fragment does not consume it.
        if (!handleBack())
            activity.onBackPressed();
    }

    /**
     * USe this method to initiliaze your web view with all options and overrides;
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        // JavaScript, DOM storage and script-opened windows are switched on for the pages shown
        // here.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // The web client shows the loading dialog when a page starts and the chrome client
        // dismisses it at full progress, so both must be installed together.
        webView.setWebViewClient(new MyWebClient());
        webView.setWebChromeClient(new MyChromeClient());

        // Every download the page starts, not only PDFs, is routed through openPdf, which chooses
        // between an external viewer and a download.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            openPdf(url);
        });
    }

    /**
     * Use this method to load the details of a feed.
     */
    private void loadFeedDetails() {
        Callback<FeedTable> callback = new Callback<FeedTable>() {
            @Override
            public void success(FeedTable feedTable, Response response) {
                // Only the first feed in the table is shown; a null or empty table returns
                // silently and leaves the WebView blank.
                List<Feed> feeds = feedTable.getTable();
                if (feeds == null || feeds.isEmpty())
                    return;

                Feed feed = feeds.get(0);

                loadFeedContent(feed);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.logDebug("failure", "retrofit error " + error);
                // Failures are reported as a connectivity problem when the device is offline and
                // as a generic error otherwise.
                if (!Utils.isOnline()) {
                    Utils.showPoorConnectivityError(activity);
                } else {
                    Utils.showGenericError(activity);
                }
            }
        };
        RestClient restClient = new RestClient();
        ApiService apiService = restClient.getApiService();
        // The stored token is sent with the request; an empty string is used when none is saved.
        apiService.getFeedsDetails("GetFeedDetails", feedId, preferences.getString("token", "") ,callback);

    }

    private void loadFeedContent(Feed feed) {

        String mimeType = "text/html";
        String encoding = "UTF-8";

        // The wrapper declares two font faces whose relative src paths resolve against the base
        // URL passed to loadDataWithBaseURL below.
        String head = "<html>" +
                "<style type=\"text/css\">" +
                "@font-face {" +
                "font-family:verdana;" +
                "src: url(\"fonts/verdana.ttf\")" +
                "}" +
                "@font-face {" +
                "font-family:stag-medium;" +
                "src: url(\"fonts/stag-medium-webfont.ttf\")" +
                "}" +
                "</style>" +
                "<body>";

        String foot = "</body></html>";

        String html = head + feed.getContent() + foot;

        try {
            webView.loadDataWithBaseURL("file:///android_asset/", URLDecoder.decode(html, encoding), mimeType, encoding, null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Use this to override pdf opening on webview. This will open your pdf in the default pdf readder
     * of the system.
     * Otherwise the storage permission is requested so the file can be downloaded.
     *
     * @param url url to open.
     */
    private void openPdf(String url) {

        pdfUrl = url;

        try {
            // Example: a url ending in .PDF is lowercased to .pdf and opened in an external
            // viewer; a url without .pdf throws ActivityNotFoundException on purpose so it takes
            // the same path as a missing viewer app, which asks for storage permission and then
            // downloads.
            if (pdfUrl.toLowerCase().contains(".pdf")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(pdfUrl), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else
                throw new ActivityNotFoundException();
        } catch (ActivityNotFoundException e) {
            requestStoragePermission();
        }
    }

    private void requestStoragePermission() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Request code 102 is matched in onRequestPermissionsResult, which then downloads pdfUrl.
        requestPermissions(permissions, 102);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2888) {
            // Upload needs the camera grant first; below Android Q the storage grant must also
            // come back granted, while from Q on only the first result is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || (grantResults.length == 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                Intent intent = ImagePicker.createChooserIntent(activity, true);
                // The chooser result returns through onActivityResult under the same code 2888.
                startActivityForResult(intent, 2888);
            } else {
                Toast.makeText(activity, "Permissions are needed to upload files", Toast.LENGTH_LONG).show();
                // Answering the callback with null tells the WebView the pick was cancelled,
                // releasing the page's file input.
                deliverFileUri(null);
            }
        } else if (requestCode == 102) {
            // From Android Q on the download starts whatever the user answered; earlier versions
            // need the storage grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                new FileDownloader().downloadFile(activity, pdfUrl, false);
            } else {
                Toast.makeText(activity, "Permissions are needed to download files", Toast.LENGTH_LONG).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On every creation the stored email and token are checked against the server; nothing is
        // checked when either one is missing or empty.
        SharedPreferences sp = App.instance.getPreferences();

        String email = sp.getString("email", "");
        String authToken = sp.getString("token", "");
        String organization = sp.getString("organization", "");

        if ((email != null && !email.isEmpty()) && (authToken != null && !authToken.isEmpty())) {

            RestClient restClient = new RestClient();
            ApiService apiService = restClient.getApiService();

            apiService.checkLoginWithToken("CheckLogin", email, "", authToken, App.instance.appVersion, App.instance.platform, App.instance.osVersion, organization, new Callback<LoginTable>() {
                @Override
                public void success(LoginTable loginTable, Response response) {

                    // A reply without a table counts as an invalid session and logs the user out.
                    if (loginTable == null || loginTable.getTable() == null)
                        logoutToLogin(sp, email);
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failure while online also logs out; while offline the session is kept, so
                    // a lost connection alone does not end it.
                    if (Utils.isOnline())
                        logoutToLogin(sp, email);
                }
            });
        }
    }

    /**
     * Wipes all preferences but keeps the email, phone number and push-notification setting, then
     * opens LoginActivity and finishes the current activity. The first commit applies the clear on
     * its own, so the values written afterwards land in the emptied store. It uses the activity
     * captured in onViewCreated.
     */
    private void logoutToLogin(SharedPreferences sp, String email) {
        String phone = sp.getString("phoneNumber", "");
        boolean notifications = sp.getBoolean("pushNotifications", true);

        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.clear();
        spEditor.commit();

        spEditor.putString("email", email);
        spEditor.putString("phoneNumber", phone);
        spEditor.putBoolean("pushNotifications", notifications);
        spEditor.commit();

        Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
        // CLEAR_TOP removes activities above an existing LoginActivity in the task instead of
        // stacking another copy on them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.startActivity(intent);
        activity.finish();
    }

    private class MyWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Once a page whose url contains redirect_uri has loaded, history is cleared so back
            // cannot return to the pages that led to it.
            if (url.contains("redirect_uri"))
                webView.clearHistory();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingDialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest
                request) {
            // Returning false keeps every link inside this WebView instead of handing it to
            // another app.
            return false;
        }
    }


    private class MyChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // Progress 100 closes the dialog opened in onPageStarted.
            if (progress == 100)
                loadingDialog.dismiss();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true commits this fragment to answer filePathCallback exactly once; it is
            // stored until deliverFileUri calls it after the permission result and the chooser.
            fileCallback = filePathCallback;
            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissions, 2888);
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 2888) {
            handleFileResult(intent, resultCode);
        }
    }

    private void handleFileResult(Intent intent, int resultCode) {
        Uri file;
        // A result without a data Uri is treated as a camera capture: when ImagePicker.tempFile
        // has content it is read back, saved and used; an empty temp file means nothing was picked
        // and null is delivered.
        if (intent == null || intent.getData() == null) {
            if (ImagePicker.tempFile.length() > 0) {
                Bitmap bitmap = ImagePicker.getCapturedBitmap(activity, true);
                file = Uri.fromFile(ImagePicker.saveBitmap(bitmap, activity));

            } else {
                file = null;
            }
        } else {
            // A gallery pick is decoded to a bitmap and saved again, so the page always receives a
            // file Uri of the saved copy.
            Bitmap bitmap = ImagePicker.getResultBitmap(activity, resultCode, intent);
            file = Uri.fromFile(ImagePicker.saveBitmap(bitmap, activity));
        }
        deliverFileUri(file);
    }

    private void deliverFileUri(Uri uri){
        // A null result tells the WebView the selection was cancelled; otherwise the single Uri is
        // wrapped in an array.
        Uri[] results = null;

        if (uri != null) {
            results = new Uri[]{uri};
        }

        fileCallback.onReceiveValue(results);
        // Cleared after use so the next chooser request starts with a fresh callback.
        fileCallback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
