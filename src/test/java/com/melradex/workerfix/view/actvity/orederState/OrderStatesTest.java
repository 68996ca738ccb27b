/*
 * Tests walk orders through the worker's status screens: in progress, awaiting payment, refused,
 * cancelled, awaiting rating and rated. Each test signs in as worker 1 and opens a screen in one
 * of two ways. fromOrdersTab taps through the main screen's orders tab, and screen starts it
 * directly with the extras the lists pass. Tests then tap controls or change the backend's order
 * records so that polling screens move on. Assertions check the backend's stored status and price,
 * its request log, toasts, dialogs and the next activity's order id extra. That extra is keyed
 * "orderId" for the cancelled screen and "orderid" elsewhere.
 */
package com.melradex.workerfix.view.actvity.orederState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melradex.workerfix.R;
import com.melradex.workerfix.AgainstBackend;
import com.melradex.workerfix.Screens;
import com.melradex.workerfix.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class OrderStatesTest extends AgainstBackend {

    @Before
    public void signIn() {
        Screens.signIn(1);
    }

    @Test
    public void finishingAnOrderInProgressTakesTheAmountThenAwaitsPayment() {
        // Tab 0, row 0 is order 201, recognised by its address once loaded.
        Activity order = fromOrdersTab(0, 0, "北京市朝阳区朝阳门外大街20号1103");
        order.findViewById(R.id.iv_order_single_image1).performClick();
        // The first image opens a viewer whose url extra is built from the backend's base url.
        assertEquals(backend.url() + "/files/order-box.png", Screens.started(order).getStringExtra("url"));
        order.findViewById(R.id.tv_order_single_phone).performClick();
        // The phone tap shows a confirm dialog with the customer's number, and confirming starts
        // an ACTION_DIAL intent with a tel: URI for the same number.
        Dialog dial = ShadowDialog.getLatestDialog();
        assertEquals("13900005555", ((TextView) dial.findViewById(R.id.tv_dialog_phone_number)).getText().toString());
        dial.findViewById(R.id.tv_dialog_phone_confirm).performClick();
        Intent call = Screens.started(order);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13900005555", call.getDataString());

        // Three presses check the amount field: empty gives the first toast, "." gives the second
        // because it is not a number, and "99.5" is accepted.
        order.findViewById(R.id.bt_order_single_button).performClick();
        assertEquals("请输入维修金额。", ShadowToast.getTextOfLatestToast());
        ((EditText) order.findViewById(R.id.tv_order_single_money)).setText(".");
        order.findViewById(R.id.bt_order_single_button).performClick();
        assertEquals("请输入正确的维修金额。", ShadowToast.getTextOfLatestToast());
        ((EditText) order.findViewById(R.id.tv_order_single_money)).setText("99.5");
        order.findViewById(R.id.bt_order_single_button).performClick();
        // The screen finishes only after the backend replies, so the test waits. The backend then
        // holds AWAITING_PAYMENT with price 99.5, and the next screen gets "201".
        Screens.until(order::isFinishing);
        assertEquals(Backend.AWAITING_PAYMENT, backend.order(201).status);
        assertEquals(99.5, backend.order(201).price, 0.001);
        Activity awaiting = Screens.next(order);
        assertEquals(OrderNoPayentActivity.class, awaiting.getClass());
        assertEquals("201", awaiting.getIntent().getStringExtra("orderid"));
    }

    @Test
    public void awaitingPaymentAsksEveryFiveSecondsAndMovesOnOncePaid() {
        // Tab 0, row 2 is order 202, which is awaiting payment.
        Activity awaiting = fromOrdersTab(0, 2, "马桶水箱一直进水");
        assertEquals(OrderNoPayentActivity.class, awaiting.getClass());
        // After 5000 ms idle, a second orderdetail call is logged (opening plus one poll). The
        // status is unchanged, so the screen stays open.
        Screens.idleFor(5000);
        Screens.until(() -> backend.log().stream().filter(line -> line.startsWith("orderdetail")).count() == 2);
        Screens.settle();
        assertFalse(awaiting.isFinishing());

        // With PAID stored, the next poll finishes the screen and opens the awaiting-rating screen
        // for 202.
        backend.order(202).status = Backend.PAID;
        Screens.idleFor(5000);
        Screens.until(awaiting::isFinishing);
        Activity rating = Screens.next(awaiting);
        assertEquals(OrderNoCommentActivity.class, rating.getClass());
        assertEquals("202", rating.getIntent().getStringExtra("orderid"));
    }

    @Test
    public void awaitingPaymentRoutesByTheStatusNumber() {
        // Parallel arrays: status i must route to screens[i]. Only index 0, the cancelled screen,
        // reads its id under "orderId".
        int[] statuses = {Backend.CANCELLED, Backend.REFUSED, Backend.WORKER_PAYS};
        Class<?>[] screens = {OrderCancleActivity.class, OrderRefusePaymetActivity.class, OrderReplacePaymentActivity.class};
        for (int i = 0; i < statuses.length; i++) {
            backend.order(202).status = statuses[i];
            // A new awaiting screen per status, because each pass finishes the previous one.
            Activity awaiting = screen(OrderNoPayentActivity.class, "orderid", "type", "202");
            Screens.until(awaiting::isFinishing);
            Intent next = Screens.started(awaiting);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("202", next.getStringExtra(i == 0 ? "orderId" : "orderid"));
        }
    }

    @Test
    public void thePhoneFieldWaitsForTheOrderAndKeepsItThroughAFailedPoll() {
        // The awaiting screen loads order 202 while orderdetail still works.
        Activity awaiting = screen(OrderNoPayentActivity.class, "orderid", "type", "202");
        Screens.until(() -> Screens.texts(awaiting).contains("马桶水箱一直进水"));
        // From here every orderdetail call fails with HTTP 500, so the in-progress screen for 201
        // never gets its order. The test waits for two failed calls.
        backend.breakCall("orderdetail", 500);
        Activity inProgress = screen(OrderSingleContent.class, "orderid", "type", "201");
        Screens.idleFor(5000);
        Screens.until(() -> backend.log().stream().filter(line -> line.startsWith("orderdetail -> HTTP")).count() == 2);
        Screens.settle();
        inProgress.findViewById(R.id.tv_order_single_phone).performClick();
        // With no order loaded, the phone tap shows no dialog. The awaiting screen still offers
        // the number from its earlier successful load.
        assertNull(ShadowDialog.getLatestDialog());
        awaiting.findViewById(R.id.tv_order_no_payment_phone).performClick();
        assertEquals("13900006666", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_phone_number)).getText().toString());
    }

    @Test
    public void refusedCancelledAndRatedOrdersShowWhatTheCustomerSaid() {
        Activity refused = screen(OrderRefusePaymetActivity.class, "orderid", "type", "203");
        // The refusal text and the reasons are joined by a newline, and the reasons by ", ".
        Screens.until(() -> Screens.texts(refused).contains("维修后噪音依旧，价格也比说好的高\n问题未解决, 价格不符"));
        // The cancelled screen takes its extras as orderId and orderType, not orderid and type.
        Activity cancelled = screen(OrderCancleActivity.class, "orderId", "orderType", "204");
        Screens.until(() -> Screens.texts(cancelled).contains("自己把电闸合上了，不需要上门了\n问题已解决"));

        Activity rated = screen(EvaluateOrderActivity.class, "orderid", "type", "206");
        Screens.until(() -> Screens.texts(rated).contains("评价文字： 师傅很专业，半小时就修好了\n标签： 准时上门, 技术好"));
        // Order 206 shows 4.5 stars.
        assertEquals(4.5f, ((RatingBar) rated.findViewById(R.id.rb_evaluate_order_stars)).getRating(), 0.01f);
        rated.findViewById(R.id.iv_evaluate_order_share).performClick();
        // The started intent wraps an ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent share = Screens.started(rated).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }

    @Test
    public void awaitingRatingAsksEveryFiveSecondsAndMovesOnOnceRated() {
        // Tab 1, row 0 is order 205, recognised by its amount text.
        Activity awaiting = fromOrdersTab(1, 0, "金额： 120.00");
        assertEquals(OrderNoCommentActivity.class, awaiting.getClass());
        // Once RATED is stored, the next five-second poll opens the rated screen for 205.
        backend.order(205).status = Backend.RATED;
        Screens.idleFor(5000);
        Screens.until(awaiting::isFinishing);
        Activity rated = Screens.next(awaiting);
        assertEquals(EvaluateOrderActivity.class, rated.getClass());
        assertEquals("205", rated.getIntent().getStringExtra("orderid"));
    }

    /** Main, its orders tab, the list of the given tab, a tap on the row: the screen it opens, once it shows text. */
    private static Activity fromOrdersTab(int tab, int position, String text) {
        Activity main = Screens.start(MainActivity.class);
        main.findViewById(R.id.rb_main_order).performClick();
        ((TabLayout) main.findViewById(R.id.tl_order_fragment_layout)).getTabAt(tab).select();
        // Tab 0 uses the not-complete list; any other tab uses the complete list.
        RecyclerView list = (RecyclerView) main.findViewById(tab == 0 ? R.id.rv_order_notComplete_view : R.id.rv_order_complete_view);
        // Waits for the row to exist, then scrolls and idles 100 ms so a view holder is bound.
        // findViewHolderForAdapterPosition returns null for unbound rows.
        Screens.until(() -> list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        Screens.idleFor(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Activity screen = Screens.next(main);
        // Returns only once the opened screen shows the text, so callers work on loaded data.
        Screens.until(() -> Screens.texts(screen).contains(text));
        return screen;
    }

    /** The screen as the order lists and the polling screens open it. */
    private static Activity screen(Class<? extends Activity> type, String idKey, String typeKey, String orderId) {
        // The type extra is always "0", and the intent is built on the application context.
        return Screens.start(new Intent(Screens.app(), type).putExtra(idKey, orderId).putExtra(typeKey, "0"));
    }
}
