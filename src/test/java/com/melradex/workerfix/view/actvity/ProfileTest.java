/*
 * Covers the worker's profile screens against the backend with worker 1 signed in: the shown
 * details, a new avatar from a picked image, the address dialog, a phone change confirmed by a
 * texted code, and the skill grid. Each change is checked both on screen and in the backend's
 * record of worker 1. saveSkills flips the chosen boxes, submits, and returns whichever screen
 * follows, which depends on the chosen skills.
 */
package com.melradex.workerfix.view.actvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melradex.workerfix.R;
import com.melradex.workerfix.AgainstBackend;
import com.melradex.workerfix.Screens;
import com.melradex.workerfix.base.WorkerFixApp;
import com.melradex.workerfix.login.RegisterConfirmActivity;
import com.melradex.workerfix.login.RegisterNextActivity;
import com.melradex.workerfix.view.actvity.personalActivity.AddressActivity;
import com.melradex.workerfix.view.actvity.personalActivity.PhoneModifyActivity;
import com.melradex.workerfix.view.actvity.personalActivity.SkillActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AgainstBackend {

    @Before
    public void signIn() {
        Screens.signIn(1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheDetailsAndChangesAvatarAndAddress() throws Exception {
        Activity profile = Screens.start(PersonalContentActivity.class);
        // A non-empty name shows that the details have loaded; phone, skills and address are then
        // read together.
        Screens.until(() -> text(profile, R.id.tv_personal_name).length() > 0);
        assertEquals("13800000001 水, 电, 空调 北京市朝阳区建国路88号", text(profile, R.id.tv_personal_phone) + " "
                + text(profile, R.id.tv_personal_skill) + " " + text(profile, R.id.tv_personal_address));

        // A 40x40 JPEG written to the cache directory serves as the picked image.
        File photo = new File(profile.getCacheDir(), "avatar.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        profile.findViewById(R.id.wo_change_ico).performClick();
        // Item 1 of the avatar dialog's list starts a picker. Its result is fed back by hand to
        // the intent the profile started, with the file's Uri as the data.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(profile).receiveResult(Screens.started(profile), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Screens.until(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The uploaded avatar's stored name starts with face- followed by the worker id.
        assertTrue(backend.worker(1).face.startsWith("face-1-"));

        // The address is edited in a dialog. The new text must appear on the profile and be saved
        // as the worker's position.
        profile.findViewById(R.id.ll_personal_address).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_address_address)).setText("北京市朝阳区光华路1号");
        dialog.findViewById(R.id.bt_dialog_address_confirm).performClick();
        Screens.until(() -> "北京市朝阳区光华路1号".equals(text(profile, R.id.tv_personal_address)));
        assertEquals("北京市朝阳区光华路1号", backend.worker(1).position);
    }

    @Test
    public void phoneChangeSendsACodeToTheNewNumber() {
        Activity phone = Screens.start(PhoneModifyActivity.class);
        ((EditText) phone.findViewById(R.id.et_modify_number)).setText("13800000009");
        phone.findViewById(R.id.bt_modify_button).performClick();
        // The code sent to the new number is read from the backend and typed in, and only then
        // does confirming change the stored phone.
        Screens.until(() -> Screens.textedCode(backend, "13800000009") != null);
        ((EditText) phone.findViewById(R.id.et_modify_code)).setText(Screens.textedCode(backend, "13800000009"));
        phone.findViewById(R.id.bt_modify_comfirm).performClick();
        Screens.until(() -> "手机号修改成功！！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13800000009", backend.worker(1).phone_num);
    }

    /**
     * A box is flipped when its label is listed: != on two booleans acts as exclusive or, so a
     * checked 电 in toggled becomes unchecked and an unlisted box keeps its state. All nine boxes
     * must be shown before the loop, because it visits only laid-out children.
     */
    private Activity saveSkills(String... toggled) {
        Activity skills = Screens.start(SkillActivity.class);
        RecyclerView grid = skills.findViewById(R.id.rv_person_recycler);
        Screens.until(() -> grid.getChildCount() == 9);
        for (int i = 0; i < grid.getChildCount(); i++) {
            CheckBox box = grid.getChildAt(i).findViewById(R.id.cb_skill_check);
            box.setChecked(box.isChecked() != Arrays.asList(toggled).contains(box.getText().toString()));
        }
        skills.findViewById(R.id.bt_person_submit).performClick();
        Screens.until(skills::isFinishing);
        // Returns the activity started after the skill screen finishes.
        return Screens.next(skills);
    }

    @Test
    public void skillsAreSavedAndTheElectricSkillAsksForTheCertificate() {
        // Dropping 电 and adding 暖气 gives 1, 3, 5 and returns to the profile. Adding 电 back gives
        // 1, 2, 3, 5 and leads to RegisterConfirmActivity instead, with ACTIVITYJUMP set to 2. The
        // lists imply that 电 is skill 2 and 暖气 is skill 3.
        assertEquals(PersonalContentActivity.class, saveSkills("电", "暖气").getClass());
        assertEquals(Arrays.asList(1, 3, 5), backend.worker(1).skills);
        assertEquals(RegisterConfirmActivity.class, saveSkills("电").getClass());
        assertEquals(Arrays.asList(1, 2, 3, 5), backend.worker(1).skills);
        assertEquals(2, WorkerFixApp.ACTIVITYJUMP);
    }

    private static CheckBox box(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition finds only positions that are currently laid out, so a
        // position must be in view before its box is read.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_skill_check);
    }

    @Test
    @Config(qualifiers = "w320dp-h170dp")                    // a small window: the grid shows a row at a time
    public void skillsKeepTheirBoxesWhenTheGridScrolls() {
        Activity skills = Screens.start(SkillActivity.class);
        RecyclerView grid = skills.findViewById(R.id.rv_person_recycler);
        Screens.until(() -> grid.getChildCount() > 0);
        box(grid, 2).setChecked(true);                            // 暖气
        // Scrolling to the end reuses views. The last row's boxes must stay unchecked, and the
        // submit must still include 暖气, so a box's checked state follows its position, not its
        // recycled view.
        grid.scrollBy(0, 1000);
        Screens.idleFor(100);
        for (int i = 6; i < 9; i++) {
            assertFalse(box(grid, i).isChecked());
        }
        skills.findViewById(R.id.bt_person_submit).performClick();
        Screens.until(skills::isFinishing);
        assertEquals(Arrays.asList(1, 2, 3, 5), backend.worker(1).skills);
    }

    @Test
    public void theEntriesOpenTheirScreensAndTheAddressScreenReturnsToTheProfile() {
        Activity profile = Screens.start(PersonalContentActivity.class);
        int[] entries = {R.id.ll_personal_phone, R.id.ll_personal_skill, R.id.ll_personal_perfect_info};
        Class<?>[] screens = {PhoneModifyActivity.class, SkillActivity.class, RegisterNextActivity.class};
        // The entries are clicked in order, and each must start its own screen. The details entry
        // sets info_to to 1, where the same screen reached from main sets 2.
        for (int i = 0; i < entries.length; i++) {
            profile.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), Screens.started(profile).getComponent().getClassName());
        }
        assertEquals(1, WorkerFixApp.info_to);

        Activity address = Screens.start(AddressActivity.class);
        // The address screen's return both finishes it and starts the profile, which Screens.next
        // picks up.
        address.findViewById(R.id.iv_addresss_return).performClick();
        assertTrue(address.isFinishing());
        assertEquals(PersonalContentActivity.class, Screens.next(address).getClass());
    }
}
