/*
 * Tests the worker's full order history screen, where a spinner picks a range and each choice
 * reloads the list. rows reads the adapter count, and range selects a spinner position and waits
 * for an expected count. One test checks the counts per range and that every row opens the screen
 * for its status with its order id. The other adds older rated orders, pulls up at the end to load
 * a second page, and checks that changing the range drops the paged rows again.
 */
package com.melradex.workerfix.view.actvity.personalActivity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.melradex.workerfix.R;
import com.melradex.workerfix.AgainstBackend;
import com.melradex.workerfix.Screens;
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
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class TotalOrderTest extends AgainstBackend {

    @Before
    public void signIn() {
        Screens.signIn(1);
    }

    private static int rows(Activity screen) {
        // Counts adapter items, not rows laid out on screen.
        return ((RecyclerView) screen.findViewById(R.id.rv_total_order_view)).getAdapter().getItemCount();
    }

    private static void range(Activity screen, int position, int rows) {
        // With the animate flag, Robolectric leaves the selection notice to the spinner's own layout, which
        // sends it once, as on a phone.
        ((Spinner) screen.findViewById(R.id.sp_total_order_choice)).setSelection(position, false);
        // Waits for the count rather than asserting at once, because the list refills from a
        // backend reply.
        Screens.until(() -> rows(screen) == rows);
    }

    @Test
    public void theRangesListTheOrdersAndATapOpensTheScreenOfTheStatus() {
        Activity screen = Screens.start(TotalOrderActivity.class);
        // The default range lists 4 orders. Ranges 1, 2 and 3 list 6, 7 and 8.
        Screens.until(() -> rows(screen) == 4);
        range(screen, 1, 6);
        range(screen, 2, 7);
        range(screen, 3, 8);

        // opens and orders are parallel: row i must open opens[i] with orders[i]. Orders 206 and
        // 208 are both rated.
        Class<?>[] opens = {OrderSingleContent.class, OrderReplacePaymentActivity.class, OrderNoPayentActivity.class,
                OrderRefusePaymetActivity.class, OrderCancleActivity.class, OrderNoCommentActivity.class,
                EvaluateOrderActivity.class, EvaluateOrderActivity.class};
        String[] orders = {"201", "207", "202", "203", "204", "205", "206", "208"};
        RecyclerView list = screen.findViewById(R.id.rv_total_order_view);
        for (int i = 0; i < opens.length; i++) {
            int position = i;
            list.scrollToPosition(position);
            // Waits for the holder, which stays null until the scrolled row is laid out.
            Screens.until(() -> list.findViewHolderForAdapterPosition(position) != null);
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            Intent opened = Screens.started(screen);
            assertEquals(opens[i].getName(), opened.getComponent().getClassName());
            // Index 4 is the cancelled screen, which reads its id under "orderId".
            assertEquals(orders[i], opened.getStringExtra(i == 4 ? "orderId" : "orderid"));
        }
    }

    @Test
    public void pullingUpAtTheEndLoadsTheNextPage() {
        // Five more rated orders for worker 1 give range 3 a total of 8 + 5 = 13. The first load
        // shows 10, leaving 3 for the next page.
        for (int i = 0; i < 5; i++) {
            Backend.Order order = new Backend.Order();
            order.worker_id = 1;
            order.status = Backend.RATED;
            order.minutes_ago = 100000 + i;
            backend.addOrder(order);
        }
        Activity screen = Screens.start(TotalOrderActivity.class);
        Screens.until(() -> rows(screen) == 4);
        range(screen, 3, 10);

        RecyclerView list = screen.findViewById(R.id.rv_total_order_view);
        list.scrollToPosition(9);
        // Scrolls to row 9 and waits until the list cannot scroll down, so the drag is a pull-up
        // at the end.
        Screens.until(() -> !list.canScrollVertically(1));
        View layout = screen.findViewById(R.id.ptrl_total_order_layoyt);
        // Touches at the layout's centre: down, move 50 up, move 400 up, then up, at times 0, 50,
        // 100 and 150 ms.
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {y, y - 50, y - 400, y - 400};
        for (int i = 0; i < actions.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], x, ys[i], 0));
        }
        Screens.idleFor(1000);
        // The second page brings the count to 13. Range 2 then shows 7 again, so a range change
        // replaces the paged rows.
        Screens.until(() -> rows(screen) == 13);
        range(screen, 2, 7);
    }
}
