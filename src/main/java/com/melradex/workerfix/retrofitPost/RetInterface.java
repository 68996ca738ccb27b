/*
 * Declares the worker app's server API as a Retrofit service. Each method names an endpoint path
 * and returns a Call that sends nothing until execute or enqueue is invoked; the reply is
 * converted into the named type from the user package. All but three methods are @FormUrlEncoded
 * POSTs whose arguments go into the form body, either one @Field per parameter or every entry of a
 * @FieldMap. getbetanum, pricedata and categorylist are GETs with no parameters. Map values such
 * as the Integer entries are written in their toString form, and a null map, key or value makes
 * Retrofit throw IllegalArgumentException when the method is invoked.
 */
package com.melradex.workerfix.retrofitPost;

import com.melradex.workerfix.user.Affiche;
import com.melradex.workerfix.user.AlipayUser;
import com.melradex.workerfix.user.Despoitdetail;
import com.melradex.workerfix.user.Getbankdata;
import com.melradex.workerfix.user.Getbetanum;
import com.melradex.workerfix.user.Getcategory;
import com.melradex.workerfix.user.Isreader;
import com.melradex.workerfix.user.OrderDetail;
import com.melradex.workerfix.user.OrderNot;
import com.melradex.workerfix.user.Pricedata;
import com.melradex.workerfix.user.Prompt;
import com.melradex.workerfix.user.Sendcode;
import com.melradex.workerfix.user.SkillSubmit;
import com.melradex.workerfix.user.TotalOrder;
import com.melradex.workerfix.user.User;
import com.melradex.workerfix.user.WXPay;
import com.melradex.workerfix.user.WithdrawalsLit;
import com.melradex.workerfix.user.WorkerInfo;
import com.melradex.workerfix.user.WorkerorderList;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Callers get an implementation through HttpUtil.getInterface(), as MiFragment does for
 * workerinfo. Many endpoints that write data return Call<User>, so their replies are read through
 * the same User type as login and register. Primitive parameters, such as the int worker_id or the
 * double price of complete, are sent as decimal text: a price of 12.5 becomes price=12.5 in the
 * body.
 */
public interface RetInterface {
    //登录判断
    @FormUrlEncoded
    @POST("login")
    Call<User> login(@FieldMap Map<String, String> map);

    //微信支付
    @FormUrlEncoded
    @POST("wxpay")
    Call<WXPay> wxpay(@FieldMap Map<String, String> map);

    //支付宝支付
    @FormUrlEncoded
    @POST("pay")
    Call<AlipayUser> pay(@FieldMap Map<String, String> map);

    //发送验证码
    @FormUrlEncoded
    @POST("sendcode")
    Call<Sendcode> sendcode(@FieldMap Map<String, String> map);

    //开始注册
    @FormUrlEncoded
    @POST("newregister")
    Call<User> register(@FieldMap Map<String, String> map);

    //获取订单列表
    @FormUrlEncoded
    @POST("orderlist")
    Call<OrderNot> orderlist(@Field("worker_id") int worker_id,
                             @Field("longitude") String longitude,
                             @Field("latitude") String latitude);

    //图片上传
    @FormUrlEncoded
    @POST("addandroidimg")
    Call<User> addandroidimg(@FieldMap HashMap<String, String> map);

    //接单操作
    @FormUrlEncoded
    @POST("orderreceiving")
    Call<User> orderreceiving(@FieldMap Map<String, Integer> map);

    //验证接单是否过期
    @FormUrlEncoded
    @POST("prompt")
    Call<Prompt> prompt(@FieldMap Map<String, Integer> map);

    //订单详细信息
    @FormUrlEncoded
    @POST("orderdetail")
    Call<OrderDetail> orderdetail(@FieldMap Map<String, Integer> map);

    //查看订单操作
    @FormUrlEncoded
    @POST("workerorder")
    Call<WorkerorderList> workerorder(@FieldMap Map<String, Integer> map);

    //完成维修，输入价格
    @FormUrlEncoded
    @POST("complete")
    Call<User> complete(@Field("order_id") int order_id,
                        @Field("price") double price,
                        @Field("order_type") int order_type);

    //申请提现
    @FormUrlEncoded
    @POST("getworkerdepositdata")
    Call<WithdrawalsLit> getworkerdepositdata(@Field("worker_id") int worker_id);

    //提现设置
    @FormUrlEncoded
    @POST("workerdesipot")
    Call<User> workerdesipot(@Field("worker_id") int worker_id,
                             @Field("price") int price);

    //获取我的银行卡信息
    @FormUrlEncoded
    @POST("getbankdata")
    Call<Getbankdata> getbankdata(@Field("worker_id") int worker_id);

    //获取首页公告
    @FormUrlEncoded
    @POST("affiche")
    Call<Affiche> affiche(@Field("worker_id") int worker_id);

    //详单信息
    @FormUrlEncoded
    @POST("totalorder")
    Call<TotalOrder> totalorder(@Field("worker_id") int worker_id,
                                @Field("type") int type,
                                @Field("offset") int offset);

    //验证验证码
    @FormUrlEncoded
    @POST("updatephone")
    Call<User> updatephone(@Field("worker_id") int worker_id,
                           @Field("phone_num") String phone_num,
                           @Field("varcode") String varcode);

    //是否设置
    @FormUrlEncoded
    @POST("isreader")
    Call<Isreader> isreader(@Field("worker_id") int worker_id);

    //获取种类地址
    @FormUrlEncoded
    @POST("getcategory")
    Call<Getcategory> getcategory(@Field("worker_id") int worker_id);

    //获得测试次数
    @GET("getbetanum")
    Call<Getbetanum> getbetanum();

    //获取一级分类的数据
    @GET("pricedata")
    Call<Pricedata> pricedata();

    //获取二级分类的数据
    @FormUrlEncoded
    @POST("pricesecond")
    Call<Pricedata> pricesecond(@Field("price_id") int price_id);

    //获取技能
    @GET("categorylist")
    Call<SkillSubmit> categorylist();

    //保存技能信息
    @FormUrlEncoded
    @POST("addcategory")
    Call<User> addcategory(@Field("worker_id") int worker_id,
                           @Field("category") String category);

    /**
     * Posts a bank card's number, name and title for the worker as four form fields. Retrofit
     * URL-encodes each value, so spaces or non-ASCII characters in bank_name can be passed as
     * plain text, and a null String argument leaves that field out of the body instead of sending
     * an empty value. The reply is read as User, like addcategory and updatepos.
     */
    @FormUrlEncoded
    @POST("addbanknum")
    Call<User> addbanknum(@Field("worker_id") int worker_id,
                          @Field("bank_num") String bank_num,
                          @Field("bank_name") String bank_name,
                          @Field("bank_title") String bank_title);

    //添加银行卡相片
    @FormUrlEncoded
    @POST("addbankimg")
    Call<User> addbankimg(@FieldMap HashMap<String, String> map);

    //查看通知
    @FormUrlEncoded
    @POST("seeaffiche")
    Call<User> seeaffiche(@Field("worker_id") int worker_id);

    //保存位置信息
    @FormUrlEncoded
    @POST("updatepos")
    Call<User> updatepos(@Field("worker_id") int worker_id,
                         @Field("position") String position);

    //添加技能图片
    @FormUrlEncoded
    @POST("addandroidskillsimg")
    Call<User> addandroidskillsimg(@FieldMap HashMap<String, String> map);

    //添加意见反馈
    @FormUrlEncoded
    @POST("addfeedback")
    Call<User> addfeedback(@Field("worker_id") int worker_id,
                           @Field("content") String content);

    //工人详细信息
    @FormUrlEncoded
    @POST("workerinfo")
    Call<WorkerInfo> workerinfo(@Field("worker_id") int worker_id);

    //获取提现详情
    @FormUrlEncoded
    @POST("despoitdetail")
    Call<Despoitdetail> despoitdetail(@Field("deposit_id") int deposit_id);

}
