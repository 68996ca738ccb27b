/*
 * Shows an order awaiting the customer's repayment and lets the worker go on to payment. initView
 * reads the "orderid" and "type" extras, and initData requests the order detail once. A "200"
 * reply fills the views and stores the server's order id, type and price in fields. The button
 * starts PaymentAcyivity with those stored values, so it depends on a completed load.
 */
package com.melradex.workerfix.view.actvity.orederState;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.user.OrderDetail;
import com.melradex.workerfix.view.actvity.LoadImageVIew;
import com.melradex.workerfix.view.actvity.payment.PaymentAcyivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*待客户换款的订单*/
public class OrderReplacePaymentActivity extends BaseActivity implements View.OnClickListener{
    private TextView mContent,mTime,mType,mState,mMoney,mNum;
    private ImageView mReturn,mImage1,mImage2,mImage3;
    private Button mButton;
    /**
     * money holds the price text from the last reply and is passed to the payment screen; id and
     * type are the raw extras used only to build the request.
     */
    private String id,type,onderId,money;
    private OrderDetail orderDetail;
    /**
     * Filled from the reply's data, not from the extras; it stays null until then, which the
     * button case checks.
     */
    private String order_id;//订单编号
    private int order_type;//订单类型
    /**
     * URLs from the last reply, read by index in the thumbnail click cases.
     */
    private List<?> images;

    @Override
    protected int setLayout() {
        return R.layout.activity_oreder_replace_payment;
    }

    @Override
    protected void initView() {
          mTime = (TextView)findViewById(R.id.tv_order_replace_time);
          mNum = (TextView) findViewById(R.id.tv_order_replace_num);
          mState = (TextView) findViewById(R.id.tv_order_replace_state);
          mContent = (TextView) findViewById(R.id.tv_order_replace_content);
          mType = (TextView) findViewById(R.id.tv_order_replace_type);
          mMoney = (TextView) findViewById(R.id.tv_order_replace_money);
          mButton = (Button) findViewById(R.id.bt_order_replace_button);
          mImage1 = (ImageView) findViewById(R.id.iv_order_replace_image1);
          mImage2 = (ImageView) findViewById(R.id.iv_order_replace_image2);
          mImage3 = (ImageView) findViewById(R.id.iv_order_replace_image3);
          mReturn = (ImageView) findViewById(R.id.iv_order_replace_return);
        Intent intent = getIntent();
        if(intent != null){
            id = intent.getStringExtra("orderid");
            type = intent.getStringExtra("type");
        }
    }

    @Override
    protected void initListener() {
            mButton.setOnClickListener(this);
            mReturn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
       getordercontent();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_order_replace_return:
                finish();
                break;
            // Listeners are set only when images is non-empty, and hidden slots get no taps, so
            // each index is backed by a loaded URL.
            case R.id.iv_order_replace_image1:
                String url1 = images.get(0).toString();
                Intent intent1 = new Intent(this,LoadImageVIew.class);
                intent1.putExtra("url",url1);
                startActivity(intent1);
                break;
            case R.id.iv_order_replace_image2:
                String url2 = images.get(1).toString();
                Intent intent2 = new Intent(this,LoadImageVIew.class);
                intent2.putExtra("url",url2);
                startActivity(intent2);
                break;
            case R.id.iv_order_replace_image3:
                String url3 = images.get(2).toString();
                Intent intent3 = new Intent(this,LoadImageVIew.class);
                intent3.putExtra("url",url3);
                startActivity(intent3);
                break;
            case R.id.bt_order_replace_button:
                // These come from the last successful load; before that order_id is null and the
                // tap does nothing.
                if (order_id == null) {
                    break;
                }
                // order_type travels as an int extra, while order_id and money travel as strings,
                // so the receiver has to read each with the matching getter.
                Intent intent = new Intent(this, PaymentAcyivity.class);
                intent.putExtra("order_id",order_id);
                intent.putExtra("order_type",order_type);
                intent.putExtra("money",money);
                startActivity(intent);
                break;
                default:
                    break;
        }
    }

    /*获取订单数据*/
    private void getordercontent(){
        // These locals shadow the fields of the same name. They only feed the request map and must
        // be decimal text, or Integer.valueOf throws before the call; the fields are set later
        // from the reply.
        int order_id = Integer.valueOf(id);
        int order_type = Integer.valueOf(type);
        Map<String,Integer> map = new HashMap<>();
        map.put("order_id",order_id);
        map.put("order_type",order_type);
        HttpUtil.getInterface().orderdetail(map).enqueue(new Callback<OrderDetail>() {
            @Override
            public void onResponse(@NonNull Call<OrderDetail> call, @NonNull Response<OrderDetail> response) {
                try{
                    // Stored before the code check, so a non-200 reply also replaces orderDetail.
                    // A null body throws on getCode and ends in the generic toast.
                    orderDetail = response.body();
                    String code = orderDetail.getCode();
                    String ms = orderDetail.getMessage();
                    if(code.equals("200")){
                        getOrderContent();
                    }else{
                        Toast.makeText(OrderReplacePaymentActivity.this,ms,Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(OrderReplacePaymentActivity.this,"获取数据失败，请稍后再试！",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<OrderDetail> call, @NonNull Throwable t) {
                // Leaves the fields unset on a first-load failure, so the payment button stays
                // inert.
                Toast.makeText(OrderReplacePaymentActivity.this,"服务器错误，请稍后再试！",Toast.LENGTH_SHORT).show();

            }
        });
    }
    private void getOrderContent(){
        mNum.setText(orderDetail.getData().getOrder_num());
        mTime.setText(orderDetail.getData().getCtime());
        mState.setText(orderDetail.getData().getStatus_data());
        mType.setText(orderDetail.getData().getType());
        mContent.setText(orderDetail.getData().getContent());
        // The same price string is shown here and kept in money for the payment screen.
        mMoney.setText(orderDetail.getData().getPrice());
        // Taken from the reply, so the payment screen receives the server's id and type even if
        // they differ from the extras.
        order_id = orderDetail.getData().getOrder_id();
        order_type = orderDetail.getData().getOrder_type();
        money = orderDetail.getData().getPrice();
        images = orderDetail.getData().getImages();
        // Shows up to three thumbnails: one URL hides slots 2 and 3, two URLs hide slot 3, and
        // three or more fill all slots and ignore the rest. An empty list attaches no image
        // listeners.
        if(images.size() != 0){
            mImage1.setOnClickListener(this);
            mImage2.setOnClickListener(this);
            mImage3.setOnClickListener(this);
            for(int i=0;i<images.size();i++){
                if(images.size()==1){
                    Glide.with(this).load((String) images.get(0)).into(mImage1);
                    mImage2.setVisibility(View.INVISIBLE);
                    mImage3.setVisibility(View.INVISIBLE);
                }else if(images.size() ==2){
                    Glide.with(this).load((String) images.get(0)).into(mImage1);
                    Glide.with(this).load((String) images.get(1)).into(mImage2);
                    mImage3.setVisibility(View.INVISIBLE);
                }else if(images.size() >=3){
                    Glide.with(this).load((String) images.get(0)).into(mImage1);
                    Glide.with(this).load((String) images.get(1)).into(mImage2);
                    Glide.with(this).load((String) images.get(2)).into(mImage3);
                }
            }
        }
    }
}
