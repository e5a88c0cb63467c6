/*
 * A WebView that checks Utils.isOnline before each single-argument loadUrl; when it reports
 * offline, a long toast is shown and about:blank loads instead.
 */
package com.drarimex.contact2.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.Toast;

import com.drarimex.contact2.R;
import com.drarimex.contact2.utils.Utils;

public class CustomWebView extends WebView {

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadUrl(String url) {

        if (!Utils.isOnline()) {
            Toast.makeText(getContext(), getResources().getString(R.string.error_poor_connectivity),Toast.LENGTH_LONG).show();
            url = "about:blank";
        }
        super.loadUrl(url);
    }
}
