/*
 * Adds nothing to Spinner beyond the XML-inflation constructor; all selection behaviour, including
 * positions, is the platform's.
 */
package com.drarimex.contact2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/** The subject spinner of the layouts; callers check getSelectedItemPosition() against -1 before use. */
public class NoDefaultSpinner extends Spinner {

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
