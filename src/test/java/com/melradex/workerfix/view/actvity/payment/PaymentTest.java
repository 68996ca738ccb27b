/*
 * Tests paying for an order on the customer's behalf. From the orders tab the worker opens order
 * 207, presses its pay button, and tries WeChat and then Alipay on the payment screen. Each
 * attempt is matched in the backend's request log with amount 80.00. The screen must stay open and
 * start nothing, and the order must stay at WORKER_PAYS, including when the wxpay call fails with
 * HTTP 500.
 */
package com.melradex.workerfix.view.actvity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.melradex.workerfix.R;
import com.melradex.workerfix.AgainstBackend;
import com.melradex.workerfix.Screens;
import com.melradex.workerfix.view.MainActivity;
import com.melradex.workerfix.view.actvity.orederState.OrderReplacePaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends AgainstBackend {

    @Before
    public void signIn() {
        Screens.signIn(1);
    }

    @Test
    public void payingForTheCustomerThroughWeChatOrAlipayStaysUnpaidHere() {
        Activity payment = paymentOf207();
        payment.findViewById(R.id.ll_paymet_weicha).performClick();
        // The WeChat tap logs a wxpay request for 80.00, and settle then lets any reply run before
        // checking that the screen stayed open.
        Screens.until(() -> backend.log().stream().anyMatch(line -> line.startsWith("wxpay order 207 amount 80.00")));
        Screens.settle();
        assertFalse(payment.isFinishing());

        payment.findViewById(R.id.ll_paymet_zhifubao).performClick();
        // The Alipay tap logs a pay request for 80.00 and ends in the failure toast, starting no
        // activity.
        Screens.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.log().stream().anyMatch(line -> line.startsWith("pay order 207 amount 80.00")));
        assertNull(Screens.started(payment));
        assertFalse(payment.isFinishing());
        assertEquals(Backend.WORKER_PAYS, backend.order(207).status);

        // From here wxpay returns HTTP 500, to check that a failed request also leaves the screen
        // open.
        backend.breakCall("wxpay", 500);
        payment.findViewById(R.id.ll_paymet_weicha).performClick();
        Screens.until(() -> backend.log().stream().anyMatch(line -> line.startsWith("wxpay -> HTTP 500")));
        Screens.settle();
        assertFalse(payment.isFinishing());
    }

    /** Main, the orders tab, the row of order 207 (to pay on the customer's behalf), its pay button. */
    private Activity paymentOf207() {
        Activity main = Screens.start(MainActivity.class);
        main.findViewById(R.id.rb_main_order).performClick();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_order_notComplete_view);
        // The not-complete list holds four rows, and row 1 is order 207.
        Screens.until(() -> list.getAdapter().getItemCount() == 4);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity order = Screens.next(main);
        assertEquals(OrderReplacePaymentActivity.class, order.getClass());
        // Waits for the amount to show, so the button acts on a loaded order.
        Screens.until(() -> Screens.texts(order).contains("80.00"));
        order.findViewById(R.id.bt_order_replace_button).performClick();
        Activity payment = Screens.next(order);
        assertEquals(PaymentAcyivity.class, payment.getClass());
        // The payment screen reads the id under "order_id", not "orderid".
        assertEquals("207", payment.getIntent().getStringExtra("order_id"));
        return payment;
    }
}
