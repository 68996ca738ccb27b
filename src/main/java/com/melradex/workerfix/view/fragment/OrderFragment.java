/*
 * Hosts a ViewPager with three order lists (not completed, completed, cancelled) in child
 * fragments, with a TabLayout whose tabs follow the pager. initView finds the pager and tabs.
 * initData builds the pages and their titles, then links the tabs to the pager.
 */
package com.melradex.workerfix.view.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseFragment;
import com.melradex.workerfix.base.BasePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private ViewPager mPager;
    private RadioGroup mGroup;
    protected boolean isVisible;
    private RadioButton mComplete;
    private RadioButton mNotComplete;
    private RadioButton mCancle;
    private TabLayout mTabLayout;


    @Override
    public void initView() {
        mPager = (ViewPager) contentView.findViewById(R.id.vp_order_pager);
        mTabLayout = (TabLayout) contentView.findViewById(R.id.tl_order_fragment_layout);

    }

    @Override
    public void initData() {
        // Page i pairs with title i, so the two lists must be kept in the same order and length.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new OrderNotCompleteFragment());
        fragments.add(new OrderCompleteFragment());
        fragments.add(new OrderCancleFragment());
        List<String> titleName = new ArrayList<>();
        titleName.add("未完成");
        titleName.add("已完成");
        titleName.add("已取消");
        // The child fragment manager is used because these pages live inside this fragment.
        BasePagerAdapter basePagerAdapter = new BasePagerAdapter(getChildFragmentManager(),fragments,titleName);
        mPager.setAdapter(basePagerAdapter);
        // Tabs are built from the adapter's page titles, and selecting a tab moves the pager to
        // that page.
        mTabLayout.setupWithViewPager(mPager);
        // Fixed mode gives all three tabs equal width with no scrolling.
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

    }

    @Override
    public void initListener() {
        mPager.addOnPageChangeListener(this);
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_order;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
