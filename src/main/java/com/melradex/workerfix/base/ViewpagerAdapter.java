package com.melradex.workerfix.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the main screen. FragmentPagerAdapter calls setUserVisibleHint on the pages, which
 * BaseFragment needs to load its data.
 */
public class ViewpagerAdapter extends FragmentPagerAdapter {
    private final List<BaseFragment> fragments;

    public ViewpagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
