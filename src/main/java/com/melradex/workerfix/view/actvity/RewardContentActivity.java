/*
 * Shows fixed reward content from its layout. The only behavior is the back icon, which finishes
 * the screen, and initData loads nothing.
 */
package com.melradex.workerfix.view.actvity;

import android.view.View;
import android.widget.ImageView;

import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;

public class RewardContentActivity extends BaseActivity {
    private ImageView mReturn;

    @Override
    protected int setLayout() {
        return R.layout.activity_reward_content;
    }

    @Override
    protected void initView() {
        mReturn = (ImageView) findViewById(R.id.iv_reward_return);
    }

    @Override
    protected void initListener() {
        mReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }
}
