/*
 * Drives the main screen under Robolectric against a local backend started through Screens,
 * checking which dialogs its startup calls raise. Each test builds its own backend, signs in
 * worker 1 and sets that worker's status or an order's state before starting MainActivity. It then
 * waits on dialogs, toasts or the backend's call log. The @After hook stops the backend and resets
 * the WorkerFixApp statics, so the tests do not depend on their order.
 */
package com.melradex.workerfix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melradex.workerfix.R;
import com.melradex.workerfix.Screens;
import com.melradex.workerfix.base.WorkerFixApp;
import com.melradex.workerfix.login.RegisterNextActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private Backend backend;

    @After
    public void stopServer() {
        Screens.stop(backend);
        WorkerFixApp.info_to = 0;           // statics outlive the test
        WorkerFixApp.showdialog = 0;
    }

    @Test
    public void openingMainOffersTheNewVersionTheMissingDetailsAndTheOrderToPay() throws IOException {
        // the server knows a newer version (versioncode 2) than the app's (versionCode 1): a data file with it
        Path data = Files.createTempFile("backend", ".json");
        data.toFile().deleteOnExit();
        // The version code is changed from "1" to "2" by exact text match, so the stub file must
        // keep that spacing for the replacement to take effect.
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/backend.json")), StandardCharsets.UTF_8)
                .replace("\"versioncode\": \"1\"", "\"versioncode\": \"2\"").getBytes(StandardCharsets.UTF_8));
        // The property is set just around Screens.backend() and cleared in finally, so no later
        // backend sees the edited file, even if the start throws.
        System.setProperty("workerfix.data", data.toString());
        try {
            backend = Screens.backend();
        } finally {
            System.clearProperty("workerfix.data");
        }
        Screens.signIn(1);
        backend.worker(1).status = 3;
        WorkerFixApp.showdialog = 0;
        Activity main = Screens.start(MainActivity.class);
        // Three dialogs are expected: the version update, the details prompt raised by status 3,
        // and the order awaiting payment. The steps below click into each of them.
        Screens.until(() -> ShadowDialog.getShownDialogs().size() == 3);

        // Confirming the update must queue a download of the new APK; the first queued request is
        // read back from the shadow DownloadManager.
        inDialog(R.id.tv_dialog_update_confirm).performClick();
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("https://www.app.example/newworker.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        inDialog(R.id.tv_worker_perfect_button).performClick();
        assertEquals(RegisterNextActivity.class.getName(), Screens.started(main).getComponent().getClassName());
        // ProfileTest expects info_to to be 1 when the same screen is reached from the profile.
        assertEquals(2, WorkerFixApp.info_to);                  // step 2 comes back to main

        // Pending work finishes before the back presses, so the first press shows the toast and
        // leaves main open, and only the second press exits.
        Screens.settle();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Screens.assertExits(() -> main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // Only AlertDialogs are confirmed, by their positive button. Confirming the payment prompt
        // must switch main to pager item 1 with the order radio button checked.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
            }
        }
        Screens.idleFor(100);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_main_pager)).getCurrentItem());
        assertEquals(R.id.rb_main_order, ((RadioGroup) main.findViewById(R.id.rg_main_group)).getCheckedRadioButtonId());
    }

    @Test
    public void theWorkersStatusPicksTheDialogAndNothingIsOfferedWhenAllIsUpToDate() {
        backend = Screens.backend();
        Screens.signIn(1);
        backend.order(207).status = Backend.RATED;      // no order to pay, so no start's late prompt reply shows a dialog
        backend.worker(1).status = 0;
        // Status 0 and status 2 each give a status dialog with its own text, which
        // statusDialogText reads.
        assertEquals("您的信息正在审核中，请耐心等待！", statusDialogText());
        backend.worker(1).status = 2;
        assertEquals("您因上传的信息不符合，请完善信息！", statusDialogText());

        backend.worker(1).status = 1;
        ShadowDialog.reset();
        Screens.start(MainActivity.class);
        // Every start of MainActivity in this test sends a prompt call. Waiting for the third
        // reply means all three have answered before the dialog count is checked, so none can show
        // a dialog afterwards.
        Screens.until(() -> backend.log().stream().filter(l -> l.startsWith("prompt")).count() == 3);
        Screens.settle();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aFailingServerLeavesMainOpenWithItsErrorMessage() {
        backend = Screens.backend();
        Screens.signIn(1);
        // Both startup calls fail with HTTP 500; main must show the server-error toast and stay
        // open rather than finish.
        backend.breakCall("workerinfo", 500);
        backend.breakCall("prompt", 500);
        Activity main = Screens.start(MainActivity.class);
        Screens.until(() -> ShadowToast.showedToast("服务器错误，请稍后再试！"));
        Screens.until(() -> backend.log().contains("prompt -> HTTP 500"));
        Screens.settle();
        assertFalse(main.isFinishing());
    }

    private String statusDialogText() {
        // Clearing the shown dialogs first means inDialog can only find the dialog from this
        // start, not one left over from an earlier start.
        ShadowDialog.reset();
        Screens.start(MainActivity.class);
        Screens.until(() -> inDialog(R.id.tv_workerstate_text) != null);
        return ((TextView) inDialog(R.id.tv_workerstate_text)).getText().toString();
    }

    /** The view of a shown dialog, or null. */
    private static View inDialog(int viewId) {
        // Dialogs are searched in the order they were shown, so when several hold the id, the
        // earliest one wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(viewId) != null) {
                return dialog.findViewById(viewId);
            }
        }
        return null;
    }
}
