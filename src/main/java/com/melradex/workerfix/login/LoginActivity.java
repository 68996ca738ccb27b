/*
 * Login screen that takes a phone number and a verification code and exchanges them with the
 * server through HttpUtil's Retrofit interface. onClick is the hub: the verification button
 * snapshots the fields with initData, starts a 60-second countdown thread that updates the button
 * through mHandler, and enqueues a sendcode request. The login button checks both fields and then
 * calls startMain, which enqueues the login request; on code "200" it saves worker_id with
 * SharePreUtils and opens MainActivity. The register link opens RegisterActivity, and the back key
 * needs two presses within 800 ms to end the process.
 */
package com.melradex.workerfix.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.user.Sendcode;
import com.melradex.workerfix.user.User;
import com.melradex.workerfix.user.UserInit;
import com.melradex.workerfix.utils.SharePreUtils;
import com.melradex.workerfix.view.MainActivity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/********老 登录界面
 * */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private Button mVerification, mLogin;

    private EditText mPhone, mValidate;
    private TextView mRegister;

    /**
     * Snapshots of the phone and code fields taken by initData; onClick refreshes them right
     * before each request so the request sends what is typed at that moment.
     */
    private String varcode;
    private String phone_number;
    private String beta_num;

    private int progress;
    private int versionCode;
    private int version_code;
    /**
     * Created during construction on the main thread, so runnables posted from the countdown
     * thread run on the UI thread, the only thread allowed to touch the button.
     */
    private Handler mHandler = new Handler();//计时器
    private SharePreUtils sharePreUtils;//保存sp
    private SharedPreferences.Editor editor;


    @Override
    protected int setLayout() {
        return R.layout.activity_login;
    }

    /*
   * 手机返回键退出app
   * */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Only the first BACK event counts, so holding the key (auto-repeat) cannot trigger both
        // presses; returning true stops the default behaviour of finishing the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) { // 按下的如果是BACK，同时没有重复
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // Example: a press at t=0 shows the toast and records 0; a press at t=500 gives 500 ≤ 800
        // and ends the process, while a press at t=900 shows the toast again and restarts the
        // window.
        if ((System.currentTimeMillis() - mExitTime) > 800) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            System.exit(0);
        }
    }

    @Override
    protected void initView() {
        mPhone = (EditText) findViewById(R.id.et_login_phone);
        mValidate = (EditText) findViewById(R.id.et_login_validate);

        mRegister = (TextView) findViewById(R.id.tv_login_register);
        mVerification = (Button) findViewById(R.id.bt_login_verification);
        mLogin = (Button) findViewById(R.id.bt_login_login);
        sharePreUtils = new SharePreUtils();
    }

    @Override
    protected void initListener() {
        mRegister.setOnClickListener(this);
        mVerification.setOnClickListener(this);
        mLogin.setOnClickListener(this);
    }


    /**
     * Called from onClick as well as during setup, so the two strings always reflect the fields at
     * click time.
     */
    @Override
    protected void initData() {
        phone_number = mPhone.getText().toString();
        varcode = mValidate.getText().toString();
    }


    //计时Handler修改控件
    private class MyCountDownTimer implements Runnable {
        private int time = 60;

        public void run() {
            // Loops for time 60 down to 1; once time reaches 0 the final post makes the button
            // clickable again with its original text and colour.
            while (time > 0) {
                mHandler.post(new Runnable() {
                    public void run() {
                        // Disabling the button keeps it from starting another countdown and
                        // request until this one finishes.
                        mVerification.setClickable(false);
                        mVerification.setBackgroundColor(Color.parseColor("#BFBFBF"));
                        mVerification.setText(time + "秒");
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                --time;
            }
            mHandler.post(new Runnable() {
                public void run() {
                    mVerification.setClickable(true);
                    mVerification.setBackgroundColor(Color.parseColor("#23bbfe"));
                    mVerification.setText("获取验证码");
                }
            });
        }
    }

    /**
     * Shared by every validation message through setToast, so a new message replaces the visible
     * one instead of queuing behind it.
     */
    private Toast toast = null;//全局Toast对象

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {

            // The countdown starts before the request is enqueued and runs its full 60 seconds
            // whatever the server answers.
            case R.id.bt_login_verification://点击获取验证码启动线程让按钮不可用并且改变按钮颜色
                initData();
                if (mPhone.getText().toString().length() == 0) {
                    // setToast shows the shared toast with empty text; the following setText swaps
                    // in the real message.
                    setToast();
                    toast.setText("手机号码不能为空");
                } else {
                    new Thread(new MyCountDownTimer()).start();
                    postverification();
                    Toast.makeText(this, "正在获取验证码......", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.tv_login_register:

                //跳转到注册Activity
                intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                // Finishing here removes the login screen from the back stack; RegisterActivity
                // opens a new LoginActivity when the user goes back.
                finish();
                break;

            case R.id.bt_login_login:
                //判断输入字符的长度然后跳出新的对话框
                initData();
                // Checked in this order so exactly one message appears: for example an empty phone
                // with code "1234" skips the first branch and shows the phone message.
                if (mPhone.getText().toString().length() == 0 && mValidate.getText().toString().length() == 0) {

                    setToast();
                    toast.setText("手机和验证码不能为空");

                } else if (mPhone.getText().toString().length() == 0) {

                    setToast();
                    toast.setText("手机号码不能为空");

                } else if (mValidate.getText().toString().length() == 0) {

                    setToast();
                    toast.setText("验证码不能为空");

                } else {
                    //跳转到主Activity
                    startMain();
                }
                break;
        }
    }

    /*
    * 创建访问服务器
    * */
    private void postverification() {

        // The request body has one key, phone_num, taken from the snapshot made by initData.
        Map<String, String> map = new HashMap<>();
        map.put("phone_num", phone_number);
                /*
                * 获取访问接口
                * */
        Call<Sendcode> call = HttpUtil.getInterface().sendcode(map);
        // enqueue returns at once; Retrofit on Android delivers onResponse and onFailure on the
        // main thread, which is why they can show toasts directly.
        call.enqueue(new retrofit2.Callback<Sendcode>() {
            @Override
            public void onResponse(@NonNull Call<Sendcode> call, @NonNull Response<Sendcode> response) {
                // The catch turns a missing body, code or data object into a generic toast
                // instead of a crash.
                try {
                    Sendcode sendcode = response.body();
                    String code = sendcode.getCode();
                    String message = sendcode.getMessage();
                    // Code "200" means the code was sent and "0" shows the server's own message;
                    // any other code gives no feedback.
                    if (code.equals("200")) {
                        sendcode.getData().getVarcode();
                        Toast.makeText(LoginActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                    } else if (code.equals("0")) {
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(LoginActivity.this, "获取数据失败，请稍后再试!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Sendcode> call, @NonNull Throwable t) {
                Toast.makeText(LoginActivity.this, "获取网络失败", Toast.LENGTH_SHORT).show();
                Log.e("t", String.valueOf(t));
            }
        });

    }

    /**
     * Sends the phone and code captured by initData; the caller has already rejected empty values.
     */
    private void startMain() {
        //和服务器进行通信

        Map<String, String> map = new HashMap<>();
        map.put("phone_num", phone_number);
        map.put("varcode", varcode);

        Call<User> loginCall = HttpUtil.getInterface().login(map);
        loginCall.enqueue(new retrofit2.Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                try {
                    User loginBase = response.body();
                    String code = loginBase.getCode();
                    String message = loginBase.getMessage();
                    // The constant-first test copes with a null code, but the code.equals calls
                    // below then throw, which lands in the catch and its generic message.
                    if ("200".equals(code)) {
                        int worker_id = loginBase.getData().getWorker_id();//获取到id
                        UserInit userInit = new UserInit();//添加user实例
                        userInit.setWorker_id(worker_id);//设置user的worker_id
                        // Stores worker_id under the key "worker_id" before MainActivity is
                        // started and this screen finishes.
                        SharePreUtils.putValue(LoginActivity.this, "worker_id", worker_id);//保存id
                        Intent intents = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intents);
                        finish();
                    } else if (code.equals("3")) {
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else if (code.equals("0")) {
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(LoginActivity.this, "获取数据失败，请稍后再试!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                Toast.makeText(LoginActivity.this, "获取网络失败", Toast.LENGTH_SHORT).show();
                Log.e("exce", String.valueOf(t));
            }
        });
    }

    /**
     * Creates the Toast on first use and reuses it afterwards, clearing its text and resetting its
     * duration before showing it again; callers must set the real text right after this returns.
     */
    private void setToast() {
        if (toast != null) {
            toast.setText("");
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
