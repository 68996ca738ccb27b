/*
 * Tests the registration form: a full registration from login through the worker-type choice, the
 * field checks with the agreement box, and the dialog for an already registered phone. FIELDS
 * orders the form's edit texts so fill can set the first few by position, and the refusal loop can
 * pair each field with its message. The first test sets a GPS fix before any screen starts. It
 * then reads the new worker 4 back from the backend to check the phone, type and coordinates.
 */
package com.melradex.workerfix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melradex.workerfix.R;
import com.melradex.workerfix.AgainstBackend;
import com.melradex.workerfix.Screens;
import com.melradex.workerfix.utils.SharePreUtils;
import com.melradex.workerfix.view.actvity.LawActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AgainstBackend {

    /** The form's fields, in the order the screen checks them. */
    private static final int[] FIELDS = {R.id.et_register_name, R.id.et_register_phone,
            R.id.et_register_validate, R.id.et_register_IDNum};

    @Test
    public void registerFromLoginStoresTheWorkerAndOpensStepTwo() {
        // Sets a last-known GPS fix at 39.9, 116.4 before the screens start; the stored worker's
        // longitude and latitude strings are compared against it below.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Activity login = Screens.start(LoginActivity.class);
        login.findViewById(R.id.tv_login_register).performClick();
        Activity register = Screens.next(login);
        // Sets only the first two fields, name and phone, which is enough to request a code with
        // bt_register_button.
        fill(register, "赵师傅", "13900000009");
        register.findViewById(R.id.bt_register_button).performClick();
        Screens.until(() -> Screens.textedCode(backend, "13900000009") != null);
        fill(register, "赵师傅", "13900000009", Screens.textedCode(backend, "13900000009"), "110105199203040011");
        register.findViewById(R.id.bt_register_next).performClick();

        Activity select = Screens.next(register);
        select.findViewById(R.id.iv_worker_selecter_home).performClick();
        Screens.until(() -> select.isFinishing());

        // The new worker's id must be 4, both in the device's stored worker_id and in the backend
        // record read next.
        assertEquals(4, SharePreUtils.getValue(select, "worker_id", 0));
        assertEquals(RegisterNextActivity.class, Screens.next(select).getClass());
        Backend.Worker worker = backend.worker(4);
        assertEquals("13900000009", worker.phone_num);
        assertEquals(2, worker.type);
        assertEquals("116.4", worker.longitude);
        assertEquals("39.9", worker.latitude);
        assertFalse(ShadowLog.getLogs().toString().contains("110105199203040011"));   // no ID number in the log
    }

    @Test
    public void nextNeedsEveryFieldAndTheTickedAgreement() {
        Activity register = Screens.start(RegisterActivity.class);
        View next = register.findViewById(R.id.bt_register_next);
        String[] refusals = {"姓名不能为空", "手机号不能为空", "验证码不能为空", "身份证号不能为空"};
        String[] values = {"赵师傅", "13900000009", "1234", "110105199203040011"};
        // Each click refuses on the first empty field and the loop then fills that field, so
        // refusal i checks field i in FIELDS order.
        for (int i = 0; i < FIELDS.length; i++) {
            next.performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            ((EditText) register.findViewById(FIELDS[i])).setText(values[i]);
        }
        // No screen has started, since the last click came before the ID number was filled.
        assertNull(Screens.started(register));

        View agreement = register.findViewById(R.id.cb_register_check);
        agreement.performClick();                               // untick: Next no longer answers
        tap(next);
        assertNull(Screens.started(register));
        agreement.performClick();
        tap(next);
        // With the agreement ticked again, the tap reaches Next and opens the worker-type screen.
        assertEquals(WorkerSelectActivity.class, Screens.next(register).getClass());

        register.findViewById(R.id.tv_register_law).performClick();
        assertEquals(LawActivity.class, Screens.next(register).getClass());
    }

    @Test
    public void aRegisteredPhoneShowsTheDialogThatLeadsToLogin() {
        Activity register = Screens.start(RegisterActivity.class);
        // 13800000001 is already registered as worker 1, which is why the registered-phone dialog
        // appears.
        fill(register, "张建国", "13800000001", "1234", "110105198003150018");
        register.findViewById(R.id.bt_register_next).performClick();
        Activity select = Screens.next(register);
        select.findViewById(R.id.iv_worker_selecter_propert).performClick();
        // The dialog appears only after the server answers, so the test waits for it.
        Screens.until(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("13800000001", ((TextView) dialog.findViewById(R.id.tv_dialog_pn_number)).getText().toString());
        dialog.findViewById(R.id.tv_dialog_pn_login).performClick();
        assertEquals(LoginActivity.class, Screens.next(select).getClass());
    }

    private static void fill(Activity register, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((EditText) register.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    /** A finger's tap: unlike performClick, it does nothing on a view that is not clickable. */
    private static void tap(View view) {
        // A down and an up at the same instant, at point (1, 1) inside the view, make a tap.
        // Idling the main looper then runs the click that ACTION_UP posts.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
