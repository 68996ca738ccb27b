/*
 * Adapts the main screen's BaseFragment pages for a ViewPager, passing null titles so getPageTitle
 * returns null.
 */
package com.melradex.workerfix.base;

import android.support.v4.app.FragmentManager;

import java.util.List;

/** The main screen's pages, without titles. */
public class ViewpagerAdapter extends BasePagerAdapter {

    public ViewpagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm, fragments, null);
    }
}
