/*
 * Shows an order the customer refused to pay for, including the refusal reason and its tags.
 * initView stores the "orderid" and "type" extras, and initData fetches the order detail once. On
 * a "200" reply, getOrderContent fills the text views and the image thumbnails. This screen does
 * not poll and does not switch screens; tapping a loaded thumbnail opens it in LoadImageVIew with
 * its URL.
 */
package com.melradex.workerfix.view.actvity.orederState;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.user.OrderDetail;
import com.melradex.workerfix.view.actvity.LoadImageVIew;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*客户拒绝付款时订单状态*/
public class OrderRefusePaymetActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mReturn,mImage1,mImage2,mImage3;
    private TextView mNumber,mTime,mType,mContent,mLabel,mReason,mState;
    /**
     * Kept as strings from the extras and parsed only when the request is built.
     */
    private String id,type;
    private OrderDetail orderDetail;
    /**
     * URLs from the last reply, indexed by the thumbnail click cases.
     */
    private List<?> images;

    @Override
    protected int setLayout() {
        return R.layout.activity_order_refuse_paymet;
    }

    @Override
    protected void initView() {
         mReturn = (ImageView) findViewById(R.id.iv_order_refuse_return);
         mImage1 = (ImageView) findViewById(R.id.iv_order_refuse_image1);
         mImage2 = (ImageView) findViewById(R.id.iv_order_refuse_image2);
         mImage3 = (ImageView) findViewById(R.id.iv_order_refuse_image3);
         mNumber = (TextView) findViewById(R.id.tv_order_refuse_num);
         mTime = (TextView) findViewById(R.id.tv_order_refuse_time);
         mType = (TextView) findViewById(R.id.tv_order_refuse_type);
         mState = (TextView) findViewById(R.id.tv_order_refuse_state);
         mContent = (TextView) findViewById(R.id.tv_order_refuse_content);
         mLabel = (TextView) findViewById(R.id.tv_order_refuse_label);
         mReason = (TextView) findViewById(R.id.tv_order_refuse_reason);
         Intent intent = getIntent();
         if(intent != null){
             id = intent.getStringExtra("orderid");
             type = intent.getStringExtra("type");
         }
    }

    @Override
    protected void initListener() {
            mReturn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
            getOrderDetail();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_order_refuse_return:
                finish();
                break;
            // Thumbnail listeners are attached only when the reply has images, and invisible slots
            // get no taps, so each index here is backed by a loaded URL.
            case R.id.iv_order_refuse_image1:
                String url1 = images.get(0).toString();
                Intent intent1 = new Intent(this,LoadImageVIew.class);
                intent1.putExtra("url",url1);
                startActivity(intent1);
                break;
            case R.id.iv_order_refuse_image2:
                String url2 = images.get(1).toString();
                Intent intent2 = new Intent(this,LoadImageVIew.class);
                intent2.putExtra("url",url2);
                startActivity(intent2);
                break;
            case R.id.iv_order_refuse_image3:
                String url3 = images.get(2).toString();
                Intent intent3 = new Intent(this,LoadImageVIew.class);
                intent3.putExtra("url",url3);
                startActivity(intent3);
                break;

                default:
                    break;
        }
    }


    private void getOrderDetail(){
        // Both extras must be decimal text; otherwise Integer.valueOf throws before any request is
        // sent, and nothing here catches it.
        int order_id = Integer.valueOf(id);
        int order_type = Integer.valueOf(type);
        Map<String,Integer> map = new HashMap<>();
        map.put("order_id",order_id);
        map.put("order_type",order_type);

        HttpUtil.getInterface().orderdetail(map).enqueue(new Callback<OrderDetail>() {
            @Override
            public void onResponse(@NonNull Call<OrderDetail> call, @NonNull Response<OrderDetail> response) {
                 try{
                     // The body is stored before the code is checked, so a non-200 reply also
                     // replaces orderDetail. A null body throws on getCode and ends in the catch
                     // toast.
                     orderDetail = response.body();
                     String code = orderDetail.getCode();
                     String msg = orderDetail.getMessage();
                     if(code.equals("200")){
                         getOrderContent();
                     }else{
                         Toast.makeText(OrderRefusePaymetActivity.this,msg,Toast.LENGTH_SHORT).show();
                     }
                 }catch (Exception e){
                     Toast.makeText(OrderRefusePaymetActivity.this,"数据库获取失败，请稍后再试",Toast.LENGTH_SHORT).show();
                 }
            }

            @Override
            public void onFailure(@NonNull Call<OrderDetail> call, @NonNull Throwable t) {
                // Shows the same text as the catch above, so the user sees one message for a
                // transport error and for a bad reply.
                Toast.makeText(OrderRefusePaymetActivity.this,"数据库获取失败，请稍后再试",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getOrderContent(){
            mNumber.setText(orderDetail.getData().getOrder_num());
            mTime.setText(orderDetail.getData().getCtime());
            mState.setText(orderDetail.getData().getStatus_data());
            mType.setText(orderDetail.getData().getType());
            mContent.setText(orderDetail.getData().getContent());
            mReason.setText(orderDetail.getData().getCause());
            // A standard List prints as "[a, b]", and the substring drops the brackets to give "a,
            // b"; an empty list prints "[]" and gives "".
            List<?> list = orderDetail.getData().getCause_tag();
            mLabel.setText(list.toString().substring(1,list.toString().length()-1));
            images = orderDetail.getData().getImages();
            // Uses the same slot rule as the waiting screen: one URL hides slots 2 and 3, two hide
            // slot 3, and three or more fill all three and ignore the rest.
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
