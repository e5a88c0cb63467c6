/*
 * Backs a list of History records, inflating a history_row view or reusing a recycled one and
 * filling it with a status icon, an icon for the action type, the local date and time, and the
 * subject. Each getView call reads the dark-mode flag from the shared preferences held by
 * App.instance. Dark mode chooses the colour of failed or cancelled status icons and whether the
 * chevron and subject text are recoloured.
 */
package com.drarimex.contact2.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drarimex.contact2.App;
import com.drarimex.contact2.R;
import com.drarimex.contact2.models.History;
import com.drarimex.contact2.utils.TimeHelper;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.List;

public class HistoryListAdapter extends BaseAdapter implements ListAdapter {
    private final List<History> history;
    private final Context context;
    /**
     * Assigned again at the start of every getView, so it always holds the current App preferences
     * before any row is bound.
     */
    private SharedPreferences preferences;

    public HistoryListAdapter(List<History> history, Context context) {
        this.history = history;
        this.context = context;
    }

    @Override
    public int getCount() {
        return history.size();
    }

    @Override
    public Object getItem(int position) {
        return history.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        preferences = App.instance.getPreferences();

        // A recycled row is reused as is; a new one is inflated with attachToRoot false because
        // the list attaches the returned view itself.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = layoutInflater.inflate(R.layout.history_row, viewGroup, false);
        }

        IconTextView chevronIcon = convertView.findViewById(R.id.history_right);
        IconTextView status = convertView.findViewById(R.id.status);
        // "SUCCESS" gives statusOkColor with a check icon, "CANCELLED" a minus icon, and any other
        // status a cross. Both non-success cases use softRed in dark mode and statusNokColor
        // otherwise.
        if (history.get(position).getStatus().contentEquals("SUCCESS")) {
            status.setTextColor(App.instance.statusOkColor);
            status.setText(R.string.icon_check_circle);
        } else if (history.get(position).getStatus().contentEquals("CANCELLED")) {
            status.setTextColor(preferences.getBoolean("darkMode", false) ? context.getResources().getColor(R.color.softRed) : App.instance.statusNokColor);
            status.setText(R.string.icon_minus_circle);
        } else {
            status.setTextColor(preferences.getBoolean("darkMode", false) ? context.getResources().getColor(R.color.softRed) : App.instance.statusNokColor);
            status.setText(R.string.icon_times);
        }

        IconTextView iconTextView = convertView.findViewById(R.id.history_icon);
        iconTextView.setTextColor(App.instance.primaryTextColor);

        String type = history.get(position).getActionType();

        // The input and output patterns are the same, so the string comes back as yyyy-MM-dd
        // HH:mm:ss, which the fixed substring offsets below depend on.
        String dateStr = TimeHelper.reformatDateToLocal(history.get(position).getRequestDateTime(),
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH:mm:ss");
        String calDate;
        String time;

        // Date part, and time part without the seconds
        calDate = dateStr.substring(0, 10);
        // For the 19-character form, characters 0 to 9 are the date, and 11 up to length minus 3,
        // which is 16, give HH:mm.
        time = dateStr.substring(11, dateStr.length() - 3);

        TextView calTextView = convertView.findViewById(R.id.history_cal);
        calTextView.setText(calDate);

        TextView timeTextView = convertView.findViewById(R.id.history_time);
        timeTextView.setText(time);

        // callback maps to a calendar check, techbar to a stethoscope, email to an envelope, chat
        // to a comment bubble, and any other type to a phone.
        iconTextView.setText((type.contentEquals("callback") || type.contentEquals("techbar")) ? (type.contentEquals("callback") ? R.string.icon_calendar_check : R.string.icon_stethoscope) :
                type.contentEquals("email") ? R.string.icon_envelope :
                        type.contentEquals("chat") ? R.string.icon_comment : R.string.icon_phone);

        TextView infoTextView = convertView.findViewById(R.id.history_message);
        infoTextView.setText(history.get(position).getSubject());

        // Only in light mode are the chevron and subject recoloured; in dark mode they keep
        // whatever colour the view already has.
        if (!preferences.getBoolean("darkMode", false)) {
            chevronIcon.setTextColor(App.instance.primaryTextColor);
            infoTextView.setTextColor(App.instance.primaryTextColor);
        }

        return convertView;
    }
}
