/*
 * Lists File objects by name in a ListView-style adapter. Each row has a remove button, tinted
 * with the app accent colour, that drops its file from the shared list and redraws; clearFiles
 * empties the same list.
 */
package com.drarimex.contact2.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drarimex.contact2.App;
import com.drarimex.contact2.R;

import java.io.File;
import java.util.ArrayList;

public class FilesArrayAdapter extends BaseAdapter implements ListAdapter {

    /**
     * The caller's list is changed in place by remove and clear, so the caller sees those removals
     * too.
     */
    private final ArrayList<File> files;
    private final Context context;

    public FilesArrayAdapter(ArrayList<File> files, Context context) {

        this.files = files;
        this.context = context;
    }

    public void clearFiles() {
        files.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int pos) {
        return files.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when given one and inflates file_row_layout only otherwise; the
        // listener is set again each time so it points at the current position.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.file_row_layout, null);
        }

        ((TextView) view.findViewById(R.id.title)).setText(files.get(position).getName());

        TextView remove = view.findViewById(R.id.buttonRemove);
        remove.setTextColor(App.instance.accentColor);
        remove.setOnClickListener(v -> {
            files.remove(position);
            notifyDataSetChanged();
        });

        return view;
    }
}
