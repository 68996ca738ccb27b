/*
 * Base screen that fixes the startup order for subclasses: onCreate sets the content view from the
 * layout id returned by setLayout, then calls initView, initListener and initData in that
 * sequence, so every hook runs against an already inflated layout.
 */
package com.melradex.workerfix.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;


public abstract class BaseActivity extends AppCompatActivity {

    public long mExitTime;
    private Toast toast = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setLayout());

        initView();
        initListener();
        initData();
    }

    private void SetToast() {
        if (toast != null) {
            toast.setText("");
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    protected abstract int setLayout();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

}
