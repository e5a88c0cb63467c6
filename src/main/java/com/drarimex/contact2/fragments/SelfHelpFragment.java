/*
 * Reuses InfoFragment with its own key and title.
 */
package com.drarimex.contact2.fragments;

import androidx.fragment.app.Fragment;

/**
 * The Self-Help (knowledge base) tab: like the Info tab, with the page stored in "kb_url".
 */
public class SelfHelpFragment extends InfoFragment {

    /**
     * InfoFragment's field initialisers run before this body, so these values win before
     * onViewCreated reads them.
     */
    public SelfHelpFragment() {
        urlKey = "kb_url";
        title = "Self-Help";
    }

    public static Fragment newInstance() {
        return new SelfHelpFragment();
    }
}
