package com.drarimex.contact2.adapters;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.drarimex.contact2.fragments.GridPageFragment;
import com.drarimex.contact2.models.HomeTab;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates one grid page for each inner list of tabs.
 */
public class GridPagerAdapter extends FragmentStateAdapter {

    List<List<HomeTab>> pages;
    /**
     * The adapters of the pages created so far.
     */
    List<GridAdapter> gridAdapters = new ArrayList<>();
    Activity activity;

    public GridPagerAdapter(FragmentActivity fa, List<List<HomeTab>> pages) {
        super(fa);

        this.pages = pages;
        activity = fa;
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public Fragment createFragment(int position) {

        // Return a NEW fragment instance in createFragment(int)
        GridAdapter gridAdapter = new GridAdapter(activity, activity, pages.get(position));
        gridAdapters.add(gridAdapter);
        return GridPageFragment.newInstance(gridAdapter);
    }

    /**
     * Refreshes every page created so far; before the first page is created there is nothing to refresh.
     */
    public void refresh() {
        for (GridAdapter gridAdapter : gridAdapters) gridAdapter.notifyDataSetChanged();
    }

}
