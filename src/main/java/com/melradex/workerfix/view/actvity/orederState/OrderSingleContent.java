/*
 * Shows one repair order to the worker and lets them enter the repair amount to close it. initView
 * reads the "orderid" and "type" strings from the launching Intent, and initData calls
 * getOrderDetail, which parses them into order_id and order_type and requests the order; on code
 * "200" getOrderContent copies the reply into the text views and up to three image slots. The
 * reply is kept in orderDetail, data and images, which the click handlers read later, while
 * postMoney reuses order_id and order_type. Tapping an image opens LoadImageVIew with its URL, the
 * phone number opens a confirm dialog that leads to the dialer, and the button submits the amount
 * and, on "200", moves to OrderNoPayentActivity.
 */
package com.melradex.workerfix.view.actvity.orederState;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.user.OrderDetail;
import com.melradex.workerfix.user.User;
import com.melradex.workerfix.view.actvity.LoadImageVIew;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderSingleContent extends BaseActivity implements View.OnClickListener{
    private TextView mOrderNum;//单号
    private TextView mOrderState;//状态
    private TextView mOrderTime;//时间
    private TextView mOrderType;//类型
    private TextView mOrderContent;//内容
    private TextView mOrderName;//客户姓名
    private TextView mOrderPhone;//客户电话
    private TextView mOrderAddress;//维修地址
    private EditText mOrderMoney;//维修金额
    private ImageView mReturn;//返回button
    private ImageView mImage1;
    private ImageView mImage2;
    private ImageView mImage3;
    private Button mButton;//收工
    /**
     * type and id hold the raw Intent extras as strings; order_id and order_type are their parsed
     * forms, filled in getOrderDetail.
     */
    private String type;
    private String id;
    private int order_id;
    private int order_type;
    private OrderDetail orderDetail;//初次请求解析
    private OrderDetail.DataBean data;//解析内容
    /**
     * Filled from the order reply and indexed 0 to 2 by onClick; it stays null until a "200" reply
     * arrives, and the image slots only get click listeners after that.
     */
    private List<?> images;
    private String phoneNumber;
    @Override
    protected int setLayout() {
        return R.layout.activity_oreder_single_content;
    }

    @Override
    protected void initView() {
        mOrderNum = (TextView) findViewById(R.id.tv_order_single_num);
        mOrderState = (TextView) findViewById(R.id.tv_order_single_state);
        mOrderTime = (TextView) findViewById(R.id.tv_order_single_time);
        mOrderType = (TextView) findViewById(R.id.tv_order_single_type);
        mOrderContent = (TextView) findViewById(R.id.tv_order_single_content);
        mOrderName = (TextView) findViewById(R.id.tv_order_single_name);
        mOrderPhone = (TextView) findViewById(R.id.tv_order_single_phone);
        mOrderAddress = (TextView) findViewById(R.id.tv_order_single_address);
        mOrderMoney = (EditText) findViewById(R.id.tv_order_single_money);
        mReturn = (ImageView) findViewById(R.id.iv_order_single_content_return);
        mImage1 = (ImageView) findViewById(R.id.iv_order_single_image1);
        mImage2 = (ImageView) findViewById(R.id.iv_order_single_image2);
        mImage3 = (ImageView) findViewById(R.id.iv_order_single_image3);
        mButton = (Button) findViewById(R.id.bt_order_single_button);

        Intent intent = getIntent();
        if (intent != null){
            id = intent.getStringExtra("orderid");
            type = intent.getStringExtra("type");
        }
    }

    @Override
    protected void initListener() {
        // Only these three views listen from the start; the image slots are registered in
        // getOrderContent, once it knows there are images to show.
        mButton.setOnClickListener(this);
        mOrderPhone.setOnClickListener(this);
        mReturn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getOrderDetail();
    }

    //请求网络数据
    public void getOrderDetail(){
        // Both extras are decimal strings, for example "57" becomes 57. The parsed values stay in
        // fields because postMoney sends the same order_id and order_type.
        order_id = Integer.valueOf(id);
        order_type = Integer.valueOf(type);
        Map<String, Integer> map = new HashMap<>();
        map.put("order_id",order_id);
        map.put("order_type",order_type);
        HttpUtil.getInterface().orderdetail(map)
                .enqueue(new Callback<OrderDetail>() {
                    @Override
                    public void onResponse(Call<OrderDetail> call, Response<OrderDetail> response) {
                        // A non-2xx reply gives a null body, so getCode throws and lands in the
                        // catch below, as does any exception raised while getOrderContent fills
                        // the views; both show the same toast.
                        try {
                            orderDetail = response.body();
                            String code = orderDetail.getCode();
                            String message = orderDetail.getMessage();
                            // Codes other than "200" and "0" fall through both branches and leave
                            // the fields empty without a message.
                            if (code.equals("200")){
                               getOrderContent();
                            }else if (code.equals("0")){
                                Toast.makeText(OrderSingleContent.this,message,Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            Toast.makeText(OrderSingleContent.this,"数据库获取失败，请稍后再试",Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure(Call<OrderDetail> call, Throwable t) {
                        Toast.makeText(OrderSingleContent.this,"网络异常，请稍后再试",Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void getOrderContent(){
        // Called from the Retrofit callback, which Retrofit on Android delivers on the main
        // thread, so the views can be set directly.
        data = orderDetail.getData();
        mOrderNum.setText(data.getOrder_num());//单号
        mOrderTime.setText(data.getCtime());//时间
        mOrderState.setText(data.getStatus_data());//状态
        mOrderType.setText(data.getType());//类型
        mOrderContent.setText(data.getContent());//内容
        mOrderName.setText(data.getCustomer_name());//客户姓名
        mOrderAddress.setText(data.getAddress());

        images = orderDetail.getData().getImages();
        if (images.size() != 0){
            // All three slots get listeners, but a slot hidden below with INVISIBLE keeps its
            // space and receives no touches, so onClick only reads an index that exists; with an
            // empty list no slot gets a listener and the slots stay as laid out.
            mImage1.setOnClickListener(this);
            mImage2.setOnClickListener(this);
            mImage3.setOnClickListener(this);
            // List sizes 1 to 3 fill that many slots; a longer list fills all three with its
            // first three images.
            for (int i=0;i<images.size();i++){
                if (images.size() == 1){
                    Glide.with(this).load((String) images.get(0)).into(mImage1);
                    mImage2.setVisibility(View.INVISIBLE);
                    mImage3.setVisibility(View.INVISIBLE);
                }else if (images.size() == 2){
                    Glide.with(this).load((String) images.get(0)).into(mImage1);
                    Glide.with(this).load((String) images.get(1)).into(mImage2);
                    mImage3.setVisibility(View.INVISIBLE);
                }else if (images.size() >= 3){
                    //使用 Glide 加载网络图片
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
            case R.id.iv_order_single_content_return:
                finish();
                break;
            case R.id.iv_order_single_image1:
                // Each slot opens its own index in the full-screen viewer, passed under the "url"
                // extra.
                String url1 = images.get(0).toString();
                Intent intent = new Intent(this,LoadImageVIew.class);
                intent.putExtra("url",url1);
                startActivity(intent);
                break;
            case R.id.iv_order_single_image2:
                String url2 = images.get(1).toString();
                Intent intent1 = new Intent(this,LoadImageVIew.class);
                intent1.putExtra("url",url2);
                startActivity(intent1);
                break;
            case R.id.iv_order_single_image3:
                String url3 = images.get(2).toString();
                Intent intent2 = new Intent(this,LoadImageVIew.class);
                intent2.putExtra("url",url3);
                startActivity(intent2);
                break;
            case R.id.tv_order_single_phone:
                // data is null until the order has loaded.
                if (data != null) {
                    dialogcallPhone();
                }
                break;
            case R.id.bt_order_single_button:
                postMoney();
                break;
        }
    }
    //拨打Phone
     private void dialogcallPhone(){
         // A new dialog view is inflated on each tap, so the listeners below bind to that dialog
         // only.
         View dialogView = LayoutInflater.from(this).inflate(R.layout.show_dialog_phone, null);
         TextView mPhone_Num = (TextView) dialogView.findViewById(R.id.tv_dialog_phone_number);
         TextView mPhone_cencel = (TextView) dialogView.findViewById(R.id.tv_dialog_phone_cencel);
         TextView mPhone_confirm = (TextView) dialogView.findViewById(R.id.tv_dialog_phone_confirm);

         phoneNumber = data.getCustomer_phone();
         mPhone_Num.setText(data.getCustomer_phone());
         final Dialog dialog = new Dialog(this, R.style.Dialog_FS);
         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         dialog.setContentView(dialogView);
         Window window = dialog.getWindow();
         WindowManager.LayoutParams lp = window.getAttributes();
         // Eight tenths of the screen width, multiplied before dividing so integer math keeps it:
         // on a 1080-pixel screen 1080 * 8 / 10 = 864, whereas 8 / 10 alone would give 0.
         lp.width = getResources().getDisplayMetrics().widthPixels * 8 / 10;
         dialog.show();
         mPhone_cencel.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                dialog.dismiss();
             }
         });
         // Confirm opens the dialer first and then closes the dialog; cancel only closes it.
         mPhone_confirm.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 callPhone();
                 dialog.dismiss();
             }
         });
     }
    /*拨打电话*/
    private void callPhone(){
        // ACTION_DIAL only fills the number into the dialer and leaves placing the call to the
        // user, so no call permission is used.
        Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+data.getCustomer_phone()));
        startActivity(intent);
    }
    //收工
    private void postMoney() {
       // The text goes through Double.valueOf, so "120.5" is sent as 120.5; text that does not
       // parse, such as a lone ".", is refused.
       if (mOrderMoney.getText().toString().length() == 0){
           Toast.makeText(this,"请输入维修金额。",Toast.LENGTH_SHORT).show();
       }else {
           double money;
           try {
               money = Double.valueOf(mOrderMoney.getText().toString());
           } catch (NumberFormatException e) {
               Toast.makeText(this,"请输入正确的维修金额。",Toast.LENGTH_SHORT).show();
               return;
           }
           // order_id and order_type were set synchronously in getOrderDetail before its request
           // went out, so they hold values here even if the detail reply has not arrived.
           HttpUtil.getInterface().complete(order_id,money,order_type)
                   .enqueue(new Callback<User>() {
                       @Override
                       public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                           try {
                               // As in getOrderDetail, a null body from a failed HTTP status
                               // throws here and is reported by the catch below.
                               User user = response.body();
                               String code  = user.getCode();
                               String message = user.getMessage();
                               if (code.equals("200")){
                                   // The ids go back to strings under the same "orderid" and
                                   // "type" keys this screen reads, and finish takes this screen
                                   // off the back stack so back does not return to the finished
                                   // order.
                                   Intent intent =new Intent(OrderSingleContent.this,OrderNoPayentActivity.class);
                                   String id = String.valueOf(order_id);
                                   String type = String.valueOf(order_type);
                                   intent.putExtra("orderid",id);
                                   intent.putExtra("type",type);
                                   startActivity(intent);
                                   finish();
                               }else if (code.equals("0")){
                                   Toast.makeText(OrderSingleContent.this,message,Toast.LENGTH_SHORT).show();
                               }
                           }catch (Exception e){
                               Toast.makeText(OrderSingleContent.this,"数据获取失败，请稍后再试！",Toast.LENGTH_SHORT).show();
                           }

                       }
                       @Override
                       public void onFailure(Call<User> call, Throwable t) {
                           Toast.makeText(OrderSingleContent.this,"服务器错误，请稍后再试！",Toast.LENGTH_SHORT).show();
                       }
                   });
       }
    }
}
