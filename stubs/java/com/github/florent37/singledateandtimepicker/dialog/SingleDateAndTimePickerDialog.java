// Stand-in for com.github.florent37:singledateandtimepicker, which no registry serves: only the builder
// members the app calls, as a plain AlertDialog with hour and minute wheels (the date part is not shown).
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    public interface DisplayListener {
        void onDisplayed(AlertDialog dialog);
    }

    public static class Builder {
        private final Context context;
        private int minutesStep = 1;
        private boolean bottomSheet;
        private Date defaultDate = new Date();
        private String title;
        private Listener listener;
        private DisplayListener displayListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder minutesStep(int minutesStep) {
            this.minutesStep = minutesStep;
            return this;
        }

        /** Days are never shown by this stand-in. */
        public Builder displayDays(boolean displayDays) {
            return this;
        }

        public Builder bottomSheet() {
            bottomSheet = true;
            return this;
        }

        /** Plain wheels: the curved look is not imitated. */
        public Builder curved() {
            return this;
        }

        public Builder defaultDate(Date defaultDate) {
            this.defaultDate = defaultDate;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder displayListener(DisplayListener displayListener) {
            this.displayListener = displayListener;
            return this;
        }

        /** Shows the dialog; OK hands the default date with the picked hour and minute to the listener. */
        public void display() {
            Calendar cal = Calendar.getInstance();
            cal.setTime(defaultDate);
            NumberPicker hours = wheel(24, 1);
            hours.setValue(cal.get(Calendar.HOUR_OF_DAY));
            NumberPicker minutes = wheel(60 / minutesStep, minutesStep);
            minutes.setValue(cal.get(Calendar.MINUTE) / minutesStep);
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER);
            layout.addView(hours);
            layout.addView(minutes);
            AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(layout)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (d, which) -> {
                        cal.set(Calendar.HOUR_OF_DAY, hours.getValue());
                        cal.set(Calendar.MINUTE, minutes.getValue() * minutesStep);
                        cal.set(Calendar.SECOND, 0);
                        if (listener != null) {
                            listener.onDateSelected(cal.getTime());
                        }
                    }).create();
            // The real builder presents its picker in a bottom sheet. This stub only moves the
            // plain AlertDialog to the bottom of the window.
            if (bottomSheet) {
                dialog.getWindow().setGravity(Gravity.BOTTOM);
            }
            dialog.show();
            if (displayListener != null) {
                displayListener.onDisplayed(dialog);
            }
        }

        private NumberPicker wheel(int count, int step) {
            NumberPicker picker = new NumberPicker(context);
            String[] labels = new String[count];
            for (int i = 0; i < count; i++) {
                labels[i] = String.format(Locale.US, "%02d", i * step);
            }
            picker.setMinValue(0);
            picker.setMaxValue(count - 1);
            picker.setDisplayedValues(labels);
            return picker;
        }
    }
}
