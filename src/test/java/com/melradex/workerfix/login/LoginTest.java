package com.melradex.workerfix.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.melradex.workerfix.R;
import com.melradex.workerfix.Screens;
import com.melradex.workerfix.utils.SharePreUtils;
import com.melradex.workerfix.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Backend backend;

    @Before
    public void startServer() {
        backend = Screens.backend();
    }

    @After
    public void stopServer() {
        backend.stop();
    }

    @Test
    public void loginWithTheTextedCodeStoresTheWorkerAndOpensMain() {
        Activity login = Screens.start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000001");
        login.findViewById(R.id.bt_login_verification).performClick();
        Screens.until(() -> Screens.textedCode(backend, "13800000001") != null);

        ((EditText) login.findViewById(R.id.et_login_validate)).setText(Screens.textedCode(backend, "13800000001"));
        login.findViewById(R.id.bt_login_login).performClick();
        Screens.until(() -> login.isFinishing());

        assertEquals(1, SharePreUtils.getValue(login, "worker_id", 0));
        assertEquals(MainActivity.class, Screens.next(login).getClass());
    }
}
