/*
 * Robolectric tests of the settings screen, run as signed-in worker 1 against the test backend.
 * One test presses the exit button and checks three things: the stored worker id reads 0, the
 * screen finishes, and login opens, both from settings and on a later app launch. The other test
 * toggles the order sound switch off and then on again. It checks the static ButtonState field and
 * the ShareUtils voice flag, and checks that a newly opened settings screen shows the saved state.
 */
package com.melradex.workerfix.view.actvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Switch;

import com.melradex.workerfix.R;
import com.melradex.workerfix.AgainstBackend;
import com.melradex.workerfix.Screens;
import com.melradex.workerfix.base.WorkerFixApp;
import com.melradex.workerfix.login.LoginActivity;
import com.melradex.workerfix.utils.SharePreUtils;
import com.melradex.workerfix.utils.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AgainstBackend {

    @Before
    public void signIn() {
        // Runs before each test, so every screen starts with worker 1 signed in.
        Screens.signIn(1);
    }

    @Test
    public void signingOutClearsTheWorkerAndOpensLogin() {
        Activity settings = Screens.start(SettingActivity.class);
        settings.findViewById(R.id.bt_setting_exit).performClick();
        // 0 is both the default passed to getValue and the expected value, so this holds whether
        // the key was removed or set to 0.
        assertEquals(0, SharePreUtils.getValue(settings, "worker_id", 0));
        assertTrue(settings.isFinishing());
        assertEquals(LoginActivity.class, Screens.next(settings).getClass());

        // A fresh launch, idled 2000 ms, must also route to login, so the cleared id outlasts the
        // settings screen.
        Activity splash = Screens.launch();
        Screens.idleFor(2000);
        assertEquals(LoginActivity.class, Screens.next(splash).getClass());
    }

    @Test
    public void theOrderSoundSwitchIsKept() {
        Activity settings = Screens.start(SettingActivity.class);
        Switch sound = settings.findViewById(R.id.sw_setting_voice);
        assertTrue(sound.isChecked());
        sound.performClick();
        assertEquals(0, WorkerFixApp.ButtonState);
        assertFalse(new ShareUtils(settings).getchangeVoice());

        // A second settings screen reads the saved state, so it starts unchecked. One more click
        // must set ButtonState to 1 and the flag back to true.
        Switch again = Screens.start(SettingActivity.class).findViewById(R.id.sw_setting_voice);
        assertFalse(again.isChecked());
        again.performClick();
        assertEquals(1, WorkerFixApp.ButtonState);
        assertTrue(new ShareUtils(settings).getchangeVoice());
    }
}
