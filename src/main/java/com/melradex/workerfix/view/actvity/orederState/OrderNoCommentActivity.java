/*
 * Shows an order waiting for the customer's review and keeps polling it. getordercontent uses the
 * id and type from the launching intent. It runs once in initData and then every TIME milliseconds
 * through a Handler task that reschedules itself. Each "200" reply redraws the text and thumbnails
 * in getOrderContent, and orderJump then checks the status. At status 7 the screen moves to
 * EvaluateOrderActivity and closes. onDestroy removes the pending task so polling ends with the
 * activity.
 */
package com.melradex.workerfix.view.actvity.orederState;

import android.content.Intent;
import android.os.Handler;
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

public class OrderNoCommentActivity extends BaseActivity implements View.OnClickListener {
    private OrderDetail orderDetail;
    private ImageView mReturn, mImage1, mImage2, mImage3;
    private TextView mNum, mTime, mState, mType, mFault, mMoney;
    private String id, type;
    private List<?> images;
    /**
     * Polling interval in milliseconds. With 5000, polls go out about 5 s, 10 s and 15 s after
     * initView, on top of the immediate load from initData.
     */
    private int TIME = 5000;
    /**
     * Created during field initialisation, so it posts to the thread that builds the activity, the
     * main thread, where the views may be changed.
     */
    Handler handler = new Handler();
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            // The next run is queued before fetching, so polling continues whatever the reply.
            // Each tick sends a new request even if the last one has not answered, and the later
            // reply overwrites orderDetail.
            handler.postDelayed(this, TIME);
            getordercontent();
        }
    };

    @Override
    protected int setLayout() {
        return R.layout.activity_order_no_comment;
    }

    @Override
    protected void initView() {
        mNum = findViewById(R.id.tv_no_comment_number);
        mTime = findViewById(R.id.tv_no_comment_time);
        mState = findViewById(R.id.tv_no_comment_state);
        mType = findViewById(R.id.tv_no_comment_type);
        mFault = findViewById(R.id.tv_no_comment_fault);
        mMoney = findViewById(R.id.tv_no_comment_money);
        mReturn = findViewById(R.id.iv_no_comment_return);
        mImage1 = findViewById(R.id.iv_no_comment_image1);
        mImage2 = findViewById(R.id.iv_no_comment_image2);
        mImage3 = findViewById(R.id.iv_no_comment_image3);

        Intent intent = getIntent();
        if (intent != null) {
            // Read as strings under orderid and type, the keys NotGrabOrder sends on a successful
            // claim; they are parsed again on every poll.
            id = intent.getStringExtra("orderid");
            type = intent.getStringExtra("type");
        }
        //设置重复定时器
        handler.postDelayed(runnable, TIME);
    }

    @Override
    protected void initListener() {
        mReturn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getordercontent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_no_comment_return:
                finish();
                break;
            // Same index rule as the other screens: slots hidden as INVISIBLE take no clicks, so a
            // tapped slot has a matching list entry.
            case R.id.iv_no_comment_image1:
                String url1 = images.get(0).toString();
                Intent intent1 = new Intent(this, LoadImageVIew.class);
                intent1.putExtra("url", url1);
                startActivity(intent1);
                break;
            case R.id.iv_no_comment_image2:
                String url2 = images.get(1).toString();
                Intent intent2 = new Intent(this, LoadImageVIew.class);
                intent2.putExtra("url", url2);
                startActivity(intent2);
                break;
            case R.id.iv_no_comment_image3:
                String url3 = images.get(2).toString();
                Intent intent3 = new Intent(this, LoadImageVIew.class);
                intent3.putExtra("url", url3);
                startActivity(intent3);
                break;

        }
    }

    private void getordercontent() {
        // Parsed again on each call; a missing or non-numeric extra makes Integer.valueOf throw
        // before the request goes out.
        int order_id = Integer.valueOf(id);
        int order_type = Integer.valueOf(type);
        Map<String, Integer> map = new HashMap<>();
        map.put("order_id", order_id);
        map.put("order_type", order_type);

        HttpUtil.getInterface()
                .orderdetail(map).enqueue(new Callback<OrderDetail>() {
            @Override
            public void onResponse(@NonNull Call<OrderDetail> call, @NonNull Response<OrderDetail> response) {
                try {
                    orderDetail = response.body();
                    String code = orderDetail.getCode();
                    String message = orderDetail.getMessage();
                    if (code.equals("200")) {
                        // On success the whole screen is redrawn and the status is checked, so a
                        // change on the server shows within one polling interval.
                        getOrderContent();
                    } else {
                        // Any other code shows the server message, which can repeat every interval
                        // while the server keeps refusing.
                        Toast.makeText(OrderNoCommentActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(OrderNoCommentActivity.this, "获取数据失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<OrderDetail> call, @NonNull Throwable t) {
                Toast.makeText(OrderNoCommentActivity.this, "服务器错误，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getOrderContent() {
        // The label prefixes are built here, and each setText replaces the whole text, so repeated
        // polls never pile up text.
        mNum.setText("订单号： " + orderDetail.getData().getOrder_num());
        mTime.setText("下单时间： " + orderDetail.getData().getCtime());
        mState.setText("状态： " + orderDetail.getData().getStatus_data());
        mType.setText("维修类型： " + orderDetail.getData().getType());
        mFault.setText("故障描述： " + orderDetail.getData().getContent());
        mMoney.setText("金额： " + orderDetail.getData().getPrice());
        images = orderDetail.getData().getImages();
        // Same thumbnail rule: an empty list attaches no listeners, sizes 1 to 3 fill that many
        // slots, and four or more fill all three with the first three.
        if (images.size() != 0) {
            // Listeners and image loads are applied again on every poll; setting the same listener
            // again only replaces it.
            mImage1.setOnClickListener(this);
            mImage2.setOnClickListener(this);
            mImage3.setOnClickListener(this);
            for (int i = 0; i < images.size(); i++) {
                if (images.size() == 1) {
                    Glide.with(this)
                            .load((String) images.get(0))
                            .into(mImage1);
                    mImage2.setVisibility(View.INVISIBLE);
                    mImage3.setVisibility(View.INVISIBLE);
                } else if (images.size() == 2) {
                    Glide.with(this)
                            .load((String) images.get(0))
                            .into(mImage1);
                    Glide.with(this)
                            .load((String) images.get(1))
                            .into(mImage2);
                    mImage3.setVisibility(View.INVISIBLE);
                } else if (images.size() >= 3) {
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
        // Runs after drawing, so the views are filled even on the reply that triggers the jump.
        orderJump();
    }

    //订单状态为7时跳转到评价页面
    private void orderJump() {
        // Only status 7 is acted on; any other status keeps this screen open and polling.
        int status = orderDetail.getData().getStatus();
        if (status == 7) {
            Intent intent = new Intent(this, EvaluateOrderActivity.class);
            // Forwards the unparsed id and type strings under the same keys this screen read.
            intent.putExtra("orderid", id);
            intent.putExtra("type", type);
            startActivity(intent);
            // Finishing leads to onDestroy, which cancels the queued poll so no further ticks
            // start.
            finish();
        }
    }

    //取消定时器
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the runnable would keep rescheduling itself and fetching after the screen
        // is gone.
        handler.removeCallbacks(runnable);
    }
}
