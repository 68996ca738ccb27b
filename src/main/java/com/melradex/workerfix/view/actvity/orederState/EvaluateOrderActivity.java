/*
 * Shows a completed order that has already been rated, with its details, tags, rating and up to
 * three photos. initView reads the "orderid" and "type" extras. initData sends them as integers to
 * the orderdetail request, and a "200" reply stored in orderDetail drives getOrderContent to fill
 * the screen. Photo click listeners are attached only when the reply has images; each opens
 * LoadImageVIew with the URL at that position. The share icon opens a OnekeyShare panel with fixed
 * content.
 */
package com.melradex.workerfix.view.actvity.orederState;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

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

/**
 * 已被评价的订单
 */

public class EvaluateOrderActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mReturn;
    private ImageView mImage1;
    private ImageView mImage2;
    private ImageView mImage3;
    private ImageView mShare;
    private TextView mNum;
    private TextView mState;
    private TextView mTime;
    private TextView mType;
    private TextView mFault;
    private TextView mMoney;
    private TextView mContent;
    private TextView mLabel;
    private RatingBar mStars;
    /**
     * Order id and type from the intent, both expected to hold integer strings.
     */
    private String id;
    private String type;
    private OrderDetail orderDetail;
    /**
     * Image URLs from the last detail reply, shared by getOrderContent and the photo click cases.
     */
    private List<?> images;

    @Override
    protected int setLayout() {
        return R.layout.activity_evaluate_order;
    }
    @Override
    protected void initView() {
        mReturn = (ImageView) findViewById(R.id.iv_evaluate_order_return);
        mImage1 = (ImageView) findViewById(R.id.iv_evaluate_order_image1);
        mImage2 = (ImageView) findViewById(R.id.iv_evaluate_order_image2);
        mImage3 = (ImageView) findViewById(R.id.iv_evaluate_order_image3);
        mShare = (ImageView) findViewById(R.id.iv_evaluate_order_share);
        mNum = (TextView) findViewById(R.id.tv_evaluate_order_number);
        mState = (TextView) findViewById(R.id.tv_evaluate_order_state);
        mTime = (TextView) findViewById(R.id.tv_evaluate_order_time);
        mType = (TextView) findViewById(R.id.tv_evaluate_order_type);
        mFault = (TextView) findViewById(R.id.tv_evaluate_order_fault);
        mMoney = (TextView) findViewById(R.id.tv_evaluate_order_money);
        mContent = (TextView) findViewById(R.id.tv_evaluate_order_content);
        mLabel = (TextView) findViewById(R.id.tv_evaluate_order_label);
        mStars = (RatingBar) findViewById(R.id.rb_evaluate_order_stars);
        // Without an intent both fields stay null and cannot be parsed later.
        Intent intent = getIntent();
        if (intent != null){
            id = intent.getStringExtra("orderid");
            type = intent.getStringExtra("type");
        }
    }
    @Override
    protected void initListener() {
        mReturn.setOnClickListener(this);
        mShare.setOnClickListener(this);
    }
    @Override
    protected void initData() {
        getordercontent();
    }
    /**
     *  获取数据
     */
    private void getordercontent() {
        // Both values are parsed here, outside the callback's try, so they must be decimal
        // integers.
        int order_id = Integer.valueOf(id);
        int order_type = Integer.valueOf(type);
        // The request takes its parameters as a map with keys order_id and order_type.
        Map<String, Integer> map =new HashMap<>();
        map.put("order_id",order_id);
        map.put("order_type",order_type);
        HttpUtil.getInterface().orderdetail(map).enqueue(new Callback<OrderDetail>() {
            @Override
            public void onResponse(@NonNull Call<OrderDetail> call, @NonNull Response<OrderDetail> response) {
                try {
                    // Kept in a field so getOrderContent can read it after this callback.
                    orderDetail = response.body();
                    String code = orderDetail.getCode();
                    String message = orderDetail.getMessage();
                    if (code.equals("200")){
                        // Runs inside the try, so a missing data object or image list ends in the
                        // generic failure toast.
                        getOrderContent();
                    }else {
                        Toast.makeText(EvaluateOrderActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(EvaluateOrderActivity.this, "获取数据失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<OrderDetail> call, @NonNull Throwable t) {
                Toast.makeText(EvaluateOrderActivity.this, "服务器错误，请稍后再试！", Toast.LENGTH_SHORT).show();

            }
        });
    }
    /**
     * 填充页面
     */
    private void getOrderContent() {
        Log.e("ordercontent",orderDetail.getData().toString());
        mNum.setText("订单号："+orderDetail.getData().getOrder_num());
        mTime.setText("完成时间： "+orderDetail.getData().getCtime());
        mState.setText("状态： "+orderDetail.getData().getStatus_data());
        mType.setText("维修类型： "+orderDetail.getData().getType());
        mFault.setText("故障文字描述： "+orderDetail.getData().getContent());
        mMoney.setText("金额： "+orderDetail.getData().getPrice());
        mContent.setText("评价文字： "+orderDetail.getData().getComments());
        mStars.setRating(orderDetail.getData().getStars());
        // Drops the first and last characters of the tag value's string form, so a list printed as
        // "[quick, tidy]" shows as "quick, tidy".
        mLabel.setText("标签： "+orderDetail.getData().getComment_tag().toString().substring(1,orderDetail.getData().getComment_tag().toString().length()-1));
        images = orderDetail.getData().getImages();
        // With no images, no photo listeners are set and the three image views keep their layout
        // state.
        if (images.size() != 0){
            mImage1.setOnClickListener(this);
            mImage2.setOnClickListener(this);
            mImage3.setOnClickListener(this);
            // The branches depend only on the list size. With more than three images the last
            // branch shows the first three.
            for (int i = 0; i <images.size() ; i++) {
                if (images.size()==1){
                    Glide.with(this).load((String) images.get(0)).into(mImage1);
                    // INVISIBLE hides the unused slots but keeps their space, so the row layout
                    // does not shift.
                    mImage2.setVisibility(View.INVISIBLE);
                    mImage3.setVisibility(View.INVISIBLE);
                }
                else if(images.size()==2){
                    Glide.with(this).load((String) images.get(0)).into(mImage1);
                    Glide.with(this).load((String) images.get(1)).into(mImage2);
                    mImage3.setVisibility(View.INVISIBLE);
                }else if(images.size()>=3){
                    mImage1.setOnClickListener(this);
                    Glide.with(this).load((String) images.get(0)).into(mImage1);
                    Glide.with(this).load((String) images.get(1)).into(mImage2);
                    Glide.with(this).load((String) images.get(2)).into(mImage3);
                }
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_evaluate_order_return:
                // The transition is set before finish to choose the exit animation.
                overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
                finish();

                break;
            case R.id.iv_evaluate_order_share:
                // Shows a short toast, then opens the share panel.
                Toast.makeText(this, "分享", Toast.LENGTH_SHORT).show();
                showShare();
                break;
            case R.id.iv_evaluate_order_image1:
                // This case is reached only after getOrderContent set the listener, which requires
                // a non-empty list. Each photo case passes the URL at its own position.
                String url1 = images.get(0).toString();
                Intent intent = new Intent(EvaluateOrderActivity.this, LoadImageVIew.class);
                intent.putExtra("url",url1);
                startActivity(intent);

                break;
            case R.id.iv_evaluate_order_image2:
                String url2 = images.get(1).toString();
                Intent intent1 = new Intent(EvaluateOrderActivity.this, LoadImageVIew.class);
                intent1.putExtra("url",url2);
                startActivity(intent1);

                break;
            case R.id.iv_evaluate_order_image3:
                String url3 = images.get(2).toString();
                Intent intent2 = new Intent(EvaluateOrderActivity.this, LoadImageVIew.class);
                intent2.putExtra("url",url3);
                startActivity(intent2);

                break;
        }
    }
    /**
     * 分享
     */
    private void showShare() {
            // Fills the share panel with fixed title link, text, local image path, comment and
            // site values. The site name comes from the app_name string. SSO authorization is
            // turned off before the panel is shown on this activity.
            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            oks.disableSSOWhenAuthorize();

            // 标题的链接
            oks.setTitleUrl("http://sharesdk.cn");
            // text是分享文本
            oks.setText("我是分享文本");
            // imagePath是图片的本地路径
            oks.setImagePath("/sdcard/test.jpg");//确保SDcard下面存在此张图片
            // 分享的链接
            oks.setUrl("http://sharesdk.cn");
            // comment是我对这条分享的评论
            oks.setComment("我是测试评论文本");
            // site是分享此内容的网站名称
            oks.setSite(getString(R.string.app_name));
            // siteUrl是分享此内容的网站地址
            oks.setSiteUrl("http://sharesdk.cn");

            // 启动分享GUI
            oks.show(this);
        }
}
