/*
 * Tests the orders tab of the main screen. Three tabs list open, completed and cancelled orders,
 * and a tap on a row opens the screen for that row's status with the order id. list waits for an
 * exact adapter count, row scrolls and idles until a row is bound, fault reads a row's fault text,
 * and drag pulls the list's parent layout. One test pages through the open orders with pulls up
 * and down and counts the workerorder requests. Another holds the backend while main is destroyed,
 * then stops it so the pending list calls fail after main is gone.
 */
package com.melradex.workerfix.view.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melradex.workerfix.R;
import com.melradex.workerfix.AgainstBackend;
import com.melradex.workerfix.Screens;
import com.melradex.workerfix.view.MainActivity;
import com.melradex.workerfix.view.actvity.orederState.EvaluateOrderActivity;
import com.melradex.workerfix.view.actvity.orederState.OrderCancleActivity;
import com.melradex.workerfix.view.actvity.orederState.OrderNoCommentActivity;
import com.melradex.workerfix.view.actvity.orederState.OrderNoPayentActivity;
import com.melradex.workerfix.view.actvity.orederState.OrderRefusePaymetActivity;
import com.melradex.workerfix.view.actvity.orederState.OrderReplacePaymentActivity;
import com.melradex.workerfix.view.actvity.orederState.OrderSingleContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class OrderFragmentTest extends AgainstBackend {

    @Before
    public void signIn() {
        Screens.signIn(1);
    }

    @Test
    public void ordersTabListsEachKindAndATapOpensTheScreenOfTheRowsStatus() {
        Activity main = Screens.start(MainActivity.class);
        main.findViewById(R.id.rb_main_order).performClick();
        // Four open orders; the fault text of row 3 is checked.
        RecyclerView open = list(main, R.id.rv_order_notComplete_view, 4);
        assertEquals("空调外机噪音很大", ((TextView) row(open, 3).findViewById(R.id.tv_order_fault)).getText().toString());
        assertOpens(main, open, 0, OrderSingleContent.class, "201");
        assertOpens(main, open, 1, OrderReplacePaymentActivity.class, "207");
        assertOpens(main, open, 2, OrderNoPayentActivity.class, "202");
        assertOpens(main, open, 3, OrderRefusePaymetActivity.class, "203");

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tl_order_fragment_layout);
        tabs.getTabAt(1).select();
        // The completed tab holds 3 rows.
        RecyclerView done = list(main, R.id.rv_order_complete_view, 3);
        assertOpens(main, done, 0, OrderNoCommentActivity.class, "205");
        assertOpens(main, done, 1, EvaluateOrderActivity.class, "206");

        tabs.getTabAt(2).select();
        // The cancelled tab holds one row, order 204, and its screen reads "orderId", so
        // assertOpens is not used.
        row(list(main, R.id.rv_order_cancle_view, 1), 0).performClick();
        Intent cancelled = Screens.started(main);
        assertEquals(OrderCancleActivity.class.getName(), cancelled.getComponent().getClassName());
        assertEquals("204", cancelled.getStringExtra("orderId"));
    }

    @Test
    public void loadMoreShowsTheNextPageAndRefreshGoesBackToTheFirst() {
        // 22 more in-progress orders plus the 4 seeded ones make 26. With pages of 10, the pages
        // hold 10, 10 and 6 rows.
        for (int i = 0; i < 22; i++) {
            Backend.Order order = new Backend.Order();
            order.status = Backend.IN_PROGRESS;
            order.worker_id = 1;
            order.content = "older " + i;
            order.minutes_ago = 10000 + i;
            backend.addOrder(order);
        }
        Activity main = Screens.start(MainActivity.class);
        main.findViewById(R.id.rb_main_order).performClick();
        RecyclerView list = list(main, R.id.rv_order_notComplete_view, 10);
        // Row 0 of page 1, kept to check that a refresh returns to it.
        String newest = fault(list, 0);
        drag(list, -400);                                           // up at the end: page 2
        // Page 2 starts with "older 6", after the 4 seeded orders and older 0–5 filled page 1.
        Screens.until(() -> "older 6".equals(fault(list, 0)));
        drag(list, -400);                                           // page 3
        // A count of 6 shows that page 3 replaces the list instead of being appended to it.
        Screens.until(() -> list.getAdapter().getItemCount() == 6);
        drag(list, 400);                                            // down at the top: page 1, not page 2
        Screens.until(() -> newest.equals(fault(list, 0)));
        drag(list, 400);                                            // page 1 again, not "page 0"
        // Five workerorder calls: the first load, pages 2 and 3, and two refreshes. The second
        // refresh also fetches page 1.
        Screens.until(() -> backend.log().stream().filter(line -> line.startsWith("workerorder")).count() == 5);
        Screens.settle();
        // A pull-up after the refreshes loads page 2 again, so the page counter was reset.
        drag(list, -400);
        Screens.until(() -> "older 6".equals(fault(list, 0)));
    }

    @Test
    public void listsWhoseCallsFailAfterMainIsGoneLetItGo() {
        // Built directly rather than through Screens, so the test can pause, stop and destroy
        // main.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rb_main_order).performClick();
        RecyclerView open = list(main.get(), R.id.rv_order_notComplete_view, 4);
        synchronized (backend) {                                    // the server holds the next calls
            drag(open, 400);
            ((TabLayout) main.get().findViewById(R.id.tl_order_fragment_layout)).getTabAt(2).select();
            main.pause().stop().destroy();
            backend.stop();                                         // then drops them
        }
        Screens.stop(backend);
        // There are no assertions: the failed replies run on a destroyed activity, and the test
        // passes if none of them throws.
        Screens.settle();
    }

    private static RecyclerView list(Activity main, int id, int rows) {
        RecyclerView list = (RecyclerView) main.findViewById(id);
        // Waits for exactly the given count, because the rows arrive from a backend reply.
        Screens.until(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static void assertOpens(Activity main, RecyclerView list, int position, Class<?> screen, String orderId) {
        row(list, position).performClick();
        Intent intent = Screens.started(main);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Row taps from these lists carry the id under "orderid".
        assertEquals(orderId, intent.getStringExtra("orderid"));
    }

    private static String fault(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_order_fault)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idles 100 ms so the scrolled row gets a bound view holder before it is read.
        Screens.idleFor(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger drag over the list's pull-to-refresh layout from its top (dy > 0) or its end, then the 800 ms wait. */
    private static void drag(RecyclerView list, int dy) {
        // Brings the first row into view for a downward pull or the last for an upward one, so the
        // pull starts at an edge.
        row(list, dy > 0 ? 0 : list.getAdapter().getItemCount() - 1);
        // The events go to the list's parent, the pull-to-refresh layout.
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of dy/10 each, 10 ms apart: for dy = -400, y falls 40 per step to y - 400,
            // and the up comes at t + 110.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
        Screens.idleFor(800);
    }
}
