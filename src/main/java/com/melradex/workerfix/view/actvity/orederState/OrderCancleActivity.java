/*
 * Shows a cancelled order read-only: its number, time, state, type, description, cancellation
 * reason and tags, plus up to three photos. getordercontent parses the id and type from the
 * launching intent and requests the detail. A "200" reply is stored in orderDetail and drawn by
 * getOrderContent. The thumbnails become clickable only after that and open LoadImageVIew on the
 * matching URL.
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

public class OrderCancleActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mReturn,mImage1,mImage2,mImage3;
    private TextView mNumber,mTime,mState,mType,mContent,mLabel,mReason;
    /**
     * The raw extras read under orderId and orderType; both must hold decimal integers by the time
     * getordercontent parses them.
     */
    private String type,id;
    private List<?> images;
    private OrderDetail orderDetail;
    @Override
    protected int setLayout() {
        return R.layout.activity_order_personal_content;
    }

    @Override
    protected void initView() {
        mReturn=findViewById(R.id.iv_order_personal_return);
        mImage1=findViewById(R.id.iv_order_personal_image1);
        mImage2=findViewById(R.id.iv_order_personal_image2);
        mImage3=findViewById(R.id.iv_order_personal_image3);
        mNumber=findViewById(R.id.tv_order_personal_num);
        mTime=findViewById(R.id.tv_order_personal_time);
        mState=findViewById(R.id.tv_order_personal_state);
        mType=findViewById(R.id.tv_order_personal_type);
        mContent=findViewById(R.id.tv_order_personal_content);
        mLabel=findViewById(R.id.tv_order_personal_label);
        mReason=findViewById(R.id.tv_order_personal_reason);

        Intent intent = getIntent();
        if (intent!=null){
            id = intent.getStringExtra("orderId");
            type = intent.getStringExtra("orderType");
        }
    }

    @Override
    protected void initListener() {
        // Only the back arrow listens at first; thumbnail listeners are added once the image list
        // is known.
        mReturn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getordercontent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_order_personal_return:
                finish();
                break;
            // The index matches the slot. Slots left without an image are made INVISIBLE and get
            // no clicks, so a reachable slot's index is within the list.
            case R.id.iv_order_personal_image1:
                String url1 = images.get(0).toString();
                Intent intent1 = new Intent(this, LoadImageVIew.class);
                intent1.putExtra("url",url1);
                startActivity(intent1);
                break;
            case R.id.iv_order_personal_image2:
                String url2 = images.get(1).toString();
                Intent intent2 = new Intent(this, LoadImageVIew.class);
                intent2.putExtra("url",url2);
                startActivity(intent2);
                break;
            case R.id.iv_order_personal_image3:
                String url3 = images.get(2).toString();
                Intent intent3 = new Intent(this, LoadImageVIew.class);
                intent3.putExtra("url",url3);
                startActivity(intent3);
                break;

        }
    }
    private void getordercontent() {
        // A null or non-numeric extra throws NumberFormatException here, before any request is
        // made.
        int order_id = Integer.valueOf(id);
        int order_type = Integer.valueOf(type);
        Map<String,Integer> map = new HashMap<>();
        map.put("order_id",order_id);
        map.put("order_type",order_type);

        HttpUtil.getInterface()
                .orderdetail(map).enqueue(new Callback<OrderDetail>() {
            @Override
            public void onResponse(@NonNull Call<OrderDetail> call, @NonNull Response<OrderDetail> response) {
                try {
                    orderDetail = response.body();
                    String code = orderDetail.getCode();
                    String message = orderDetail.getMessage();
                    // Unlike the unclaimed-order screen, every code other than "200" shows the
                    // server message here.
                    if (code.equals("200")) {
                        // Rendering runs inside this try, so an exception while filling the views,
                        // such as a failed label trim, ends in the generic failure toast.
                        getOrderContent();
                    }else {
                        Toast.makeText(OrderCancleActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(OrderCancleActivity.this, "获取数据失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(@NonNull Call<OrderDetail> call, @NonNull Throwable t) {
                // Reached on transport errors, not on error codes, which arrive through
                // onResponse.
                Toast.makeText(OrderCancleActivity.this, "服务器错误，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getOrderContent() {
        // Assumes orderDetail holds a "200" reply; it is called only from the response handler
        // after that check.
        mNumber.setText(orderDetail.getData().getOrder_num());
        mTime.setText(orderDetail.getData().getCtime());
        mState.setText(orderDetail.getData().getStatus_data());
        mType.setText(orderDetail.getData().getType());
        mContent.setText(orderDetail.getData().getContent());
        mReason.setText(orderDetail.getData().getCancel_text());
        // Drops the first and last characters of the tag's string form: [late, other] becomes
        // late, other, and [] becomes empty. A string shorter than two characters makes substring
        // throw, and the caller's catch reports that.
        mLabel.setText(orderDetail.getData().getCancel_tag().toString()
                .substring(1,orderDetail.getData().getCancel_tag().toString().length()-1));
        images = orderDetail.getData().getImages();
        // Thumbnails follow a fixed rule: an empty list attaches no listeners, sizes 1 to 3 fill
        // that many slots, and four or more fill all three with the first three.
        if (images.size()!=0){
            mImage1.setOnClickListener(this);
            mImage2.setOnClickListener(this);
            mImage3.setOnClickListener(this);
            for (int i=0;i<images.size();i++){
                if (images.size()==1){
                    // Glide loads asynchronously; the cast needs every shown entry to be a String.
                    Glide.with(this)
                            .load((String) images.get(0))
                            .into(mImage1);
                    mImage2.setVisibility(View.INVISIBLE);
                    mImage3.setVisibility(View.INVISIBLE);
                }else if (images.size()==2){
                    Glide.with(this)
                            .load((String) images.get(0))
                            .into(mImage1);
                    Glide.with(this)
                            .load((String) images.get(1))
                            .into(mImage2);
                    mImage3.setVisibility(View.INVISIBLE);
                }else if (images.size()>=3){
                    Glide.with(this)
                            .load((String) images.get(0))
                            .into(mImage1);
                    Glide.with(this)
                            .load((String) images.get(1))
                            .into(mImage2);
                    Glide.with(this)
                            .load((String) images.get(2))
                            .into(mImage3);
                }
            }
        }
    }
}
