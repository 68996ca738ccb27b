/*
 * Exercises the income screens against the backend: the totals, withdrawals, the bank card form
 * and the camera that photographs the card. Worker 1 is signed in before each test, and card()
 * gives that worker a stored card when a test needs one. Two Camera shadows replace the device
 * camera: JpegCamera hands a real JPEG to the picture callback, and BusyCamera makes opening fail.
 * The helpers start a screen, wait for a text or a started activity, and then move on through
 * Screens.next.
 */
package com.melradex.workerfix.view.actvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melradex.workerfix.R;
import com.melradex.workerfix.AgainstBackend;
import com.melradex.workerfix.Screens;
import com.melradex.workerfix.my.activity.BankCardActivity;
import com.melradex.workerfix.view.actvity.incomeActivity.WithdrawalsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class IncomeTest extends AgainstBackend {

    /** Robolectric's camera, with a JPEG for a shot (its own shots are empty). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A blank 64x48 bitmap compressed at quality 90 gives non-empty JPEG bytes. The
            // shutter and raw callbacks are never called, and null is passed as the Camera.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /** A camera that another app holds: opening it fails. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Before
    public void signIn() {
        Screens.signIn(1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Activity income() {
        Activity income = Screens.start(MyIncomeActivity.class);
        // A total ending in ".00" shows that the figures have arrived, so no text is read before
        // the load completes.
        Screens.until(() -> text(income, R.id.tv_income_total).endsWith(".00"));
        return income;
    }

    /**
     * Clicks the button and waits until the activity has asked to start another, then returns that
     * next activity from Screens.next.
     */
    private static Activity opened(Activity from, int button) {
        from.findViewById(button).performClick();
        Screens.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Screens.next(from);
    }

    /**
     * The last four digits, 4567, are what the withdrawal screen shows as the card's tail.
     * bank_title "3" is the value the 建设 choice stores in the bank card test.
     */
    private void card() {
        Backend.Card card = new Backend.Card();
        card.bank_num = "6217000010001234567";
        card.bank_title = "3";
        backend.worker(1).card = card;
    }

    @Test
    public void incomeShowsTheTotalsAndAWithdrawalReachesTheDetails() {
        card();
        Activity income = income();
        // 680 earned and 0 withdrawn leave 680 not yet transferred.
        assertEquals("680.00 0.00 680.00", text(income, R.id.tv_income_total) + " "
                + text(income, R.id.tv_income_withdrawals) + " " + text(income, R.id.tv_income_nonTransfer));

        Activity withdraw = opened(income, R.id.bt_income_withdrawals);
        Screens.until(() -> "尾号：4567".equals(text(withdraw, R.id.tv_bank_number)));
        ((EditText) withdraw.findViewById(R.id.tv_withdrawals_many)).setText("300");
        // Withdrawing 300 of 680 must leave 380 not transferred once the confirmation dialog leads
        // back to the income screen.
        withdraw.findViewById(R.id.bt_withdrawals_butotn).performClick();
        Screens.until(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog).performClick();

        Activity after = Screens.next(withdraw);
        Screens.until(() -> "380.00".equals(text(after, R.id.tv_income_nonTransfer)));
        // The details list then holds one row, which is the 300 withdrawal.
        RecyclerView list = opened(after, R.id.tv_income_detailed).findViewById(R.id.rv_detailed_list);
        Screens.until(() -> list.getChildCount() == 1);
        assertEquals("300.00", ((TextView) list.getChildAt(0).findViewById(R.id.tv_item_detailed_price)).getText().toString());
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void aBankCardIsAddedWithItsPhotoAndShownByItsLastFourDigits() {
        // This worker has no card yet, so the income screen's bank card button opens the empty
        // form.
        Activity form = opened(income(), R.id.bt_income_bankCard);
        assertEquals(BankCardActivity.class, form.getClass());
        form.findViewById(R.id.tv_bank_card_name).performClick();
        // Picking 建设 here must end up stored as bank_title "3". That is already asserted once the
        // camera opens, so sending the form stores the card before the photo.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_jianshe).performClick();
        ((EditText) form.findViewById(R.id.bank_card_number)).setText("6217000010009876");
        ((EditText) form.findViewById(R.id.et_bank_name)).setText("建设银行朝阳支行");
        Activity camera = opened(form, R.id.bt_bank_button);
        assertEquals("3", backend.worker(1).card.bank_title);

        shoot(camera);
        // Accepting the shot and confirming the dialog uploads the image. The camera screen
        // finishes after the upload, and the stored name starts with bank- followed by the worker
        // id.
        camera.findViewById(R.id.iv_camera_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_image_confirm).performClick();
        Screens.until(camera::isFinishing);
        assertTrue(backend.worker(1).card.bank_image.startsWith("bank-1-"));

        // The card screen shows only the last four digits (9876 of 6217000010009876), the full
        // bank name and the matching logo resource.
        Activity shown = Screens.next(camera);
        Screens.until(() -> "9876".equals(text(shown, R.id.tv_bank_content_number)));
        assertEquals("中国建设银行", text(shown, R.id.tv_bank_content_name));
        ImageView logo = shown.findViewById(R.id.iv_bank_content_logo);
        assertEquals(R.mipmap.jianhang_icon, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    /** The camera's surface comes up (opening the camera), then the shutter is pressed. */
    private static ShadowSurfaceView.FakeSurfaceHolder shoot(Activity camera) {
        // The fake holder's callbacks are told by hand that the surface exists, and a 176x155 size
        // change is then emitted, so the activity's surface callbacks run as they would on a
        // device.
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) camera.findViewById(R.id.sv_camera_surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 176, 155);
        camera.findViewById(R.id.iv_camera_photo).performClick();
        // The holder is returned so that a test can destroy the surface itself, as the retake
        // does.
        return holder;
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void aRetakenShotWhoseUploadFailsSaysSo() {
        Activity camera = Screens.start(CameraActivity.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shoot(camera);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {   // the shot hides the surface
            callback.surfaceDestroyed(holder);
        }
        // After the reset, a second shoot recreates the surface. The upload call is broken only
        // after this shot, so the failure comes from the upload alone.
        camera.findViewById(R.id.iv_camera_reset).performClick();
        shoot(camera);
        backend.breakCall("addbankimg", 500);
        camera.findViewById(R.id.iv_camera_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_image_confirm).performClick();
        // A failed upload must keep the camera screen open and show the server-error toast.
        Screens.until(() -> "服务器异常，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(camera.isFinishing());
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aCameraInUseTakesNoShot() {
        Activity camera = Screens.start(CameraActivity.class);
        // With open() throwing, the shutter press yields no picture, so OK reports that no shot
        // was taken.
        shoot(camera);
        camera.findViewById(R.id.iv_camera_ok).performClick();
        assertEquals("未进行拍照", ShadowToast.getTextOfLatestToast());
    }

    private static void refused(Activity screen, int button, String message) {
        screen.findViewById(button).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withdrawalsAreRefusedWhenEmptyNotHundredsWithoutACardOrAboveTheBalance() {
        Activity noCard = Screens.start(WithdrawalsActivity.class);
        EditText amount = noCard.findViewById(R.id.tv_withdrawals_many);
        // Waiting for the first toast lets the screen's startup replies arrive, so the toasts read
        // below come from the clicks.
        Screens.until(() -> ShadowToast.getTextOfLatestToast() != null);
        refused(noCard, R.id.bt_withdrawals_butotn, "您还未填写金额");
        // 10000000000 is larger than Integer.MAX_VALUE (2147483647); it gets the malformed-amount
        // message, not the multiple-of-100 one.
        amount.setText("10000000000");
        refused(noCard, R.id.bt_withdrawals_butotn, "请输入正确的金额");
        amount.setText("250");
        refused(noCard, R.id.bt_withdrawals_butotn, "请输入金额必须是100的倍数");
        // 0 gets the same message as 250.
        amount.setText("0");
        refused(noCard, R.id.bt_withdrawals_butotn, "请输入金额必须是100的倍数");
        amount.setText("300");
        // A valid 300 passes the amount checks and is refused only for the missing card.
        refused(noCard, R.id.bt_withdrawals_butotn, "您还没有添加银行卡");

        // With a card stored and the income screen opened first, 700 exceeds the 680 balance, and
        // no withdrawal may reach the backend.
        card();
        income();
        Activity withCard = Screens.start(WithdrawalsActivity.class);
        Screens.until(() -> text(withCard, R.id.tv_bank_number).length() > 0);
        ((EditText) withCard.findViewById(R.id.tv_withdrawals_many)).setText("700");
        refused(withCard, R.id.bt_withdrawals_butotn, "您提现的金额多于你的资金");
        Screens.settle();
        assertTrue(backend.worker(1).withdrawals.isEmpty());
    }

    @Test
    public void theBankFormWantsEveryField() {
        // Each refusal names the first unmet field: all empty, then bank not chosen, then number,
        // then branch name. Only a full form gets to the card number check, and "1234" still
        // leaves no card stored.
        Activity form = Screens.start(BankCardActivity.class);
        EditText number = form.findViewById(R.id.bank_card_number);
        refused(form, R.id.bt_bank_button, "请填写信息");
        number.setText("6217000010001234567");
        refused(form, R.id.bt_bank_button, "请选择银行名称");
        form.findViewById(R.id.tv_bank_card_name).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_youzheng).performClick();
        // Clearing the number after the bank is chosen shows that the number is checked after the
        // bank.
        number.setText("");
        refused(form, R.id.bt_bank_button, "请填写卡号");
        number.setText("1234");
        refused(form, R.id.bt_bank_button, "请填写开户银行名称");

        ((EditText) form.findViewById(R.id.et_bank_name)).setText("邮政储蓄银行");
        form.findViewById(R.id.bt_bank_button).performClick();
        Screens.until(() -> "请输入正确的银行卡号".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(backend.worker(1).card);
    }
}
