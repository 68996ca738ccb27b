/*
 * Lets the user pay an order with WeChat Pay or Alipay. initData reads the order id and amount as
 * strings and the order type as an int from the launching Intent. Tapping a method posts order_id,
 * type and amount to that method's endpoint through a Retrofit instance built for the tap. For
 * WeChat, the returned data is copied into a PayReq sent through msgApi, which initView created
 * and registered. For Alipay, the returned order string is kept in orderstr; payV2 runs the Alipay
 * PayTask on a background thread and hands the result map to mHandler, which on status "9000"
 * opens MainActivity and finishes.
 */
package com.melradex.workerfix.view.actvity.payment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.pay.PayResult;
import com.melradex.workerfix.retrofitPost.RetInterface;
import com.melradex.workerfix.user.AlipayUser;
import com.melradex.workerfix.user.WXPay;
import com.melradex.workerfix.view.MainActivity;
import com.melradex.workerfix.view.actvity.orederState.OrderReplacePaymentActivity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 支付界面
 */

public class PaymentAcyivity extends BaseActivity implements View.OnClickListener{
    private ImageView mReturn;
    private LinearLayout mWeicha;
    private LinearLayout mZhifubao;
    private String id;
    private int type;
    private String money;
    private WXPay wxPay;
    /**
     * The same id is given to createWXAPI and to registerApp below, and msgApi is reused by every
     * WeChat request from this screen.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI msgApi;//微信支付实例
    private String orderstr;
    @Override
    protected int setLayout() {
        return R.layout.activity_payment_acyivity;
    }

    @Override
    protected void initView() {
        mReturn = (ImageView) findViewById(R.id.iv_payment_return);
        mWeicha = (LinearLayout) findViewById(R.id.ll_paymet_weicha);
        mZhifubao = (LinearLayout) findViewById(R.id.ll_paymet_zhifubao);
        //微信支付初始化
        msgApi = WXAPIFactory.createWXAPI(this,APP_ID,false);
        msgApi.registerApp(APP_ID);

    }

    @Override
    protected void initListener() {
        mReturn.setOnClickListener(this);
        mWeicha.setOnClickListener(this);
        mZhifubao.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent !=   null){
            id = intent.getStringExtra("order_id");
            // A missing "order_type" extra gives 0, which both payment methods turn into 2 before
            // sending.
            type = intent.getIntExtra("order_type",0);
            money = intent.getStringExtra("money");
        }else {
            Toast.makeText(this,"数据丢失，请返回重试！",Toast.LENGTH_SHORT).show();
            Intent intentReturn = new Intent(this,OrderReplacePaymentActivity.class);
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_payment_return:
                finish();
                break;
            case R.id.ll_paymet_weicha:
                Toast.makeText(this,"启动微信支付",Toast.LENGTH_SHORT).show();
                startWXPay();
                break;
            case R.id.ll_paymet_zhifubao:
                Toast.makeText(this,"启动支付宝支付",Toast.LENGTH_SHORT).show();
                startAlipay();
                break;
        }
    }

    //微信支付
    private void startWXPay() {
        // The change is written to the field, so after the first tap with a missing type, every
        // later tap also sends 2.
        if (type==0){
            type = 2;
        }
        Map<String,String> map = new HashMap<>();
        map.put("order_id", id);
        map.put("type",String.valueOf(type));
        map.put("amount",money );
        // A Retrofit instance is built on every tap, with the base URL passed through
        // HttpUtil.host and a Gson converter parsing the reply into WXPay.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HttpUtil.host("https://api-host.example/api/newpingpay/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetInterface retInterface = retrofit.create(RetInterface.class);
        Call<WXPay> call = retInterface.wxpay(map);
        call.enqueue(new Callback<WXPay>() {
            @Override
            public void onResponse(Call<WXPay> call, Response<WXPay> response) {
                wxPay = response.body();
                // A failing HTTP status leaves no body.
                if (wxPay == null) {
                    return;
                }
                String code = wxPay.getCode();
                String message = wxPay.getMessage();
                Log.e("data",wxPay.getData().toString());
                // Only code "200" starts WeChat. Other codes, failing HTTP statuses and network
                // failures leave the screen unchanged with no message.
                if (code.equals("200")){
                    try {
                        PayReq req = new PayReq();
                        // WeChat app payment takes the fixed package value "Sign=WXPay"; every
                        // other field is copied from the server's data.
                        String packagevalue = "Sign=WXPay";
                        //封装请求参数
                        req.appId = wxPay.getData().getAppid();
                        req.partnerId = wxPay.getData().getPartnerid();
                        req.prepayId = wxPay.getData().getPrepayid();
                        req.nonceStr = wxPay.getData().getNoncestr();
                        req.timeStamp = wxPay.getData().getTimestamp();
                        req.sign = wxPay.getData().getSign();
                        req.packageValue = packagevalue;
                        //调用微信支付
                        msgApi.sendReq(req);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<WXPay> call, Throwable t) {

            }
        });
    }
    //支付宝支付
    private void startAlipay() {
        if (type==0){
            type = 2;
        }
        Map<String,String> map = new HashMap<>();
        map.put("order_id", id);
        map.put("type",String.valueOf(type));
        map.put("amount",money );

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HttpUtil.host("https://api-host.example/api/appalipay/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetInterface retInterface = retrofit.create(RetInterface.class);
        Call<AlipayUser> call = retInterface.pay(map);
        call.enqueue(new Callback<AlipayUser>() {
            @Override
            public void onResponse(@NonNull Call<AlipayUser> call, @NonNull Response<AlipayUser> response) {
                try {
                    AlipayUser alipayUser = response.body();
                    String code = alipayUser.getCode();
                    String message = alipayUser.getMessage();
                    // Unlike the WeChat path, any code other than "200" shows the server's
                    // message; a null body from a failed HTTP status throws and shows the generic
                    // toast instead.
                    if (code.equals("200")){
                         orderstr = alipayUser.getData().getOrderstr();
                        payV2();
                    }else {
                        Toast.makeText(PaymentAcyivity.this,message,Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(PaymentAcyivity.this,"请求数据失败，请稍后再试！",Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(@NonNull Call<AlipayUser> call, @NonNull Throwable t) {
                Toast.makeText(PaymentAcyivity.this,"服务器错误，请稍后再试！",Toast.LENGTH_SHORT).show();
            }
        });
    }
     /**
     * 支付宝支付业务
     */
    public void payV2( ) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on its own thread here, and
        // its result reaches the main thread only through mHandler.
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PaymentAcyivity.this);
                Map<String, String> result = alipay.payV2(orderstr, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.obj = result;
                // The raw result map travels in msg.obj; handleMessage casts it back to
                // Map<String, String>.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * Created in a field initializer while the activity is constructed on the main thread, so it
     * is bound to the main looper and can show toasts and start activities.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultInfo = payResult.getResult();// 同步返回需要验证的信息
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                Toast.makeText(PaymentAcyivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(PaymentAcyivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(PaymentAcyivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
