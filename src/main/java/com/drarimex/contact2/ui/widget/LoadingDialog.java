/*
 * Shows only a spinner on a transparent, untitled modal dialog.
 */
package com.drarimex.contact2.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/** A modal spinning progress indicator; show() and dismiss() may be called repeatedly. */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside touches don't dismiss it, so only a call to dismiss() removes it.
        setCancelable(false);
    }
}
