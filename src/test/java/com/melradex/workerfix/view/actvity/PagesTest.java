/*
 * Opens the app's static pages against the backend and checks what each shows and that its return
 * button finishes it. Web pages are checked by the last URL loaded into their WebView, and text
 * pages by the texts Screens.texts gathers. The image viewer is checked by its ImageView getting a
 * drawable from a backend file URL.
 */
package com.melradex.workerfix.view.actvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.melradex.workerfix.R;
import com.melradex.workerfix.AgainstBackend;
import com.melradex.workerfix.Screens;
import com.melradex.workerfix.my.activity.BankcardExtractInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesTest extends AgainstBackend {

    /**
     * Clicks the return view and requires the activity to be finishing at once, with no wait.
     */
    private static Activity closes(Activity page, int back) {
        page.findViewById(back).performClick();
        assertTrue(page.isFinishing());
        return page;
    }

    private static void shows(Class<? extends Activity> type, int web, String url, int back) {
        Activity page = Screens.start(type);
        assertEquals(url, shadowOf((WebView) page.findViewById(web)).getLastLoadedUrl());
        closes(page, back);
    }

    @Test
    public void eachPageShowsAndItsReturnClosesIt() {
        shows(AboutsUsActivity.class, R.id.wv_abouts_view, "file:///android_asset/AboutsUs.html", R.id.iv_abouts_return);
        shows(LawActivity.class, R.id.wv_law_view, "file:///android_asset/law.html", R.id.iv_law_return);
        shows(ServiceClause.class, R.id.wv_service_view, "file:///android_asset/service_clause.html", R.id.iv_service_return);

        Activity reward = Screens.start(RewardContentActivity.class);
        assertTrue(Screens.texts(reward).contains("赚钱指南"));
        assertTrue(Screens.texts(reward).contains("在抢单池中抢下适合您技能的订单"));
        closes(reward, R.id.iv_reward_return);
        Activity extract = Screens.start(BankcardExtractInfoActivity.class);
        assertTrue(Screens.texts(extract).contains("提现信息"));
        assertTrue(Screens.texts(extract).contains("提现金额须为100元的整数倍"));
        closes(extract, R.id.iv_extract_return);

        // The image screen takes its picture's address from the "url" extra. The test only waits
        // until a drawable has been set from that file.
        Activity photo = Screens.start(new Intent(Screens.app(), LoadImageVIew.class)
                .putExtra("url", backend.url() + "/files/order-leak.png"));
        ImageView view = photo.findViewById(R.id.tv_image);
        Screens.until(() -> view.getDrawable() != null);
    }
}
