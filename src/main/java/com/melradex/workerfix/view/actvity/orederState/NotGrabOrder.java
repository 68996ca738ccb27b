/*
 * Shows an order that nobody has claimed yet and lets the worker claim it. The order id and type
 * come from the launching intent. getOrderDetail fetches the detail through HttpUtil's orderdetail
 * call, and on a "200" reply getOrderContent fills the text views and up to three thumbnails from
 * the shared orderDetail and images fields. The button sends robOrder's orderreceiving request.
 * Success plays a sound and hands the same id and type to OrderSingleContent. Tapping a thumbnail
 * opens LoadImageVIew with that image's URL.
 */
package com.melradex.workerfix.view.actvity.orederState;

import android.content.Intent;
import android.media.MediaPlayer;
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
import com.melradex.workerfix.user.User;
import com.melradex.workerfix.utils.SharePreUtils;
import com.melradex.workerfix.view.actvity.LoadImageVIew;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotGrabOrder extends BaseActivity implements View.OnClickListener {
    private ImageView mReturn, mImage1, mImage2, mImage3;
    private Button mButton;
    private TextView mNumber, mTime, mType, mState, mContent;
    private OrderDetail orderDetail;
    /**
     * Set only by getOrderContent. The thumbnail click cases index into it, and thumbnail
     * listeners are attached in that same step, after this list is set and found non-empty.
     */
    private List<?> images;
    /**
     * Read from the launching intent and reused by both requests, so initView must have run before
     * the fetch in initData.
     */
    private int order_id, order_type;

    @Override
    protected int setLayout() {
        return R.layout.activity_order_not_grab;
    }

    @Override
    protected void initView() {
        mReturn = findViewById(R.id.iv_order_not_grab_return);
        mImage1 = findViewById(R.id.iv_order_not_grab_image1);
        mImage2 = findViewById(R.id.iv_order_not_grab_image2);
        mImage3 = findViewById(R.id.iv_order_not_grab_image3);
        mNumber = findViewById(R.id.tv_order_not_grab_num);
        mTime = findViewById(R.id.tv_order_not_grab_time);
        mType = findViewById(R.id.tv_order_not_grab_type);
        mState = findViewById(R.id.tv_order_not_grab_state);
        mContent = findViewById(R.id.tv_order_not_grab_content);
        mButton = findViewById(R.id.bt_order_not_grab_button);

        Intent intent = getIntent();
        if (intent != null) {
            // order_id arrives as a string extra and is parsed here; a missing or non-numeric
            // extra makes Integer.valueOf throw. order_type is an int extra that defaults to 0
            // when absent.
            order_id = Integer.valueOf(intent.getStringExtra("order_id"));
            order_type = intent.getIntExtra("order_type", 0);
        }
    }

    @Override
    protected void initListener() {
        mReturn.setOnClickListener(this);
        // At first only the back arrow and the claim button listen; the thumbnails get listeners
        // once getOrderContent has data.
        mButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getOrderDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_order_not_grab_return:
                finish();
                break;
            // Each thumbnail case opens the viewer on the matching list index. A slot hidden as
            // INVISIBLE receives no touch events, so with one image only index 0 can be tapped,
            // and with two only 0 and 1.
            case R.id.iv_order_not_grab_image1:
                String url1 = images.get(0).toString();
                Intent intent1 = new Intent(this, LoadImageVIew.class);
                intent1.putExtra("url", url1);
                startActivity(intent1);
                break;

            case R.id.iv_order_not_grab_image2:
                String url2 = images.get(1).toString();
                Intent intent2 = new Intent(this, LoadImageVIew.class);
                intent2.putExtra("url", url2);
                startActivity(intent2);
                break;

            case R.id.iv_order_not_grab_image3:
                String url3 = images.get(2).toString();
                Intent intent3 = new Intent(this, LoadImageVIew.class);
                intent3.putExtra("url", url3);
                startActivity(intent3);
                break;

            case R.id.bt_order_not_grab_button:
                robOrder();
                break;
        }
    }

    /**
     * Claims the order for the worker stored under worker_id in shared preferences, or worker 0
     * when none is saved. "200" plays a sound, opens OrderSingleContent and closes this screen.
     * "0" shows the server message and stays. "-1" shows it and closes. Any other code does
     * nothing.
     */
    private void robOrder() {
        Map<String, Integer> map = new HashMap<>();
        map.put("worker_id", SharePreUtils.getValue(this, "worker_id", 0));
        map.put("order_id", order_id);
        map.put("order_type", order_type);

        HttpUtil.getInterface()
                .orderreceiving(map).enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                // A null body, a null code, or MediaPlayer.create returning null makes this block
                // throw, and the catch turns that into the generic failure toast.
                try {
                    User body = response.body();
                    String code = body.getCode();
                    String message = body.getMessage();
                    switch (code) {
                        case "200":
                            MediaPlayer player = MediaPlayer.create(NotGrabOrder.this, R.raw.jiedan_music);
                            // The player releases itself when playback ends, because this activity
                            // finishes a few lines later and no field keeps a reference to it.
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            player.start();
                            Intent intent = new Intent(NotGrabOrder.this, OrderSingleContent.class);
                            String id1 = String.valueOf(order_id);
                            String type1 = String.valueOf(order_type);
                            // OrderSingleContent receives both values as strings under orderid and
                            // type, not the keys or types this screen read.
                            intent.putExtra("orderid", id1);
                            intent.putExtra("type", type1);
                            startActivity(intent);
                            finish();
                            break;
                        case "0":
                            Toast.makeText(NotGrabOrder.this, message, Toast.LENGTH_SHORT).show();
                            break;
                        case "-1":
                            Toast.makeText(NotGrabOrder.this, message, Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                    }
                } catch (Exception e) {
                    Toast.makeText(NotGrabOrder.this, "获取数据失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                // onFailure covers transport errors such as no connection; server-side error codes
                // arrive through onResponse instead.
                Toast.makeText(NotGrabOrder.this, "服务器错误，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only "200" renders the order and "0" shows the server message; any other code leaves the
     * screen unfilled without a notice.
     */
    public void getOrderDetail() {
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
                        // getOrderContent runs inside this try, so a missing data object or a
                        // non-string image entry during rendering also ends in the failure toast
                        // below.
                        getOrderContent();
                    } else if (code.equals("0")) {
                        Toast.makeText(NotGrabOrder.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(NotGrabOrder.this, "获取数据失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<OrderDetail> call, @NonNull Throwable t) {
                Toast.makeText(NotGrabOrder.this, "服务器异常，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void getOrderContent() {
        // Assumes orderDetail holds a "200" reply, which its only caller checks before calling.
        mNumber.setText(orderDetail.getData().getOrder_num());
        mTime.setText(orderDetail.getData().getCtime());
        mState.setText(orderDetail.getData().getStatus_data());
        mType.setText(orderDetail.getData().getType());
        mContent.setText(orderDetail.getData().getContent());
        images = orderDetail.getData().getImages();
        // An empty image list adds no thumbnail listeners and hides no slot, so all three stay as
        // the layout defines them.
        if (images.size() != 0) {
            mImage1.setOnClickListener(this);
            mImage2.setOnClickListener(this);
            mImage3.setOnClickListener(this);
            // The branch depends only on the list size, so every pass does the same work. Sizes 1
            // to 3 fill that many slots; four or more fill all three with the first three.
            for (int i = 0; i < images.size(); i++) {
                if (images.size() == 1) {
                    // Glide loads each URL asynchronously into its view; the cast requires every
                    // entry shown to be a String.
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
    }
}
