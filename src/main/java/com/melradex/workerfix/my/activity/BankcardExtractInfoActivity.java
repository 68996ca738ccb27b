/*
 * Shows a bank card withdrawal info page whose only action is a return icon that closes the
 * activity. initListener uses mReturn from initView, so the base class must call initView first.
 */
package com.melradex.workerfix.my.activity;

import android.view.View;
import android.widget.ImageView;

import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;

public class BankcardExtractInfoActivity extends BaseActivity {

    private ImageView mReturn;

    @Override
    protected int setLayout() {
        return R.layout.activity_bankcard_extract_info;
    }

    @Override
    protected void initView() {
        mReturn = (ImageView) findViewById(R.id.iv_extract_return);
    }

    @Override
    protected void initListener() {
        mReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    protected void initData() {
    }
}
