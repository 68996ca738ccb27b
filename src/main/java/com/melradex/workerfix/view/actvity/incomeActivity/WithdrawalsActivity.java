/*
 * Lets a worker withdraw part of their balance to a bound bank card. initData asks the server for
 * the bank record of the stored worker_id. A "200" reply fills in the card suffix, bank logo, name
 * and balance; the balance comes from the "unExtract" preference, and its whole part is kept in
 * showMoney. The button runs setMoneyLimit, which checks the typed amount against the bank
 * request's code and showMoney before postWithdrawal sends it. A "200" reply to the withdrawal
 * opens a dialog that leads to MyIncomeActivity. Until the bank reply arrives, code is null and
 * showMoney is 0, so any valid amount is rejected as too large.
 */
package com.melradex.workerfix.view.actvity.incomeActivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.user.Getbankdata;
import com.melradex.workerfix.user.User;
import com.melradex.workerfix.utils.SharePreUtils;
import com.melradex.workerfix.view.actvity.MyIncomeActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 提现
 */

public class WithdrawalsActivity extends BaseActivity implements View.OnClickListener {
    private View mReturn;

    private TextView mName;
    private TextView mNumber;
    private EditText mMoney;
    private TextView mGetMoney;
    private Button mButton;
    /**
     * Bank record from the last "200" bank reply, read only by setBankContent.
     */
    private Getbankdata.DataBean data;
    private ImageView mLogo;
    /**
     * Parsed amount in whole units, set by setMoneyLimit and sent by postWithdrawal.
     */
    private int money;
    private Dialog dialog;
    private TextView mDialog;
    /**
     * Whole part of the stored balance, set by setBankContent and used as the upper limit for
     * money.
     */
    private int showMoney;
    /**
     * Result code of the bank request; setMoneyLimit treats "4" as no card bound.
     */
    private String code;

    @Override
    protected int setLayout() {
        return R.layout.activity_withdrawals;
    }

    @Override
    protected void initView() {
        mReturn = (View) findViewById(R.id.iv_withdrawals_return);
        mName = (TextView) findViewById(R.id.tv_withdrawals_name);
        mMoney = (EditText) findViewById(R.id.tv_withdrawals_many);
        mGetMoney = (TextView) findViewById(R.id.tv_withdrawals_getMany);
        mButton = (Button) findViewById(R.id.bt_withdrawals_butotn);
        mLogo = (ImageView) findViewById(R.id.iv_bank_logo);
        mNumber = (TextView) findViewById(R.id.tv_bank_number);
    }
    @Override
    protected void initListener() {
        mReturn.setOnClickListener(this);
        mButton.setOnClickListener(this);
    }
    @Override
    protected void initData() {
        getbankData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_withdrawals_return:
                finish();

                break;
            case R.id.bt_withdrawals_butotn:
                setMoneyLimit();
                break;
            default:
                break;
        }
    }

    /**
     * 提现限制
     */
    private void setMoneyLimit() {
        // An empty field stops here, before parsing, with a prompt to enter an amount.
        if ((mMoney.getText().toString().length() == 0)) {
            Toast.makeText(this, "您还未填写金额", Toast.LENGTH_SHORT).show();
        } else {
            String amount = mMoney.getText().toString();
            // An amount too large for an int does not parse.
            try {
                // Decimals such as "12.5" fail to parse and take the same error path as an int
                // overflow.
                money = Integer.valueOf(amount);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.e("mone", money + "");
            // The amount must be a non-zero multiple of 100: 250 gives 250 % 100 = 50 and is
            // rejected, while 300 passes. Zero needs its own test because 0 % 100 is 0.
            if (money % 100 != 0  || money == 0) {
                Toast.makeText(this, "请输入金额必须是100的倍数", Toast.LENGTH_SHORT).show();
            } else {
                if ("4".equals(code)){
                    Toast.makeText(this, "您还没有添加银行卡", Toast.LENGTH_SHORT).show();
                }else {
                    // The limit is the truncated balance: if unExtract is "350.8", showMoney is
                    // 350, so 300 is sent and 400 is refused.
                    if (money > showMoney){
                        Toast.makeText(this, "您提现的金额多于你的资金", Toast.LENGTH_SHORT).show();
                    }else {
                        postWithdrawal();
                    }
                }


            }
        }
    }

    /**
     * 提现请求
     */
    private void postWithdrawal() {
        int id = SharePreUtils.getValue(this, "worker_id", 0);
        Log.e("worker_id", id+"");

            // Sends the worker id, read again from preferences with default 0, and the amount
            // checked in setMoneyLimit.
            HttpUtil.getInterface().workerdesipot(SharePreUtils.getValue(this, "worker_id", 0),money).enqueue(new Callback<User>() {
                @Override
                public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                    try {
                        User user = response.body();
                        // A null body or code throws inside the try and ends in the generic
                        // failure toast.
                        String code = user.getCode();
                        String message = user.getMessage();
                        // Every code other than "200" shows the server's message; the separate
                        // cases for "4", "0" and "6" act the same as the default.
                        switch (code){
                            case "200":
                                setDialog();//显示dialog

                                break;
                            case "4":

                                Toast.makeText(WithdrawalsActivity.this, message, Toast.LENGTH_SHORT).show();
                                break;
                            case "0":

                                Toast.makeText(WithdrawalsActivity.this, message, Toast.LENGTH_SHORT).show();
                                break;
                            case "6":

                                Toast.makeText(WithdrawalsActivity.this, message, Toast.LENGTH_SHORT).show();
                                break;
                            default:Toast.makeText(WithdrawalsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        Toast.makeText(WithdrawalsActivity.this, "数据获取失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                        Log.e("exceptiion",e.toString());

                    }
                }

                @Override
                public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                    Toast.makeText(WithdrawalsActivity.this, "服务器获取失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    Log.e("Throwable",t.toString());
                }
            });
    }


    /**
     * 提现后弹出的Dialog
     */
    @SuppressLint("InflateParams")
    private void setDialog() {
        // Inflated without a parent, because the view becomes the content of a new Dialog.
        View inflate = LayoutInflater.from(this).inflate(R.layout.show_dialog_confirm, null);
        mDialog = (TextView) inflate.findViewById(R.id.tv_dialog);
        //设置Dialog布局
        dialog = new Dialog(this, R.style.Dialog_FS);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(inflate);
        dialog.show();

        // Tapping the dialog text opens the income screen with a slide animation and closes the
        // dialog. This activity stays on the back stack.
        mDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WithdrawalsActivity.this, MyIncomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
                dialog.dismiss();
            }
        });
        //Dialog关闭监听事件
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog1) {
                dialog.dismiss();
            }
        });
    }
    /**
     *  获取保存的银行信息
     */
    private void getbankData() {
        // Runs once from initData; its reply sets code, data and showMoney, which the withdrawal
        // checks depend on.
        HttpUtil.getInterface().getbankdata(SharePreUtils.getValue(this,"worker_id",0)).enqueue(new Callback<Getbankdata>() {
            @Override
            public void onResponse(@NonNull Call<Getbankdata> call, @NonNull Response<Getbankdata> response) {
                try {
                    Getbankdata getbankdata = response.body();
                    // code is stored in the field before the branches, so unhandled codes are kept
                    // too and show no message.
                    code = getbankdata.getCode();
                    String message = getbankdata.getMessage();
                    if (code.equals("200")){
                        data = getbankdata.getData();
                        // Runs inside the try, so a failure while filling the views also ends in
                        // the generic toast.
                        setBankContent();
                    }else if (code.equals("0")){
                        Toast.makeText(WithdrawalsActivity.this, message, Toast.LENGTH_SHORT).show();
                    }else if (code.equals("4")){
                        Toast.makeText(WithdrawalsActivity.this, message, Toast.LENGTH_SHORT).show();//相当于没有绑定银行卡
                    }
                }catch (Exception e){
                    Toast.makeText(WithdrawalsActivity.this, "数据获取失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    Log.e("e",e.toString());
                }
            }

            @Override
            public void onFailure(@NonNull Call<Getbankdata> call, @NonNull Throwable t) {
                Toast.makeText(WithdrawalsActivity.this, "服务器获取失败，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 设置银行布局
     */
    private void setBankContent() {
        String bank_num = data.getBank_num();
        String bank_title = data.getBank_title();
        // Keeps the last four characters: "6222021234" shows "1234". A number shorter than four
        // characters throws, and the caller's catch handles it.
        String showNum = bank_num.substring(bank_num.length() - 4, bank_num.length());
        // Default "0" gives a limit of 0 when no balance was saved, so every amount is then
        // refused.
        String balance = SharePreUtils.getValue(this, "unExtract", "0");
        double showMoney1 = Double.valueOf(balance);
        // The cast truncates toward zero, so 99.99 becomes 99. The label below still shows the raw
        // string.
        showMoney =Integer.valueOf((int)showMoney1);
        mNumber.setText("尾号：" + showNum);
        mGetMoney.setText("您本次可提现的金额为" + balance + "元");
        // bank_title codes "1" to "6" pick a logo and name. Any other code leaves the layout's
        // defaults, and a null title throws into the caller's catch.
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
    }
}
