/*
 * Checks the feedback screen against the backend from AgainstBackend, with worker 1 signed in
 * before each test. An empty submit is refused, and a filled one is stored and closes the screen.
 */
package com.melradex.workerfix.view.actvity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.melradex.workerfix.R;
import com.melradex.workerfix.AgainstBackend;
import com.melradex.workerfix.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends AgainstBackend {

    @Before
    public void signIn() {
        Screens.signIn(1);
    }

    @Test
    public void feedbackIsSentAndTheSuccessDialogClosesTheScreen() {
        Activity feedback = Screens.start(FeedbackActivity.class);
        // Submitting with nothing typed must give the failure toast.
        feedback.findViewById(R.id.bt_feedback_comfirm).performClick();
        Screens.until(() -> "提交失败，请稍后在试！".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) feedback.findViewById(R.id.et_feedback_text)).setText("价目表希望能按地区区分");
        feedback.findViewById(R.id.bt_feedback_comfirm).performClick();
        Screens.until(() -> ShadowDialog.getLatestDialog() != null);
        // The list holds exactly one entry, so the empty submit above stored nothing.
        assertEquals(Collections.singletonList("价目表希望能按地区区分"), backend.worker(1).feedback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Closing the success dialog must both dismiss it and finish the activity.
        dialog.findViewById(R.id.tv_dialog_feedback_break).performClick();
        assertEquals(false, dialog.isShowing());
        assertEquals(true, feedback.isFinishing());
    }
}
