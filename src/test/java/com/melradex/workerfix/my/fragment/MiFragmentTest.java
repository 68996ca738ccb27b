/*
 * Tests the me tab of the main screen as worker 1. It covers the worker's name, order count and
 * rounded avatar, the screen each entry opens, and the tab's behaviour when the server fails or
 * answers after main is destroyed. The second test switches tabs and tears main down while holding
 * the backend's lock. It then stops the backend, so the pending workerinfo reply arrives only
 * after main is gone.
 */
package com.melradex.workerfix.my.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melradex.workerfix.R;
import com.melradex.workerfix.AgainstBackend;
import com.melradex.workerfix.Screens;
import com.melradex.workerfix.view.MainActivity;
import com.melradex.workerfix.view.actvity.AboutsUsActivity;
import com.melradex.workerfix.view.actvity.ContentActivity;
import com.melradex.workerfix.view.actvity.FeedbackActivity;
import com.melradex.workerfix.view.actvity.MyIncomeActivity;
import com.melradex.workerfix.view.actvity.PersonalContentActivity;
import com.melradex.workerfix.view.actvity.PriceListActivity;
import com.melradex.workerfix.view.actvity.ServiceClause;
import com.melradex.workerfix.view.actvity.SettingActivity;
import com.melradex.workerfix.view.actvity.personalActivity.TotalOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MiFragmentTest extends AgainstBackend {

    @Test
    public void meTabShowsTheWorkerAndOpensEveryEntry() {
        // Gives worker 1 a face picture, so the avatar's drawable is expected to become a
        // RoundedBitmapDrawable once loaded.
        backend.worker(1).face = "order-box.png";
        Screens.signIn(1);
        Activity main = Screens.start(MainActivity.class);
        ((RadioGroup) main.findViewById(R.id.rg_main_group)).check(R.id.rb_main_mi);
        TextView name = main.findViewById(R.id.tv_mi_name);
        ImageView avatar = main.findViewById(R.id.iv_mi_image);
        // The name and the avatar both fill in only after replies arrive, so the test waits for
        // both before comparing.
        Screens.until(() -> name.getText().length() > 0 && avatar.getDrawable() instanceof RoundedBitmapDrawable);
        assertEquals("张建国", name.getText().toString());
        assertEquals("总接单：8单", ((TextView) main.findViewById(R.id.tv_mi_total_order)).getText().toString());

        int[] entries = {R.id.iv_mi_image, R.id.tv_mi_total_many, R.id.tv_mi_total_order, R.id.ll_mi_service,
                R.id.ll_mi_news, R.id.ll_mi_priceList, R.id.ll_mi_aboutUs, R.id.ll_mi_opinion, R.id.ll_mi_setting};
        Class<?>[] screens = {PersonalContentActivity.class, MyIncomeActivity.class, TotalOrderActivity.class,
                ServiceClause.class, ContentActivity.class, PriceListActivity.class, AboutsUsActivity.class,
                FeedbackActivity.class, SettingActivity.class};
        // entries and screens are parallel arrays: clicking entry i must start screens[i], read as
        // a class name from the started intent.
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), Screens.started(main).getComponent().getClassName());
        }
    }

    @Test
    public void aFailingServerShowsItsErrorAndALateReplyAfterMainIsGoneIsDropped() {
        Screens.signIn(1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RadioGroup tabs = main.get().findViewById(R.id.rg_main_group);
        Screens.until(() -> backend.log().contains("workerinfo -> 200"));     // main's own call
        // From here on workerinfo answers with status 500, so the me tab's own call shows the
        // server-error toast.
        backend.breakCall("workerinfo", 500);
        tabs.check(R.id.rb_main_mi);
        Screens.until(() -> ShadowToast.showedToast("服务器错误，请稍后再试！"));

        // Switches away first, so that checking the me tab again below makes it call the server
        // once more.
        tabs.check(R.id.rb_main_rob);
        synchronized (backend) {                                  // the server holds the me tab's next call
            tabs.check(R.id.rb_main_mi);
            // Main is paused, stopped and destroyed while the lock is held, so the tab's call
            // cannot be answered before main is gone.
            main.pause().stop().destroy();
        }
        Screens.stop(backend);                                    // its reply comes after main is gone
        // No assertion follows; the test passes if settling the late reply throws nothing.
        Screens.settle();
    }
}
