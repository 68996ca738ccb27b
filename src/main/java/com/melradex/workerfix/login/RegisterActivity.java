/*
 * Registration form that collects name, phone, verification code and ID number, plus the device
 * position from the Baidu location SDK. onCreate builds the LocationClient, configures it with
 * initLocation, registers MyLocationListener and starts it; the listener stores the first result
 * as longitude and latitude strings and stops the client. The code button runs the same 60-second
 * countdown as the login screen and enqueues sendcode. The next button, made clickable or not by
 * the checkbox, checks the four fields and passes them with the coordinates to
 * WorkerSelectActivity. The return icon and the back key open LoginActivity with a slide
 * animation.
 */
package com.melradex.workerfix.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.user.Sendcode;
import com.melradex.workerfix.view.actvity.LawActivity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/********老 注册界面
 * */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mReturn;

    private Button mButton, mNext;
    private EditText mName, mPhone, mValidate, mIDNum;
    private TextView mTitle;
    private CheckBox mCheck;

    private int varcode;

    /**
     * Bound to the main thread at construction so the countdown thread can post button changes to
     * the UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Null until the first location callback; postRegister passes whatever is held at click time,
     * so the extras are null if no fix has arrived yet.
     */
    private String longitude, latitude;

    public LocationClient mLocationClient = null;
    /**
     * Created with the activity but only registered with the client in onCreate.
     */
    BDAbstractLocationListener myListener = new MyLocationListener();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client must exist before initLocation, which applies its options to it, and the
        // listener is registered before start so the first result is not missed.
        mLocationClient = new LocationClient(getApplicationContext());//声明LocationClient类
        initLocation();
        mLocationClient.registerLocationListener(myListener);//注册监听函数
        mLocationClient.start();
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        mReturn = (ImageView) findViewById(R.id.iv_register_return);
        mName = (EditText) findViewById(R.id.et_register_name);
        mPhone = (EditText) findViewById(R.id.et_register_phone);
        mValidate = (EditText) findViewById(R.id.et_register_validate);
        mIDNum = (EditText) findViewById(R.id.et_register_IDNum);
        mButton = (Button) findViewById(R.id.bt_register_button);
        mNext = (Button) findViewById(R.id.bt_register_next);
        mTitle = (TextView) findViewById(R.id.tv_register_law);
        mCheck = (CheckBox) findViewById(R.id.cb_register_check);
        // Checked makes the next button clickable and blue; unchecked makes it unclickable and
        // grey.
        mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    mNext.setClickable(true);
                    mNext.setBackgroundColor(Color.parseColor("#23bbfe"));
                } else {
                    mNext.setClickable(false);
                    mNext.setBackgroundColor(Color.parseColor("#BFBFBF"));
                }
            }
        });
    }

    @Override
    protected void initListener() {
        mReturn.setOnClickListener(this);
        mButton.setOnClickListener(this);
        mName.setOnClickListener(this);
        mTitle.setOnClickListener(this);
        mNext.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    //实例化定位参数
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置定位模式，默认高精度
        option.setCoorType("bd09ll");
        //可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

        int span = 1000;
        // 1000 ms asks for periodic updates, but MyLocationListener stops the client in its first
        // callback, so only one result is used.
        option.setScanSpan(span);
        //可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效

        option.setIsNeedAddress(true);
        //可选，设置是否需要地址信息

        option.setOpenGps(true);
        //可选，设置是否使用gps
        //使用高精度和仅用设备两种定位模式的，参数必须设置为true

        option.setLocationNotify(true);
        //可选，设置是否当gps有效时按照1S/1次频率输出GPS结果

        option.setIsNeedLocationDescribe(true);
        //可选，设置是否需要位置描述信息

        option.setIsNeedLocationPoiList(true);
        //可选，设置是否需要周边POI信息

        option.setIgnoreKillProcess(false);
        //可选，定位SDK内部是一个service，并放到了独立进程。
        //设置是否在stop的时候杀死这个进程

        option.setEnableSimulateGps(false);
        //可选，设置是否需要过滤GPS仿真结果，默认需要，即参数为false

        mLocationClient.setLocOption(option);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            // Opens a new LoginActivity, applies the slide right after startActivity and finishes
            // this screen so it leaves the back stack.
            case R.id.iv_register_return:
                intent = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                finish();
                break;

            case R.id.bt_register_button://获取验证码

                postverification();
                Toast.makeText(this, "验证码正在发送.......", Toast.LENGTH_SHORT).show();
                break;

            case R.id.tv_register_law://供应商合作协议

                // This screen is not finished, so returning from the agreement page lands back on
                // the filled-in form.
                intent = new Intent(RegisterActivity.this, LawActivity.class);
                startActivity(intent);
                break;

            case R.id.bt_register_next:
                postRegister();

                break;
        }
    }

    /*
    * 获取验证码
    * */
    private void postverification() {

        // The empty-phone check is here, so the "sending" toast in onClick appears even when this
        // branch refuses to send.
        if (mPhone.getText().toString().length() == 0) {
            setToast();
            toast.setText("手机号不能为空");
        } else {
            // The countdown starts before the request is enqueued; the phone number is read
            // straight from the field, not from a snapshot.
            new Thread(new MyCountDownTimer()).start();
            Map<String, String> map = new HashMap<>();
                map.put("phone_num", mPhone.getText().toString());
                HttpUtil.getInterface().sendcode(map).enqueue(new retrofit2.Callback<Sendcode>() {
                    // Kept as a field so the catch block can append whatever body had been read
                    // before the failure.
                    private Sendcode sendcode;
                    @Override
                    public void onResponse(@NonNull Call<Sendcode> call, @NonNull Response<Sendcode> response) {
                        try {
                             sendcode = response.body();
                            String code= sendcode.getCode();
                            String message= sendcode.getMessage();
                            // As on the login screen, "200" is success and "0" shows the server's
                            // message; other codes give no feedback.
                            if (code.equals("200")) {
                                Toast.makeText(RegisterActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                            } else if (code.equals("0")) {
                                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(RegisterActivity.this, "获取数据失败，请稍后再试！"+sendcode, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Sendcode> call, @NonNull Throwable t) {
                        Toast.makeText(RegisterActivity.this, "服务器错误，请稍后再试！"+sendcode, Toast.LENGTH_SHORT).show();
                    }
                });
            }

    }

    /*服务信息界面*/
    private void postRegister() {
                /*
                * 判断输入顺序
                * */
        if (mName.getText().toString().length() == 0) {
            setToast();
            toast.setText("姓名不能为空");
        } else if (mPhone.getText().toString().length() == 0) {
            setToast();
            toast.setText("手机号不能为空");
        } else if (mValidate.getText().toString().length() == 0) {
            setToast();
            toast.setText("验证码不能为空");
        } else if (mIDNum.getText().toString().length() == 0) {
            setToast();
            toast.setText("身份证号不能为空");
        } else {
            //跳转到维修工种选择
            Intent intent = new Intent(RegisterActivity.this, WorkerSelectActivity.class);
            //传值以及id和电话号,验证条件
            intent.putExtra("r_name", mName.getText().toString());
            // The code is sent as typed; this screen does not check it with the server before
            // moving on.
            intent.putExtra("phone_num", mPhone.getText().toString());
            intent.putExtra("id_card", mIDNum.getText().toString());
            intent.putExtra("varcode", mValidate.getText().toString());
            intent.putExtra("longitude", longitude);
            intent.putExtra("latitude", latitude);
            // This activity stays open under WorkerSelectActivity, so going back returns to the
            // filled-in form.
            startActivity(intent);
        }
    }


    /*
   * 手机返回键回到登录页面
   * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the login screen, repeat events are not filtered; the event still goes on to
        // super.onKeyDown after LoginActivity is started.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//返回登陆页面
            Intent loginIntent = new Intent(RegisterActivity.this, LoginActivity.class);
            startActivity(loginIntent);
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One Toast per screen, so rapid validation messages replace each other instead of queuing.
     */
    private Toast toast = null;

    /**
     * Creates the Toast once and reuses it, clearing its text before each show; callers set the
     * real message right afterwards.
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

    /*
    * 获取验证码计时
    * */
    private class MyCountDownTimer implements Runnable {
        private int time = 60;

        public void run() {
            while (time > 0) {
                mHandler.post(new Runnable() {
                    public void run() {
                        mButton.setClickable(false);//不可用
                        mButton.setBackgroundColor(Color.parseColor("#BFBFBF"));//变灰
                        mButton.setText(time + "秒");//显示剩余秒数
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                --time;
            }
            //计时结束恢复按钮
            mHandler.post(new Runnable() {
                public void run() {
                    mButton.setClickable(true);
                    mButton.setBackgroundColor(Color.parseColor("#23bbfe"));
                    mButton.setText("获取验证码");
                }
            });
        }
    }


    //定位
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明
            String type = String.valueOf(location.getLocType());
            // String.valueOf(Double.MIN_VALUE) is "4.9E-324"; a longitude or latitude with that
            // value is treated as a failed fix and shows a permission hint with the location type
            // appended.
            if (String.valueOf(location.getLongitude()).equals("4.9E-324") || String.valueOf(location.getLatitude()).equals("4.9E-324")) {
                Toast.makeText(RegisterActivity.this, "获取经纬度失败，请查看您是否打开了该应用的权限" + type,
                        Toast.LENGTH_SHORT).show();
            }
            // The values are stored even after a failed fix, so postRegister would pass "4.9E-324"
            // in that case.
            longitude = String.valueOf(location.getLongitude());
            latitude = String.valueOf(location.getLatitude());
            String address = String.valueOf(location.getAddrStr());
            Log.e("itude", longitude + "," + latitude + "," + type + "," + address);
            // Stops after the first callback whether or not the fix succeeded, so a failed first
            // attempt is not retried while this screen is open.
            mLocationClient.stop();


        }
    }

}
