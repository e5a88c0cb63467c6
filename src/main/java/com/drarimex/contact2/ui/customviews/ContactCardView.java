/*
 * Builds a home-screen card by inflating contact_card_view into itself, showing a label and either
 * an Iconify glyph or a drawable image. Colors come from App.instance and the "darkMode"
 * preference. The bell indicator is hidden or shown afterwards through setBellVisibility.
 */
package com.drarimex.contact2.ui.customviews;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.drarimex.contact2.App;
import com.drarimex.contact2.R;
import com.joanzapata.iconify.widget.IconTextView;

public class ContactCardView extends CardView {
    private IconTextView iconView;
    private IconTextView bellView;
    private TextView textView;
    private ImageView imageView;
    /**
     * Field initializers run after the CardView super constructor and before the constructor body,
     * so preferences are ready for the dark-mode check.
     */
    private SharedPreferences preferences = App.instance.getPreferences();

    public void setBellVisibility(int visibility) {
        this.bellView.setVisibility(visibility);
    }

    public ContactCardView(Context context, String text, String icon) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.contact_card_view, this, true);

        textView = findViewById(R.id.tv_item_text);
        iconView = findViewById(R.id.iv_item_image);
        imageView = findViewById(R.id.imageView_item_image);
        bellView = findViewById(R.id.iv_bell);

        textView.setText(text);

        // The "AVA" label takes precedence over whatever icon string is passed in.
        if (textView.getText().equals("AVA")) {
            imageView.setImageResource(R.drawable.icon_ava2);
            imageView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
        } else if (icon.equals("{fa-twitter}")) {
            // The Twitter glyph is swapped for a drawable, tinted with SRC_IN so it takes the same
            // color as the icon text.
            imageView.setImageResource(R.drawable.fa_twitter);
            imageView.setColorFilter(App.instance.iconTextColor, PorterDuff.Mode.SRC_IN);
            imageView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
        } else {
            // In this branch the image view keeps whatever visibility the layout gives it.
            iconView.setText(icon);
        }

        // The icon view is tinted even when one of the branches above has hidden it.
        iconView.setTextColor(App.instance.iconTextColor);
        bellView.setTextColor(App.instance.iconTextColor);

        // Home button colors apply only when dark mode is off; with dark mode on, the layout's own
        // colors stay.
        if (!preferences.getBoolean("darkMode", false)) {
            findViewById(R.id.contact_card_bg).setBackgroundColor(App.instance.homeButtonBackgroundColor);
            textView.setTextColor(App.instance.homeButtonTextColor);
        }
    }
}
