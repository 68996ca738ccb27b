/*
 * Guide screen that pages through three images in a ViewPager, with a row of white dots built from
 * the same image list. onCreate runs initView (finds views, hides the red dot, sets the adapter),
 * initDot (adds one dot per image), initData (waits for layout to measure the second dot's left
 * edge into disX) and initListener (reacts to page changes). The button appears only on the last
 * page and leads to LoginActivity, finishing the guide.
 */
package com.melradex.workerfix.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melradex.workerfix.R;

/*
* 导航界面
* */
public class NavigationActivity extends AppCompatActivity implements View.OnClickListener {
    private ViewPager vpGuide;
    private LinearLayout mWhiteSpot;
    private ImageView mRedSpot;
    private Button mButton;
    /**
     * Sets both the number of pages and the number of dots, so adding an image here adds a page
     * and a dot.
     */
    private int[] imageIds = {R.mipmap.yindao1, R.mipmap.yindao2, R.mipmap.yindao3};
    /**
     * Left edge in pixels of the second dot inside the dot row; it stays 0 until the first layout
     * pass has run.
     */
    private int disX;
    private int disX1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        // initView has to come first because the other steps use the views it looks up.
        initView();
        initDot();
        initData();
        initListener();
    }

    private void initView() {
        vpGuide = (ViewPager) findViewById(R.id.vp_nnavigation_pager);//轮播
        mWhiteSpot = (LinearLayout) findViewById(R.id.ll_navigation_containe);//白点
        mRedSpot = (ImageView) findViewById(R.id.iv_navigation_redSpot);//红点
        // The red dot is hidden from the start; only the white dots are shown.
        mRedSpot.setVisibility(View.GONE);

        mButton = (Button) findViewById(R.id.bt_navigation_button);//按钮
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter();//适配器
        vpGuide.setAdapter(myPagerAdapter);
    }


    private void initListener() {

        //设置page切换监听跳转
        vpGuide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int leftMargin = (int) (disX * positionOffset + position * disX);
            }

            @Override
            public void onPageSelected(int position) {
                // Index 2 is the last page while imageIds has three entries (pages 0, 1, 2); if
                // the list changes length this index must change with it.
                if (position == 2) {
                    mButton.setVisibility(View.VISIBLE);
                } else {
                    mButton.setVisibility(View.GONE);
                }
                //设置按钮
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NavigationActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE://空闲状态
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING://拖动状态
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING://继续滑动状态
                        break;
                }
            }
        });
    }

    private void initData() {
        //获得布局文件完成的监听事件
        mWhiteSpot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ImageView imageView = (ImageView) mWhiteSpot.getChildAt(1);
                disX = imageView.getLeft();
                mWhiteSpot.getViewTreeObserver().removeGlobalOnLayoutListener(this);//移除掉监听
            }
        });
    }

    private void initDot() {
        // One LayoutParams object is shared: the first dot keeps its default params, and each
        // later dot gets the same 10 px left margin, so three images give margins 0, 10, 10.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < imageIds.length; i++) {//创建白点
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setBackgroundResource(R.drawable.shape_dot_white);
            if (i > 0) {
                layoutParams.leftMargin = 10;
                imageView.setLayoutParams(layoutParams);
            }
            mWhiteSpot.addView(imageView);
        }
    }


    @Override
    public void onClick(View v) {
    }

    //内部建立适配器
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageIds.length;
        }

        @Override//返回当前页面是不是我们要想要的View
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setBackgroundResource(imageIds[position]);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
