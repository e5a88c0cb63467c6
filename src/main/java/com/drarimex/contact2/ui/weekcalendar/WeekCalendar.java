/*
 * Builds a row of fourteen tappable day labels inside a horizontal scroller. setSelectedDate must
 * run first: it rebuilds the labels and sets the selection that highlight() compares against each
 * label's LocalDate tag. A tap replaces the selection, repaints and reports that day to the
 * listener.
 */
package com.drarimex.contact2.ui.weekcalendar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarimex.contact2.ui.ColorHelper;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/** A horizontal strip of the coming days; tapping a day selects it and reports it. */
public class WeekCalendar extends HorizontalScrollView {

    public interface OnDateClickListener {
        void onDateClick(DateTime dateTime);
    }

    private static final int DAYS = 14;
    private final LinearLayout row;
    private final ColorStateList plainText;
    private LocalDate selected;
    private OnDateClickListener listener;

    public WeekCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        addView(row);
        // Default text colours of a plain TextView, kept so unselected labels can go back to them
        // after being white.
        plainText = new TextView(context).getTextColors();
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        this.listener = listener;
    }

    /** The strip starts today, or on the date itself when that lies in the past. */
    public void setSelectedDate(DateTime date) {
        selected = date.toLocalDate();
        // If the date is three days ago, the strip runs from that day to ten days ahead; if it is
        // twenty days ahead, the strip runs from today to day thirteen and no label is
        // highlighted.
        LocalDate first = selected.isBefore(LocalDate.now()) ? selected : LocalDate.now();
        // Twelve density-independent pixels in pixels: on a density-2 screen that is 24, giving 24
        // left and right and 12 top and bottom.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        row.removeAllViews();
        for (int i = 0; i < DAYS; i++) {
            LocalDate day = first.plusDays(i);
            TextView view = new TextView(getContext());
            view.setText(day.dayOfWeek().getAsShortText() + "\n" + day.getDayOfMonth());
            view.setGravity(Gravity.CENTER);
            view.setPadding(pad, pad / 2, pad, pad / 2);
            view.setTag(day);
            view.setOnClickListener(this::onDayClick);
            row.addView(view);
        }
        highlight();
    }

    private void onDayClick(View view) {
        selected = (LocalDate) view.getTag();
        highlight();
        if (listener != null) {
            // Start of that day in the default time zone, so the listener never gets a time of
            // day.
            listener.onDateClick(selected.toDateTimeAtStartOfDay());
        }
    }

    private void highlight() {
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView view = (TextView) row.getChildAt(i);
            boolean on = selected.equals(view.getTag());
            view.setBackgroundColor(on ? ColorHelper.getThemeColor() : Color.TRANSPARENT);
            view.setTypeface(null, on ? Typeface.BOLD : Typeface.NORMAL);
            view.setTextColor(on ? ColorStateList.valueOf(Color.WHITE) : plainText);
        }
    }
}
