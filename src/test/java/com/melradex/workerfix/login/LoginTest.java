/*
 * Exercises the login screen against the backend that AgainstBackend provides. The cases are a
 * full login with the code the backend records as texted, the refusals for empty fields, the
 * server's refusals and error status, and the back-twice exit. Empty-field refusals show their
 * toast during the click, so logIn reads it right away. Server answers come later, so those cases
 * poll Screens.until for the expected toast instead.
 */
package com.melradex.workerfix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.melradex.workerfix.R;
import com.melradex.workerfix.AgainstBackend;
import com.melradex.workerfix.Screens;
import com.melradex.workerfix.utils.SharePreUtils;
import com.melradex.workerfix.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AgainstBackend {

    @Test
    public void loginWithTheTextedCodeStoresTheWorkerAndOpensMain() {
        Activity login = Screens.start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000001");
        login.findViewById(R.id.bt_login_verification).performClick();
        // The code exists only after the sendcode call has been answered, so the test waits for it
        // before typing it into the validate field.
        Screens.until(() -> Screens.textedCode(backend, "13800000001") != null);

        ((EditText) login.findViewById(R.id.et_login_validate)).setText(Screens.textedCode(backend, "13800000001"));
        login.findViewById(R.id.bt_login_login).performClick();
        // Waits for the screen to finish rather than asserting at once, because the login reply
        // arrives later. Only then are the stored worker_id and the started screen checked.
        Screens.until(() -> login.isFinishing());

        // This phone logs in as worker 1; the default 0 would mean nothing was stored.
        assertEquals(1, SharePreUtils.getValue(login, "worker_id", 0));
        assertEquals(MainActivity.class, Screens.next(login).getClass());
    }

    @Test
    public void emptyFieldsAreRefusedAndServerRefusalsOrErrorsShowAMessage() {
        Activity login = Screens.start(LoginActivity.class);
        Button code = (Button) login.findViewById(R.id.bt_login_verification);
        code.performClick();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        // Both fields empty gives the combined message and a missing code gives its own. A missing
        // phone gives the phone message even when a code is filled.
        assertEquals("手机和验证码不能为空", logIn(login, "", ""));
        assertEquals("验证码不能为空", logIn(login, "13800000001", ""));
        assertEquals("手机号码不能为空", logIn(login, "", "1234"));
        Screens.settle();
        assertFalse(backend.log().toString().contains("->"));   // no call reached the server

        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000001");
        code.performClick();                                    // 60 s countdown on the code button
        // While counting down, the button must read 60秒 and must not be clickable.
        Screens.until(() -> "60秒".equals(code.getText().toString()) && !code.isClickable());
        Screens.until(() -> Screens.textedCode(backend, "13800000001") != null);
        logIn(login, "13800000001", "0000");                    // codes are 1000..9999: wrong
        Screens.until(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        logIn(login, "13911112222", "1234");                    // code "3": not registered
        Screens.until(() -> "该手机号还没有注册，请先注册".equals(ShadowToast.getTextOfLatestToast()));
        backend.breakCall("sendcode", 500);                     // an error status: no body
        code.performClick();
        Screens.until(() -> "获取数据失败，请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
        // After every refusal and error, the login screen must still be open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void backTwiceExits() {
        Activity login = Screens.start(LoginActivity.class);
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // The second back press must close the app, which Screens.assertExits checks around that
        // press.
        Screens.assertExits(() -> login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    /** Fills both fields, taps log in and returns the toast shown at once. */
    private static String logIn(Activity login, String phone, String code) {
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_validate)).setText(code);
        login.findViewById(R.id.bt_login_login).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
