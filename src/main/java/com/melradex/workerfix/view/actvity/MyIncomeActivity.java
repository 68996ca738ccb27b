/*
 * Shows a worker's income figures and routes to the withdrawal and bank card screens. On start it
 * requests the worker's info for the stored worker id. On code "200" it writes the total,
 * withdrawn and unwithdrawn amounts into three text views and saves the unwithdrawn amount in
 * preferences under "unExtract". The withdraw and bank card buttons both call the same bank data
 * endpoint and choose a screen from its response code. All requests run asynchronously, so the
 * fields they fill are set only once a callback arrives.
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
import com.melradex.workerfix.user.UserInit;
import com.melradex.workerfix.user.WorkerInfo;
import com.melradex.workerfix.utils.SharePreUtils;
import com.melradex.workerfix.view.actvity.incomeActivity.DetailedActivity;
import com.melradex.workerfix.view.actvity.incomeActivity.WithdrawalsActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyIncomeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mReturn;
    private TextView mDetailed, mWithdrawals, mNonTransfer, mTotal;
    /**
     * Set from the latest info response and read by setMoneyContent, which therefore must run only
     * after a successful response.
     */
    private WorkerInfo workerInfo;
    private UserInit userInit;
    private UserInit userInit1;
    private Button mBt_withdrawals, mBankCard;
    /**
     * Assigned only by openBankCard; getbankData uses a local variable of the same name.
     */
    private Getbankdata getbankdata;
    /**
     * Unwithdrawn amount from the last info response, also written to preferences.
     */
    private String unExtract;

    @Override
    protected int setLayout() {
        return R.layout.activity_my_income;
    }

    @Override
    protected void initView() {
        userInit = new UserInit();

        mReturn = (ImageView) findViewById(R.id.iv_income_return);
        mDetailed = (TextView) findViewById(R.id.tv_income_detailed);
        mWithdrawals = (TextView) findViewById(R.id.tv_income_withdrawals);
        mNonTransfer = (TextView) findViewById(R.id.tv_income_nonTransfer);
        mBt_withdrawals = (Button) findViewById(R.id.bt_income_withdrawals);
        mBankCard = (Button) findViewById(R.id.bt_income_bankCard);
        mTotal = (TextView) findViewById(R.id.tv_income_total);
    }

    @Override
    protected void initListener() {
        mReturn.setOnClickListener(this);
        mDetailed.setOnClickListener(this);
        mBt_withdrawals.setOnClickListener(this);
        mBankCard.setOnClickListener(this);
    }

    /**
     * Starts the income request; the views it fills were found in initView.
     */
    @Override
    protected void initData() {

        userInit1 = new UserInit();
        getWorkerInfor();
    }

    private void getWorkerInfor() {

        // Passes the worker_id read from preferences, with 0 given as the fallback argument.
        HttpUtil.getInterface().workerinfo(SharePreUtils.getValue(MyIncomeActivity.this, "worker_id", 0)).enqueue(new Callback<WorkerInfo>() {
            @Override
            public void onResponse(@NonNull Call<WorkerInfo> call, @NonNull Response<WorkerInfo> response) {
                try {
                    workerInfo = response.body();
                    String code = workerInfo.getCode();
                    String message = workerInfo.getMessage();
                    // Only "200" fills the screen and "0" shows the server's message; any other
                    // code leaves the screen unchanged with no toast.
                    if (code.equals("200")) {
                        setMoneyContent();
                    } else if (code.equals("0")) {
                        Toast.makeText(MyIncomeActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Reached when the body, its code or its data is null, since setMoneyContent
                    // also runs inside this try.
                    Toast.makeText(MyIncomeActivity.this, "数据获取失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<WorkerInfo> call, @NonNull Throwable t) {
                // Network or parsing failures end here with a toast and leave the previous figures
                // on screen.
                Toast.makeText(MyIncomeActivity.this, "服务器异常，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Text views receive the server strings as they are, with no formatting.
     */
    private void setMoneyContent() {
        WorkerInfo.DataBean data = workerInfo.getData();
        String summoney = data.getSummoney();
        String extract = data.getExtract();
        unExtract = data.getUnextract();
        // Storing happens on each successful load, replacing any earlier value.
        SharePreUtils.putValue(MyIncomeActivity.this, "unExtract", unExtract);
        mTotal.setText(summoney);
        mWithdrawals.setText(extract);
        mNonTransfer.setText(unExtract);
    }

    @Override
    public void onClick(View v) {
        // Detail opens directly, while both buttons first check bank data over the network before
        // choosing a screen.
        switch (v.getId()) {
            case R.id.iv_income_return:
                finish();
                break;
            case R.id.tv_income_detailed:
                Intent intent2 = new Intent(MyIncomeActivity.this, DetailedActivity.class);
                startActivity(intent2);
                break;
            case R.id.bt_income_withdrawals:
                getbankData();
                break;
            case R.id.bt_income_bankCard:
                openBankCard();
                break;
        }
    }

    /**
     * Opens the withdrawal screen only on code "200"; "0" shows the server message, "4" tells the
     * worker to add a bank card first, and other codes do nothing.
     */
    private void getbankData() {
        HttpUtil.getInterface().getbankdata(SharePreUtils.getValue(MyIncomeActivity.this, "worker_id", 0)).enqueue(new Callback<Getbankdata>() {
            @Override
            public void onResponse(@NonNull Call<Getbankdata> call, @NonNull Response<Getbankdata> response) {
                try {
                    Getbankdata getbankdata = response.body();
                    String code = getbankdata.getCode();
                    String message = getbankdata.getMessage();
                    if (code.equals("200")) {
                        Intent intent = new Intent(MyIncomeActivity.this, WithdrawalsActivity.class);
                        startActivity(intent);
                    } else if(code.equals("0")){
                        Toast.makeText(MyIncomeActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else if (code.equals("4")) {
                        Toast.makeText(MyIncomeActivity.this, "您还没有添加银行卡，请到我的银行卡中添加", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A null body or a null code lands here.
                    Toast.makeText(MyIncomeActivity.this, "提现申请跳转失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Getbankdata> call, @NonNull Throwable t) {
                Toast.makeText(MyIncomeActivity.this, "提现申请服务器异常，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Uses the same request as getbankData but maps codes differently: "200" opens the card
     * details screen, "4" the add card screen, and every other code, "0" included, shows the
     * server message.
     */
    private void openBankCard() {
        HttpUtil.getInterface().getbankdata(SharePreUtils.getValue(MyIncomeActivity.this, "worker_id", 0)).enqueue(new Callback<Getbankdata>() {
            @Override
            public void onResponse(Call<Getbankdata> call, Response<Getbankdata> response) {
                try {
                    // Stores the response in the field rather than a local, so it stays available
                    // after this callback.
                    getbankdata = response.body();
                    String code = getbankdata.getCode();
                    String message = getbankdata.getMessage();
                    if (code.equals("200")) {
                        Intent startIntent = new Intent(MyIncomeActivity.this, BankContentActivity.class);
                        startActivity(startIntent);
                    } else if (code.equals("4")) {
                        // code "4": no bank card yet, open the page to add one
                        Intent bankIntent = new Intent(MyIncomeActivity.this, BankCardActivity.class);
                        startActivity(bankIntent);
                    } else {
                        Toast.makeText(MyIncomeActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(MyIncomeActivity.this, "获取数据失败，请稍后在试！", Toast.LENGTH_SHORT).show();
                }
            }

            // A network failure here leaves the screen as it is and shows a message.
            @Override
            public void onFailure(Call<Getbankdata> call, Throwable t) {
                Toast.makeText(MyIncomeActivity.this, "服务器异常，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
