/*
 * Drives app start under Robolectric. The first test walks from the splash through the three-page
 * guide to login. The second stores a worker id through Screens.signIn and checks which screen the
 * splash opens, using the backend replacement. Each launchAs call starts a fresh splash, so the
 * stored id and the backend's state at that moment decide the outcome. The backend is stopped in
 * finally, before the unreachable-server and no-network cases that run after it.
 */
package com.melradex.workerfix.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.melradex.workerfix.R;
import com.melradex.workerfix.Screens;
import com.melradex.workerfix.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchOpensTheGuideWhoseLastPageOpensLogin() {
        Activity splash = Screens.launch();
        // Lets the splash's 2 s wait pass; launchAs skips that wait by tapping the splash instead.
        Screens.idleFor(2000);
        Activity guide = Screens.next(splash);
        assertEquals(NavigationActivity.class, guide.getClass());

        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_nnavigation_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the last of the three pages, index 2, where the guide's button must be visible.
        pager.setCurrentItem(2);
        Button button = (Button) guide.findViewById(R.id.bt_navigation_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(LoginActivity.class, Screens.next(guide).getClass());
    }

    @Test
    public void laterLaunchesOpenLoginOrMainByTheStoredWorker() {
        Backend backend = Screens.backend();
        try {
            assertEquals(LoginActivity.class.getName(), launchAs(0));             // no stored worker
            assertEquals(MainActivity.class.getName(), launchAs(1));
            assertEquals(LoginActivity.class.getName(), launchAs(99));            // workerinfo answers "0"
            backend.breakCall("workerinfo", 500);                                 // an error status: no body
            assertEquals(MainActivity.class.getName(), launchAs(1));
        } finally {
            Screens.stop(backend);
        }
        assertEquals(MainActivity.class.getName(), launchAs(1));                  // server unreachable
        assertEquals("服务器异常，请稍后再试！", ShadowToast.getTextOfLatestToast());

        // Marks the default network inactive on the shadow connectivity service. The same stored
        // worker 1 still reaches main, but the toast checked next changes to the no-network
        // message.
        shadowOf((ConnectivityManager) Screens.app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setDefaultNetworkActive(false);
        assertEquals(MainActivity.class.getName(), launchAs(1));
        assertEquals("当前没有可用网络！", ShadowToast.getTextOfLatestToast());
    }

    /** Launches with the worker stored and taps the splash, which skips its 2 s wait. */
    private static String launchAs(int workerId) {
        Screens.signIn(workerId);
        Activity splash = Screens.launch();
        splash.findViewById(R.id.tv_splash_text).performClick();
        // Polls because, for a stored worker, the choice of screen depends on the workerinfo
        // reply. peekNextStartedActivity leaves the intent in place for Screens.started to read.
        Screens.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return Screens.started(splash).getComponent().getClassName();
    }
}
