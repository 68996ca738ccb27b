/*
 * Lets a worker change the bound phone number: initData shows the number saved under "phone_num"
 * in shared preferences, the get-code button sends the new number to the sendcode endpoint and
 * starts a ten-second countdown, and the confirm button sends the worker id, new number and code
 * to updatephone. The countdown runs on its own thread and changes the button only through
 * mHandler, which runs its posts on the main thread. Each server reply is reported in a toast,
 * keyed on the returned code "200" or "0".
 */
package com.melradex.workerfix.view.actvity.personalActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.user.Sendcode;
import com.melradex.workerfix.user.User;
import com.melradex.workerfix.utils.SharePreUtils;
import com.melradex.workerfix.view.actvity.PersonalContentActivity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneModifyActivity extends BaseActivity implements View.OnClickListener {
    //申明返回按钮
    private ImageView mReturn;
    //电话号码文本显示
    private TextView mNumber;
    //电话号码编辑框
    private EditText mPhone;
    //验证码编辑框
    private EditText mCode;
    //获取验证码按钮
    private Button mButton;
    //确定按钮
    private Button mConfirm;
    //判别状态
    private String varcode;
    //定义手机号码
    private String phone_num;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper; the countdown thread posts through it because views may only be changed from that
     * thread.
     */
    private Handler mHandler=new Handler();

    @Override
    protected int setLayout() {
        return R.layout.activity_modify_phone_nu;
    }

    @Override
    protected void initView() {
        //返回按钮
        mReturn = (ImageView) findViewById(R.id.iv_num_nodfiy_return);
        //电话文本显示区域
        mNumber = (TextView) findViewById(R.id.tv_current_number);
        //号码编辑框
        mPhone = (EditText) findViewById(R.id.et_modify_number);
        //验证码编辑框
        mCode = (EditText) findViewById(R.id.et_modify_code);
        //获取按钮
        mButton = (Button) findViewById(R.id.bt_modify_button);
        //确定按钮
        mConfirm = (Button) findViewById(R.id.bt_modify_comfirm);
    }

    @Override
    protected void initData() {
        //获取与设置电话号码
        mNumber.setText("当前绑定的手机号：" + SharePreUtils.getValue(PhoneModifyActivity.this,"phone_num",""));
    }

    @Override
    protected void initListener() {
        //添加监听事件、
        mReturn.setOnClickListener(this);
        mButton.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    //控件的点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回按钮的点击事件
            case R.id.iv_num_nodfiy_return:
                // 返回个人界面
                Intent intent = new Intent(PhoneModifyActivity.this, PersonalContentActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);//两边滑动效果
                finish();
                break;
            //获取验证码
            case R.id.bt_modify_button:
                // Only an empty field is rejected; any other text starts the countdown and the
                // request.
                if (mPhone.getText().toString().length() == 0) {
                    Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
                } else {
                    //开启验证码倒计时
                    new Thread(new MyCountDownTimer()).start();
                    postSendcode();
                }
                break;
            //确定按钮的点击事件
            case R.id.bt_modify_comfirm:
                postUpdatephone();
                break;
        }
    }

    //调用接口数据修改成功
    private void  postUpdatephone(){
        // Sends the stored worker_id (0 if none is saved) and the current text of both fields as
        // typed.
        HttpUtil.getInterface().updatephone(SharePreUtils.getValue(this,"worker_id",0),mPhone.getText().toString(),mCode.getText().toString()).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                try{
                    // A missing body or code makes the next lines throw, which the catch turns
                    // into the generic error toast; a code other than "200" or "0" shows nothing.
                    User user = response.body();
                    String code = user.getCode();
                    String message = user.getMessage();
                    if (code.equals("200")){
                        Toast.makeText(PhoneModifyActivity.this,"手机号修改成功！！",Toast.LENGTH_SHORT).show();
                    }else if (code.equals("0")){
                        Toast.makeText(PhoneModifyActivity.this,message,Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(PhoneModifyActivity.this,"数据请求错误，请稍后在试！",Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // Called when no response arrives at all, for example on a network error.
                Toast.makeText(PhoneModifyActivity.this,"服务器错误，请稍后在试！",Toast.LENGTH_SHORT).show();
            }
        });
    }
    //获取验证码
    private void postSendcode() {
        Map<String,String> map=new HashMap<>();
        // The request carries one entry, the new number under "phone_num".
        map.put("phone_num",mPhone.getText().toString());
        //获取单例对象
        HttpUtil.getInterface().sendcode(map).enqueue(new Callback<Sendcode>() {
            @Override
            public void onResponse(@NonNull Call<Sendcode> call, @NonNull Response<Sendcode> response) {
                try {
                    Sendcode sendcode = response.body();
                    String message = sendcode.getMessage();
                    String code = sendcode.getCode();
                    if (code.equals("200")) {
                        Toast.makeText(PhoneModifyActivity.this, "正在获取验证码......", Toast.LENGTH_SHORT).show();
                    } else if (code.equals("0")) {
                        Toast.makeText(PhoneModifyActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(PhoneModifyActivity.this, "网络请求错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Sendcode> call, @NonNull Throwable t) {
                Toast.makeText(PhoneModifyActivity.this, "服务器异常，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 验证码倒计时,自定义倒计时
     */
    private class MyCountDownTimer implements Runnable {
        /**
         * Starts at 10: the button shows 10秒, 9秒 and so on down to 1秒, one second apart; after the
         * sleep that follows 1秒, time reaches 0, the loop ends and the button is restored.
         */
        private int time = 10;
        @Override
        public void run() {
            while (time > 0) {
                // The posted Runnable reads the field time when the main thread runs it, not when
                // it is posted.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //验证码的获取按钮不能再次点击
                        mButton.setClickable(false);
                        //按钮的背景颜色显示变为灰色
                        mButton.setBackgroundColor(Color.parseColor("#BFBFBF"));
                        //显示剩余秒数
                        mButton.setText(time + "秒");
                    }
                });
                try {
                    // An interrupt is only printed; time still decreases, so the countdown goes
                    // on.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                time--;
            }
            // Posted once after the loop, so the restore runs on the main thread after every
            // earlier update posted to the same handler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    //将按钮点击
                    mButton.setClickable(true);
                    //恢复获取按钮的颜色
                    mButton.setBackgroundColor(Color.parseColor("#23bbfe"));
                    //显示倒计时结束显示
                    mButton.setText("获取验证码");
                }
            });
        }
    }

}
