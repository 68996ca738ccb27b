/*
 * Tests the grab pool on the main screen and the screen that grabs an order. setUp signs in worker
 * 1, records every media source the app loads through ShadowMediaPlayer, and gives the location
 * manager a last-known GPS fix. The tests check the pool's rows and urgent mark, its five-second
 * polling, the notices icon and the guide shown for an empty pool, and a successful grab into
 * progress. Other tests cover the refusal toasts for a taken order, an unapproved worker and a
 * failing call, and check that polling stops once main is destroyed.
 */
package com.melradex.workerfix.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melradex.workerfix.R;
import com.melradex.workerfix.AgainstBackend;
import com.melradex.workerfix.Screens;
import com.melradex.workerfix.view.MainActivity;
import com.melradex.workerfix.view.actvity.ContentActivity;
import com.melradex.workerfix.view.actvity.RewardContentActivity;
import com.melradex.workerfix.view.actvity.orederState.NotGrabOrder;
import com.melradex.workerfix.view.actvity.orederState.OrderSingleContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RobFragmentTest extends AgainstBackend {

    /**
     * Filled by the media info provider below. contains() with sound() tells whether a raw sound
     * was loaded.
     */
    private final List<DataSource> sounds = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        Screens.signIn(1);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {      // the sounds the app loads to play
            sounds.add(source);
            // MediaInfo(300, 0) gives every source a 300 ms duration and no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.91);
        fix.setLongitude(116.46);
        LocationManager locations = (LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE);
        // Sets the fix the GPS provider reports as last known.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void grabPoolListsOpenOrdersRingsAndAsksAgainEveryFiveSeconds() {
        Activity main = Screens.start(MainActivity.class);
        RecyclerView pool = pool(main);
        // Row 0 is an urgent order and row 2 an ordinary one.
        View urgent = row(pool, 0), ordinary = row(pool, 2);
        // The type and fault texts are joined with a space.
        assertEquals("电 客厅插座冒火花，整屋跳闸", text(urgent, R.id.tv_order_type) + " " + text(urgent, R.id.tv_order_fault));
        assertFalse(text(urgent, R.id.tv_order_time).isEmpty());
        assertEquals(View.VISIBLE, urgent.findViewById(R.id.iv_order_urgent).getVisibility());
        assertEquals(View.GONE, ordinary.findViewById(R.id.iv_order_urgent).getVisibility());
        // The pool holds an urgent order, so the urgent sound must have been loaded.
        assertTrue(sounds.contains(sound(R.raw.urgent_order_rod)));

        Backend.Order order = new Backend.Order();
        // An open order of type 10 shows up after the next five-second poll as a fifth row, at
        // position 2, with its type name.
        order.type = 10;
        backend.addOrder(order);
        Screens.idleFor(5000);
        Screens.until(() -> pool.getAdapter().getItemCount() == 5);
        assertEquals("搬运工", text(row(pool, 2), R.id.tv_order_type));

        row(pool, 0).performClick();
        Intent grab = Screens.started(main);
        assertEquals(NotGrabOrder.class.getName(), grab.getComponent().getClassName());
        // A pool row opens the grab screen with the id under "order_id".
        assertEquals("101", grab.getStringExtra("order_id"));
    }

    @Test
    public void unreadNoticesLightTheIconAndAnEmptyPoolShowsTheEarningsGuide() {
        Activity main = Screens.start(MainActivity.class);
        ImageView notices = (ImageView) main.findViewById(R.id.iv_rob_new);
        // Waits for the unread drawable. The tap opens the notices screen and switches the icon
        // back to the read drawable.
        Screens.until(() -> shadowOf(notices.getDrawable()).getCreatedFromResId() == R.mipmap.xiaoxinews_icon);
        notices.performClick();
        assertEquals(ContentActivity.class.getName(), Screens.started(main).getComponent().getClassName());
        assertEquals(R.mipmap.xiaoxi_icon, shadowOf(notices.getDrawable()).getCreatedFromResId());

        pool(main);                                   // the first list is in, so no older reply lands late
        // Cancelling all four pool orders (101 to 104) empties the pool at the next poll, which
        // then shows the guide.
        for (int id = 101; id <= 104; id++) {
            backend.order(id).status = Backend.CANCELLED;
        }
        Screens.idleFor(5000);
        View guide = main.findViewById(R.id.tv_rob_text);
        Screens.until(guide::isShown);
        guide.performClick();
        assertEquals(RewardContentActivity.class.getName(), Screens.started(main).getComponent().getClassName());
    }

    @Test
    public void grabbingAnOrderFromThePoolOpensItInProgress() {
        Activity main = Screens.start(MainActivity.class);
        row(pool(main), 0).performClick();
        Activity order = Screens.next(main);
        // The grab screen counts as loaded once its text holds order 101's number followed by a
        // newline.
        Screens.until(() -> Screens.texts(order).contains(backend.order(101).order_num + "\n"));
        order.findViewById(R.id.iv_order_not_grab_image2).performClick();
        assertEquals(backend.url() + "/files/order-box.png", Screens.started(order).getStringExtra("url"));

        order.findViewById(R.id.bt_order_not_grab_button).performClick();
        Screens.until(order::isFinishing);
        // After the grab, the backend holds worker 1 and IN_PROGRESS, the accept sound was loaded,
        // and the in-progress screen opens for 101.
        assertEquals(1, backend.order(101).worker_id);
        assertEquals(Backend.IN_PROGRESS, backend.order(101).status);
        assertTrue(sounds.contains(sound(R.raw.jiedan_music)));
        Activity inProgress = Screens.next(order);
        assertEquals(OrderSingleContent.class, inProgress.getClass());
        assertEquals("101", inProgress.getIntent().getStringExtra("orderid"));
    }

    @Test
    public void anOrderSomeoneElseTookOrAWorkerNotApprovedIsRefused() {
        Activity order = grab("102");
        // Another worker takes 102 between loading and the press, so the reply refuses the grab
        // and the screen finishes with the toast.
        backend.order(102).status = Backend.IN_PROGRESS;
        backend.order(102).worker_id = 2;
        order.findViewById(R.id.bt_order_not_grab_button).performClick();
        Screens.until(order::isFinishing);                        // "-1"
        assertEquals("手慢了，该订单已被抢或已取消", ShadowToast.getTextOfLatestToast());

        // Worker 3 is not approved: the screen stays open and order 103 stays OPEN.
        Screens.signIn(3);                                        // rejected: "0"
        Activity rejected = grab("103");
        rejected.findViewById(R.id.bt_order_not_grab_button).performClick();
        Screens.until(() -> "您的资料还未审核通过，暂时不能接单".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(rejected.isFinishing());
        assertEquals(Backend.OPEN, backend.order(103).status);

        backend.breakCall("orderreceiving", 500);                 // a failing server: no reply body
        rejected.findViewById(R.id.bt_order_not_grab_button).performClick();
        Screens.until(() -> "获取数据失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void thePoolStopsAskingOnceMainIsGone() {
        ActivityController<MainActivity> main;
        synchronized (backend) {                                  // the server holds main's first calls
            main = Robolectric.buildActivity(MainActivity.class).setup();
            // Main is destroyed while its first calls are still held.
            main.pause().stop().destroy();
        }
        Screens.stop(backend);                                    // their replies come after main is gone
        Screens.idleFor(5000);                                    // and no poll follows
    }

    /** The order screen as a tap on an ordinary order of the pool opens it. */
    private static Activity grab(String orderId) {
        // order_type is an int extra, 0 for an ordinary order.
        Intent intent = new Intent(Screens.app(), NotGrabOrder.class).putExtra("order_id", orderId).putExtra("order_type", 0);
        Activity order = Screens.start(intent);
        // Waits for the status text that marks a loaded order.
        Screens.until(() -> Screens.texts(order).contains("待接单"));
        return order;
    }

    private static RecyclerView pool(Activity main) {
        RecyclerView pool = (RecyclerView) main.findViewById(R.id.rv_rod_view);
        // The seeded pool holds four open orders.
        Screens.until(() -> pool.getAdapter().getItemCount() == 4);
        return pool;
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Screens.idleFor(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static DataSource sound(int raw) {
        // Builds an android.resource URI from the package name and the raw id, for comparing with
        // the recorded sources.
        return DataSource.toDataSource("android.resource://" + Screens.app().getPackageName() + "/" + raw);
    }
}
