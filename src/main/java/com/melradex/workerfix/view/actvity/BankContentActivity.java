/*
 * Fetches the worker's saved bank card from the server and shows its bank logo, bank name and last
 * four card digits, with a way out or on to the card editing screen. initData starts the
 * asynchronous request, and its callback stores the response in getbankdata. On code "200",
 * setBankcard reads that field to fill the views. Any other code shows the server's message, while
 * a thrown exception or a transport failure shows a fixed error toast.
 */
package com.melradex.workerfix.view.actvity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.my.activity.BankCardActivity;
import com.melradex.workerfix.user.Getbankdata;
import com.melradex.workerfix.utils.SharePreUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @desc :银行卡信息管理页面
 */

public class BankContentActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mReturn;
    private ImageView mLogo;
    private TextView mName;
    private TextView mNum;
    private TextView mModify;
    /**
     * Holds the last response body; setBankcard reads it, so setBankcard must only run after
     * onResponse has assigned it.
     */
    private Getbankdata getbankdata;
    private Button mButton;
    private String fileUri;

    @Override
    protected int setLayout() {
        return R.layout.activity_bank_content;
    }

    @Override
    protected void initView() {
        mReturn = (ImageView) findViewById(R.id.iv_bank_content_return);
        mLogo = (ImageView) findViewById(R.id.iv_bank_content_logo);
        mName = (TextView) findViewById(R.id.tv_bank_content_name);
        mNum = (TextView) findViewById(R.id.tv_bank_content_number);
        mModify = (TextView) findViewById(R.id.tv_bank_content_modify);

    }

    @Override
    protected void initListener() {
        mReturn.setOnClickListener(this);
        mModify.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getbankinit();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_bank_content_return:
                finish();
                break;
            // Editing opens BankCardActivity and finishes this screen, so leaving the editor does
            // not land back here.
            case R.id.tv_bank_content_modify:
                startActivity(new Intent(this, BankCardActivity.class));
                finish();
                break;
        }

    }

    private void getbankinit() {
        // The worker id is read from SharePreUtils under "worker_id", with 0 passed as the
        // fallback argument.
        HttpUtil.getInterface().getbankdata(SharePreUtils.getValue(this, "worker_id", 0)).enqueue(new Callback<Getbankdata>() {
            @Override
            public void onResponse(@NonNull Call<Getbankdata> call, @NonNull Response<Getbankdata> response) {
                // A missing body or code throws inside this try, as does anything thrown from
                // setBankcard, and ends in the generic toast instead of a crash.
                try {
                    getbankdata = response.body();
                    String code = getbankdata.getCode();
                    String message = getbankdata.getMessage();
                    if (code.equals("200")) {
                        setBankcard();
                    } else {
                        Toast.makeText(BankContentActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(BankContentActivity.this, "获取数据库失败，请稍后再试1", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Getbankdata> call, @NonNull Throwable t) {
                Toast.makeText(BankContentActivity.this, "服务器获取失败，请稍后再试1", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setBankcard() {
        Getbankdata.DataBean data = getbankdata.getData();
        String bank_num = data.getBank_num();
        String bank_title = data.getBank_title();
        // bank_title holds a code from "1" to "6" that picks a matching logo and bank name; any
        // other code leaves both views as the layout set them.
        switch (bank_title) {
            case "1":
                mLogo.setImageResource(R.mipmap.guangfa_icon);
                mName.setText("中国广发银行");
                break;
            case "2":
                mLogo.setImageResource(R.mipmap.zhaohang_icon);
                mName.setText("中国招商银行");
                break;
            case "3":
                mLogo.setImageResource(R.mipmap.jianhang_icon);
                mName.setText("中国建设银行");
                break;
            case "4":
                mLogo.setImageResource(R.mipmap.gonghang_icon);
                mName.setText("中国工商银行");
                break;
            case "5":
                mLogo.setImageResource(R.mipmap.nonghang_icon);
                mName.setText("中国农业银行");
                break;
            case "6":
                mLogo.setImageResource(R.mipmap.youzheng_icon);
                mName.setText("中国邮政银行");
                break;
        }
        // Keeps only the last four characters, so "1234567890" is shown as "7890".
        String showNum = bank_num.substring(bank_num.length() - 4, bank_num.length());
        mNum.setText(showNum);
    }


}
