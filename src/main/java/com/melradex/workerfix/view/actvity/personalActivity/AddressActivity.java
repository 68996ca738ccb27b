/*
 * Shows a screen for editing the address: onCreate inflates the layout, looks up the views, then
 * registers the activity as their click listener. A click on the return image opens the personal
 * content screen with a slide from the left and closes this one.
 */
package com.melradex.workerfix.view.actvity.personalActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.melradex.workerfix.R;
import com.melradex.workerfix.view.actvity.PersonalContentActivity;

//个人界面修改地址
public class AddressActivity extends AppCompatActivity implements View.OnClickListener {

    private Button mButton;
    private EditText mModify;
    private ImageView mReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        // initView has to run first, since initListener sets listeners on the fields it fills; in
        // the other order those fields are still null.
        initView();
        initListener();
    }

    //添加监听事件
    private void initListener() {
        mReturn.setOnClickListener(this);
        mButton.setOnClickListener(this);
    }

    //绑定控件
    private void initView() {
        //返回按钮
        mReturn = (ImageView) findViewById(R.id.iv_addresss_return);
        //文本输入框
        mModify = (EditText) findViewById(R.id.et_address_modify);
        //修改按钮
        mButton = (Button) findViewById(R.id.bt_address_button);
    }

    //控件的点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_addresss_return:
                Intent intent = new Intent(this, PersonalContentActivity.class);
                startActivity(intent);
                // Called right after startActivity so this slide replaces the default animation
                // for that switch.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                finish();//销毁活动
                break;
        }
    }
}
