package com.drarimex.contact2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drarimex.contact2.R;
import com.drarimex.contact2.adapters.GridAdapter;
import com.drarimex.contact2.ui.customviews.CustomGridView;

public class GridPageFragment extends Fragment {
    /**
     * Supplied by the constructor and reused whenever this page's view is created. A page the
     * fragment manager restores has none; it is not shown, as the recreated main screen builds
     * new pages.
     */
    private GridAdapter adapter;

    public GridPageFragment() {
    }

    public GridPageFragment(GridAdapter adapter) {
        this.adapter = adapter;
    }

    public static GridPageFragment newInstance(GridAdapter adapter) {
        return new GridPageFragment(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grid_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CustomGridView menuGrid = view.findViewById(R.id.gv_actions);
        // Each page shows the grid adapter it was built with; GridPagerAdapter decides which tabs
        // that holds.
        menuGrid.setAdapter(adapter);
    }
}
