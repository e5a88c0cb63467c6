/*
 * Shows a stored web page as a tab: an empty frame with a generated id hosts a child
 * WebViewFragment. The child's URL comes from the preference named by urlKey, and its title is
 * title passed through Utils.getLocalizedString. Back presses are forwarded to the child.
 */
package com.drarimex.contact2.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.drarimex.contact2.App;
import com.drarimex.contact2.utils.Utils;

/**
 * The Info tab: the page stored in urlKey, shown in a child WebViewFragment.
 */
public class InfoFragment extends Fragment implements OnBackPressed {

    protected String urlKey = "info_url";
    protected String title = "Info";
    private WebViewFragment webFragment;

    public static Fragment newInstance() {
        return new InfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        // The child transaction needs a container id, and generateViewId gives one that won't
        // clash with build-time ids.
        frame.setId(View.generateViewId());
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences prefs = App.instance.getPreferences();
        webFragment = WebViewFragment.newInstance(prefs.getString(urlKey, ""),
                Utils.getLocalizedString(title, prefs), null);
        getChildFragmentManager().beginTransaction().replace(view.getId(), webFragment).commit();
    }

    @Override
    public boolean handleBack() {
        // Returns false before onViewCreated has made the child, so the caller handles Back then.
        return webFragment != null && webFragment.handleBack();
    }
}
