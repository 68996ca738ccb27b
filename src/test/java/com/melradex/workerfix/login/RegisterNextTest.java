/*
 * Tests registration step 2 and the certificate screen, all as worker 3 (stored in @Before) except
 * the last test, which signs in again as worker 1. Skills are ticked by matching checkbox labels
 * among the grid's attached rows. Photos come from pick, through the dialog's album item and a
 * faked album result. opened waits for the server's reply before taking the next screen, and
 * results are read back from the backend's worker record.
 */
package com.melradex.workerfix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.widget.CheckBox;

import com.melradex.workerfix.R;
import com.melradex.workerfix.AgainstBackend;
import com.melradex.workerfix.Screens;
import com.melradex.workerfix.view.MainActivity;
import com.melradex.workerfix.view.actvity.PersonalContentActivity;
import com.melradex.workerfix.view.actvity.personalActivity.SkillActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import backend.Backend;

/** Registration step 2 (ID photos and skills) and the certificate screen it may lead to. */
@RunWith(RobolectricTestRunner.class)
public class RegisterNextTest extends AgainstBackend {

    /**
     * The three ID-photo views, in the order the screen asks for them: the refusal test picks
     * PHOTOS[i - 1] after refusal i.
     */
    private static final int[] PHOTOS = {R.id.iv_register_next_image1, R.id.iv_register_next_image2,
            R.id.iv_register_next_image3};

    @Before
    public void signIn() {
        Screens.signIn(3);
    }

    @Test
    @Config(qualifiers = "w320dp-h130dp")                       // the skills grid shows two of its three rows
    public void stepTwoSendsThePhotosAndSkillsAndOpensMain() throws IOException {
        // On this short screen only part of the grid is laid out, so skills are ticked in two
        // passes with a scroll between them.
        Activity next = Screens.start(RegisterNextActivity.class);
        RecyclerView grid = (RecyclerView) next.findViewById(R.id.rv_register_skill);
        // Only attached rows count here, hence > 0 rather than the 9 that stepTwo waits for at the
        // default size.
        Screens.until(() -> grid.getChildCount() > 0);
        tick(next, "水");
        grid.scrollBy(0, 10000);                                // to the last row: 水's row view is reused
        tick(next, "其他");
        for (int photo : PHOTOS) {
            pick(next, photo);
        }
        next.findViewById(R.id.bt_register_next_next).performClick();

        assertEquals(MainActivity.class, opened(next).getClass());
        Backend.Worker worker = backend.worker(3);
        // Both skill ids must arrive, in this order, so 水's tick has to outlive the reuse of its
        // row view after the scroll.
        assertEquals(Arrays.asList(1, 12), worker.skills);
        assertFalse(worker.face_id_card.isEmpty());
        assertEquals(0, worker.status);                         // under review
        // Encodes the first compressed photo with Base64.DEFAULT, so the log check below searches
        // for that exact text.
        String photo = Base64.encodeToString(Files.readAllBytes(
                new File(next.getCacheDir(), "compress_0.jpg").toPath()), Base64.DEFAULT);
        assertFalse(ShadowLog.getLogs().toString().contains(photo));   // no ID photo in the log
    }

    @Test
    public void stepTwoNeedsASkillAndAllThreePhotos() throws IOException {
        Activity next = stepTwo();
        String[] refusals = {"技能不能为空", "请添加本人手持身份证照片！", "请添加本人身份证正面照片！！",
                "请添加本人身份证反面照片！"};
        // Each pass clicks Next, expects refusal i, then supplies what that refusal asked for, so
        // the next click reaches the following check.
        for (int i = 0; i < refusals.length; i++) {
            next.findViewById(R.id.bt_register_next_next).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            if (i == 0) {
                tick(next, "水");
            } else {
                pick(next, PHOTOS[i - 1]);
            }
        }
        Screens.settle();
        // Only refusals happened on the screen, so no image upload may appear in the backend's
        // log.
        assertFalse(backend.log().toString().contains("addandroidimg"));
    }

    @Test
    public void electricSkillLeadsToTheCertificateWhoseUploadOpensMain() throws IOException {
        // Ticking 电 leads to the certificate screen instead of main.
        Activity next = stepTwo("水", "电");
        for (int photo : PHOTOS) {
            pick(next, photo);
        }
        next.findViewById(R.id.bt_register_next_next).performClick();
        Activity certificate = opened(next);
        assertEquals(RegisterConfirmActivity.class, certificate.getClass());

        pick(certificate, R.id.tv_register_confirm_image);
        certificate.findViewById(R.id.bt_register_confirm_button).performClick();
        assertEquals(MainActivity.class, opened(certificate).getClass());
        // A non-empty skill_img1 shows that the certificate photo reached the backend.
        assertFalse(backend.worker(3).skill_img1.isEmpty());
    }

    @Test
    public void certificateFromTheSkillsScreenGoesBackToTheProfile() throws IOException {
        Screens.signIn(1);                                      // skills 水, 电, 空调
        Activity skills = Screens.start(SkillActivity.class);
        RecyclerView grid = (RecyclerView) skills.findViewById(R.id.rv_person_recycler);
        // Waits for all nine skill rows, then submits worker 1's stored skills unchanged.
        Screens.until(() -> grid.getChildCount() == 9);
        skills.findViewById(R.id.bt_person_submit).performClick();
        Activity certificate = opened(skills);
        assertEquals(RegisterConfirmActivity.class, certificate.getClass());

        certificate.findViewById(R.id.bt_register_confirm_button).performClick();   // no photo: nothing sent
        assertEquals("请上传技能证书照片！", ShadowToast.getTextOfLatestToast());
        Screens.settle();
        assertFalse(backend.log().toString().contains("addandroidskillsimg"));
        pick(certificate, R.id.tv_register_confirm_image);
        certificate.findViewById(R.id.bt_register_confirm_button).performClick();
        // Opened from the skills screen, the certificate returns to the profile rather than to
        // main.
        assertEquals(PersonalContentActivity.class, opened(certificate).getClass());
        assertFalse(backend.worker(1).skill_img1.isEmpty());
    }

    /** Step 2 as the worker reaches it, with its skills grid loaded and the given skills ticked. */
    private Activity stepTwo(String... skills) {
        Activity next = Screens.start(RegisterNextActivity.class);
        RecyclerView grid = (RecyclerView) next.findViewById(R.id.rv_register_skill);
        // At the default screen size all nine rows are attached, so tick can find any label.
        Screens.until(() -> grid.getChildCount() == 9);
        for (String skill : skills) {
            tick(next, skill);
        }
        return next;
    }

    private static void tick(Activity next, String skill) {
        RecyclerView grid = (RecyclerView) next.findViewById(R.id.rv_register_skill);
        // Only attached child views are searched. A label scrolled out of view is not ticked, and
        // every attached row whose text matches is ticked.
        for (int i = 0; i < grid.getChildCount(); i++) {
            CheckBox box = (CheckBox) grid.getChildAt(i).findViewById(R.id.cb_skill_check);
            if (box.getText().toString().equals(skill)) {
                box.setChecked(true);
            }
        }
    }

    /** Picks a picture file from the album through the AvatarStudio dialog. */
    private static void pick(Activity activity, int image) throws IOException {
        activity.findViewById(image).performClick();
        // Item 1, the dialog's second option, takes the album route, which starts the GET_CONTENT
        // intent checked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = Screens.started(activity);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        File file = new File(activity.getCacheDir(), "photo.png");
        // Writes a 40 x 30 red PNG into the cache, then hands its file Uri to the activity as the
        // album's RESULT_OK data.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The screen the activity opens once the server's replies have come back. */
    private static Activity opened(Activity from) {
        // peekNextStartedActivity leaves the intent in place so that Screens.next can start it
        // afterwards.
        Screens.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Screens.next(from);
    }
}
