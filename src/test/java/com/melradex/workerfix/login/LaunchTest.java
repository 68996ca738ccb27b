package com.melradex.workerfix.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.melradex.workerfix.R;
import com.melradex.workerfix.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchOpensTheGuideWhoseLastPageOpensLogin() {
        Activity splash = Screens.launch();
        Screens.idleFor(2000);
        Activity guide = Screens.next(splash);
        assertEquals(NavigationActivity.class, guide.getClass());

        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_nnavigation_pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        Button button = (Button) guide.findViewById(R.id.bt_navigation_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(LoginActivity.class, Screens.next(guide).getClass());
    }
}
