/*
 * The voice switch shows the stored ShareUtils state. Each toggle saves the new state and mirrors
 * it into a shared field for the rest of the app. Signing out overwrites the stored worker id and
 * restarts at login in a fresh task.
 */
package com.melradex.workerfix.view.actvity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;
import com.melradex.workerfix.base.WorkerFixApp;
import com.melradex.workerfix.login.LoginActivity;
import com.melradex.workerfix.utils.SharePreUtils;
import com.melradex.workerfix.utils.ShareUtils;

/**
 * Settings: the new-order sound switch (kept with ShareUtils, read by the grab pool through
 * WorkerFixApp.ButtonState) and signing out, which clears the stored worker id and opens login.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private ImageView mReturn;
    private Switch mVoice;
    private Button mExit;
    private ShareUtils shareUtils;

    @Override
    protected int setLayout() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        mReturn = (ImageView) findViewById(R.id.iv_setting_return);
        mVoice = (Switch) findViewById(R.id.sw_setting_voice);
        mExit = (Button) findViewById(R.id.bt_setting_exit);
    }

    @Override
    protected void initListener() {
        mReturn.setOnClickListener(this);
        mExit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        shareUtils = new ShareUtils(this);
        mVoice.setChecked(shareUtils.getchangeVoice());
        // The listener is attached only after setChecked, so showing the stored state does not
        // fire onCheckedChanged and write it back.
        mVoice.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        shareUtils.changeVoice(isChecked);
        // ButtonState holds 1 for on and 0 for off, keeping the in-memory value equal to the
        // stored one without rereading it.
        WorkerFixApp.ButtonState = isChecked ? 1 : 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_setting_return:
                finish();
                break;
            case R.id.bt_setting_exit:
                // Writing 0 matches the default that readers such as DetailedActivity use when no
                // id is stored.
                SharePreUtils.putValue(this, "worker_id", 0);
                Intent intent = new Intent(this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity already in the task, so pressing
                // back from login cannot return to settings or to earlier screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }
}
