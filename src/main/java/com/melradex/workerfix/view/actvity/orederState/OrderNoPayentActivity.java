/*
 * Shows an order that is waiting for the customer to pay, and keeps refreshing it until its status
 * moves on. initData fetches the order once, and initView schedules a runnable on the main-thread
 * handler that fetches it again every TIME milliseconds. Each successful reply is stored in
 * orderDetail and copied into the views. orderJump then checks the status: for 2, 5, 6 or 8 it
 * opens the matching screen and finishes this one. Tapping the phone text opens a confirm dialog
 * that passes the customer's number to the dialer, and onDestroy removes the pending runnable so
 * polling ends with the activity.
 */
package com.melradex.workerfix.view.actvity.orederState;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

/*等待客户付款*/
public class OrderNoPayentActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mReturn,mImage1,mImage2,mImage3;
    private TextView mNumber,mTime,mState,mType,mContent,mName,mPhone,mAddress;
    /**
     * Parsed from the launching intent's string extras and sent as the two request keys on every
     * poll.
     */
    private int order_id, order_type;
    /**
     * Image URLs from the latest successful reply; the thumbnail click cases read indexes 0 to 2
     * from it.
     */
    private List<?> images;
     private OrderDetail orderDetail;
    /**
     * Polling interval in milliseconds, used both for the first delay and for each repeat.
     */
    private int TIME = 5000;
    /**
     * Created with the no-argument constructor while the activity is built, so posted runnables
     * run on the main thread and may touch views.
     */
    Handler handler = new Handler();
    @Override
    protected int setLayout() {
        return R.layout.activity_order_on_payment;
    }

    @Override
    protected void initView() {
        mReturn = (ImageView) findViewById(R.id.iv_order_no_payment_return);
        mImage1 = (ImageView) findViewById(R.id.iv_order_no_payment_image1);
        mImage2 = (ImageView) findViewById(R.id.iv_order_no_payment_image2);
        mImage3 = (ImageView) findViewById(R.id.iv_order_no_payment_image3);
        mNumber = (TextView) findViewById(R.id.tv_order_no_payment_num);
        mTime = (TextView) findViewById(R.id.tv_order_no_payment_time);
        mState = (TextView) findViewById(R.id.tv_order_no_payment_state);
        mType = (TextView) findViewById(R.id.tv_order_no_payment_type);
        mContent = (TextView) findViewById(R.id.tv_order_no_payment_content);
        mName = (TextView) findViewById(R.id.tv_order_no_payment_name);
        mAddress = (TextView) findViewById(R.id.tv_order_no_payment_address);
        mPhone = (TextView) findViewById(R.id.tv_order_no_payment_phone);
        Intent intent = getIntent();
        if(intent != null){
            // Both extras must be decimal text, for example "42" becomes 42; Integer.valueOf
            // throws NumberFormatException on null or other text.
            order_id = Integer.valueOf(intent.getStringExtra("orderid"));
            order_type = Integer.valueOf(intent.getStringExtra("type"));
        }
        // The immediate load is started by initData, so this only schedules the first refresh,
        // 5000 ms out.
        handler.postDelayed(runnable,TIME);
    }

    @Override
    protected void initListener() {
            mReturn.setOnClickListener(this);
            mPhone.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getordercontent();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_order_no_payment_return:
                finish();
                break;
            // Thumbnail listeners are attached only when the reply has images, and views hidden
            // with INVISIBLE receive no taps, so each index here is reached only when that slot
            // was loaded.
            case R.id.iv_order_no_payment_image1:
                String url1 = images.get(0).toString();
                Intent intent1 = new Intent(this,LoadImageVIew.class);
                intent1.putExtra("url",url1);
                startActivity(intent1);
                break;
            case R.id.iv_order_no_payment_image2:
                String url2 = images.get(1).toString();
                Intent intent2 = new Intent(this,LoadImageVIew.class);
                intent2.putExtra("url",url2);
                startActivity(intent2);
                break;
            case R.id.iv_order_no_payment_image3:
                String url3 = images.get(2).toString();
                Intent intent3 = new Intent(this,LoadImageVIew.class);
                intent3.putExtra("url",url3);
                startActivity(intent3);
                break;
            case R.id.tv_order_no_payment_phone:
                // orderDetail is null until the first successful poll.
                if (orderDetail != null) {
                    dialogcallPhone();
                }
                break;
                default:
                break;
        }
    }

    /**
     * Reposts itself before fetching, so the next run is queued even if this fetch fails; only
     * removeCallbacks in onDestroy breaks the chain.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //每隔5s执行
            handler.postDelayed(this, TIME);

            getordercontent();
        }
    };
    /**
     * Sends order_id and order_type and enqueues the call asynchronously; state changes only in
     * the callback, so a slow server can leave several polls in flight at once.
     */
    private void getordercontent(){
        Map<String,Integer> map = new HashMap<>();
        map.put("order_id",order_id);
        map.put("order_type",order_type);
        HttpUtil.getInterface().orderdetail(map).enqueue(new Callback<OrderDetail>() {
            @Override
            public void onResponse(@NonNull Call<OrderDetail> call, @NonNull Response<OrderDetail> response) {
                   // A null body or code throws inside this try and shows the generic toast. So
                   // does any exception from filling the views or switching screens in
                   // getOrderContent. Only a "200" reply replaces the order kept in orderDetail.
                   try{
                       OrderDetail body = response.body();
                       String code = body.getCode();
                       String ms = body.getMessage();
                       if(code.equals("200")){
                              orderDetail = body;
                              getOrderContent();
                       }else{
                           Toast.makeText(OrderNoPayentActivity.this,ms,Toast.LENGTH_SHORT).show();
                       }
                   }catch (Exception e){
                       Toast.makeText(OrderNoPayentActivity.this,"获取数据失败，请稍后再试！",Toast.LENGTH_SHORT).show();
                   }
            }

            @Override
            public void onFailure(@NonNull Call<OrderDetail> call, @NonNull Throwable t) {
                // A transport failure leaves orderDetail and the views as they were; the next
                // scheduled poll tries again.
                Toast.makeText(OrderNoPayentActivity.this,"服务器错误，请稍后再试！",Toast.LENGTH_SHORT).show();

            }
        });
    }
    /**
     * Reads everything from orderDetail.getData(), which must be non-null; the caller's try turns
     * any exception here into the generic toast.
     */
    private void getOrderContent(){
        mNumber.setText(orderDetail.getData().getOrder_num());
        mTime.setText(orderDetail.getData().getCtime());
        mState.setText(orderDetail.getData().getStatus_data());
        mType.setText(orderDetail.getData().getType());
        mContent.setText(orderDetail.getData().getContent());
        mName.setText(orderDetail.getData().getCustomer_name());
        mAddress.setText(orderDetail.getData().getAddress());
        images = orderDetail.getData().getImages();
        // Shows up to three thumbnails. One URL hides slots 2 and 3, two URLs hide slot 3, and
        // three or more fill all three slots and ignore the rest. An empty list leaves the slots
        // without click listeners.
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
        // Runs on every successful poll, so the first refresh that sees a new status switches
        // screens.
        orderJump();
    }


    private void orderJump(){
        int status = orderDetail.getData().getStatus();
        String id = String.valueOf(order_id);
        String type = String.valueOf(order_type);
        // Status 2 passes "orderId"/"orderType", while the other branches pass "orderid"/"type",
        // the keys the refuse and replace screens read. finish() after each start keeps this
        // screen off the back stack and, through onDestroy, stops polling. Any other status keeps
        // this screen.
        if(status == 2){
            Intent intent = new Intent(this,OrderCancleActivity.class);
            intent.putExtra("orderId",id);
            intent.putExtra("orderType",type);
            startActivity(intent);
            finish();
        }else if(status ==5){
            Intent intent = new Intent(this,OrderRefusePaymetActivity.class);
            intent.putExtra("orderid",id);
            intent.putExtra("type",type);
            startActivity(intent);
            finish();
        }else if(status ==6){
            Intent intent = new Intent(this,OrderNoCommentActivity.class);
            intent.putExtra("orderid",id);
            intent.putExtra("type",type);
            startActivity(intent);
            finish();
        }else if(status == 8){
            Intent intent = new Intent(this,OrderReplacePaymentActivity.class);
            intent.putExtra("orderid",id);
            intent.putExtra("type",type);
            startActivity(intent);
            finish();
        }
    }
   /*拨打电话*/
    private void dialogcallPhone(){
        // Inflated with a null parent because the dialog supplies its own window.
        final View view = LayoutInflater.from(this).inflate(R.layout.show_dialog_phone,null);
        TextView mPhone_Num = (TextView) view.findViewById(R.id.tv_dialog_phone_number);
        final TextView mPhone_cencel = (TextView) view.findViewById(R.id.tv_dialog_phone_cencel);
        final TextView mPhone_confirm = (TextView) view.findViewById(R.id.tv_dialog_phone_confirm);
        mPhone_Num.setText(orderDetail.getData().getCustomer_phone());
        Dialog dialog = new Dialog(OrderNoPayentActivity.this,R.style.Dialog_FS);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 80% of the screen width in pixels, for example 1080 * 8 / 10 = 864; multiplying before
        // dividing avoids losing the remainder early in integer division.
        params.width = this.getResources().getDisplayMetrics().widthPixels*8/10;
        dialog.show();
        mPhone_cencel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        mPhone_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the number again from orderDetail, which a poll may have replaced since
                // the dialog opened.
                callPhone();
                dialog.dismiss();
            }
        });

    }
    private void callPhone(){
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+orderDetail.getData().getCustomer_phone()));
        startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the handler would keep rerunning the runnable, and fetching, after the
        // activity is destroyed.
        handler.removeCallbacks(runnable);
    }

}
