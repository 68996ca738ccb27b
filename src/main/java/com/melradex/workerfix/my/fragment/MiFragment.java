/*
 * Shows the worker's profile menu. It finds the header, totals and menu rows, requests the
 * worker's details from the server, fills in the name, the order count and a round avatar from the
 * reply, and opens a separate screen for each tapped item. getWorkerInfo starts an asynchronous
 * workerinfo call; on a "200" code its callback runs setMyInfo, which stores the avatar URL and
 * status in fields and then calls setheaderImage. initView must fill the view fields before
 * initListener runs and before the reply arrives, because both read them. The two dialog builders
 * share the view, mButton1 and mTitle fields, and each call replaces what the last one left there.
 */
package com.melradex.workerfix.my.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseFragment;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.user.WorkerInfo;
import com.melradex.workerfix.utils.SharePreUtils;
import com.melradex.workerfix.view.actvity.AboutsUsActivity;
import com.melradex.workerfix.view.actvity.ContentActivity;
import com.melradex.workerfix.view.actvity.FeedbackActivity;
import com.melradex.workerfix.view.actvity.MyIncomeActivity;
import com.melradex.workerfix.view.actvity.PersonalContentActivity;
import com.melradex.workerfix.view.actvity.PriceListActivity;
import com.melradex.workerfix.view.actvity.ServiceClause;
import com.melradex.workerfix.view.actvity.SettingActivity;
import com.melradex.workerfix.view.actvity.personalActivity.TotalOrderActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 个人信息主菜单
 */

public class MiFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Avatar view: a click target for the personal details screen, which shows either the bundled
     * logo or the circular bitmap that Glide loads.
     */
    private ImageView mImage;
    private TextView mTotalMoney;
    private TextView mTotalOrder;
    private TextView mName;
    /**
     * The menu rows are only click targets routed through onClick; no text is set on them here.
     */
    private LinearLayout mService;
    private LinearLayout mNews;
    private LinearLayout mPrice;
    private LinearLayout mAboutUs;
    private LinearLayout mOpinion;
    private LinearLayout mSetting;

    /**
     * Holds the last workerinfo response body. setMyInfo copies headerImg and status out of it,
     * and status stays 0 until then.
     */
    private WorkerInfo workerInfo;
    /**
     * Avatar URL from the last successful reply; an empty string selects the bundled logo instead
     * of a network load.
     */
    private String headerImg;
    /**
     * Worker status from the reply; setworkerstatus maps 0 and 2 to dialogs and ignores every
     * other value.
     */
    private int status;
    /**
     * Shared by setDialog and setDialog1: each call inflates a new layout and overwrites this
     * field, mButton1 and mTitle, so only the newest dialog's views stay reachable here.
     */
    private View view;
    private View mButton;
    private Button mButton1;
    private TextView mTitle;


    /**
     * The base fragment inflates this layout into contentView, and initView looks up every view in
     * it. An id missing from this layout leaves its field null, and initListener then throws when
     * it sets the listener.
     */
    @Override
    public int getContentView() {
        return R.layout.frgment_mi;
    }

    @Override
    public void initView() {
        mImage = (ImageView) contentView.findViewById(R.id.iv_mi_image);
        mTotalMoney = (TextView) contentView.findViewById(R.id.tv_mi_total_many);
        mTotalOrder = (TextView) contentView.findViewById(R.id.tv_mi_total_order);
        mName = (TextView) contentView.findViewById(R.id.tv_mi_name);
        mService = (LinearLayout) contentView.findViewById(R.id.ll_mi_service);
        mNews = (LinearLayout) contentView.findViewById(R.id.ll_mi_news);
        mPrice = (LinearLayout) contentView.findViewById(R.id.ll_mi_priceList);
        mAboutUs = (LinearLayout) contentView.findViewById(R.id.ll_mi_aboutUs);
        mOpinion = (LinearLayout) contentView.findViewById(R.id.ll_mi_opinion);
        mSetting = (LinearLayout) contentView.findViewById(R.id.ll_mi_setting);
    }


    @Override
    public void initData() {
        // Only starts the request. The name and order count keep their layout defaults until the
        // callback fills them.
        getWorkerInfo();
    }

    @Override
    public void initListener() {
        // Every listener here is this fragment, so onClick switches on the view id; mName is not
        // registered, so tapping the name does nothing.
        mImage.setOnClickListener(this);
        mTotalMoney.setOnClickListener(this);
        mTotalOrder.setOnClickListener(this);
        mService.setOnClickListener(this);
        mNews.setOnClickListener(this);
        mPrice.setOnClickListener(this);
        mAboutUs.setOnClickListener(this);
        mOpinion.setOnClickListener(this);
        mSetting.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        // Each case starts one activity without extras; an id with no case passes through the
        // switch and does nothing.
        switch (view.getId()) {
            case R.id.iv_mi_image:
                Intent intent = new Intent(getActivity(), PersonalContentActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_mi_total_many:
                Intent intent3 = new Intent(getActivity(), MyIncomeActivity.class);
                startActivity(intent3);
                break;
            case R.id.tv_mi_total_order:
                Intent totalOrder = new Intent(getActivity(), TotalOrderActivity.class);
                startActivity(totalOrder);
                break;
            case R.id.ll_mi_priceList:
                Intent intent5 = new Intent(getActivity(), PriceListActivity.class);
                startActivity(intent5);
                break;
            case R.id.ll_mi_service:
                Intent serviceIntent = new Intent(getActivity(), ServiceClause.class);
                startActivity(serviceIntent);
                break;
            case R.id.ll_mi_news:
                Intent intent2 = new Intent(getActivity(), ContentActivity.class);
                startActivity(intent2);
                break;
            case R.id.ll_mi_opinion:
                Intent intent4 = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent4);
                break;
            case R.id.ll_mi_aboutUs:
                Intent intent1 = new Intent(getActivity(), AboutsUsActivity.class);
                startActivity(intent1);
                break;
            case R.id.ll_mi_setting:
                Intent intent6 = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent6);
                break;

        }

    }

    /**
     * Asks the server for this worker's profile and hands a successful reply to setMyInfo; every
     * failure path ends in a toast or a silent return.
     */
    private void getWorkerInfo() {
        // Sends the worker_id read from shared preferences. Retrofit's enqueue runs the request
        // off the main thread and on Android delivers onResponse and onFailure on the main thread,
        // so the callbacks can touch views and show toasts directly.
        HttpUtil.getInterface().workerinfo(SharePreUtils.getValue(getActivity(), "worker_id", 0))
                .enqueue(new Callback<WorkerInfo>() {
                    @Override
                    public void onResponse(@NonNull Call<WorkerInfo> call, @NonNull Response<WorkerInfo> response) {
                        // The fragment may have been detached while the request was in flight.
                        // getActivity() is then null, and Toast would have no context, so the
                        // reply is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        // Retrofit's body() is null for a non-2xx HTTP status or an empty body,
                        // and both are reported like a server error.
                        workerInfo = response.body();
                        if (workerInfo == null) {
                            Toast.makeText(getActivity(), "服务器错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The server's own code field, compared as a string: "200" fills the
                        // screen, "0" shows the server's message, and any other value is ignored
                        // without feedback.
                        String code = workerInfo.getCode();
                        String message = workerInfo.getMessage();
                        if (code.equals("200")) {
                            setMyInfo();
                        } else if (code.equals("0")) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<WorkerInfo> call, @NonNull Throwable t) {
                        if (getActivity() == null) {
                            return;
                        }
                        // Network errors and failed conversion of the reply land here instead of
                        // in onResponse.
                        Toast.makeText(getActivity(), "服务器错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Runs only after a "200" reply, so workerInfo is non-null here. It writes the name and order
     * count, for example 12 orders shows as "总接单：12单". It loads the avatar last because
     * setheaderImage reads the headerImg field set just above.
     */
    private void setMyInfo() {
        WorkerInfo.DataBean data = workerInfo.getData();
        Log.e("data", data.toString());
        String name = data.getR_name();
        data.getPhone_num();
        headerImg = data.getFace();
        status = data.getStatus();
        int orderNum = data.getCountorder();
        mTotalOrder.setText("总接单：" + orderNum + "单");
        mName.setText(name);
        setheaderImage();
    }

    /**
     * Picks a dialog by the stored status: 0 opens the one that keeps the layout's own text, 2
     * opens the one that asks the worker to complete their information, and any other value shows
     * nothing.
     */
    private void setworkerstatus() {
        if (status == 0) {
            setDialog();
        } else if (status == 2) {
            setDialog1();
        }
    }

    /**
     * Same steps as setDialog, except that it overwrites the title with a message saying the
     * uploaded information does not match and must be completed.
     */
    private void setDialog1() {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.show_dialog_workerstate, null);
        mButton1 = (Button) view.findViewById(R.id.bt_workerstate_button);
        mTitle = (TextView) view.findViewById(R.id.tv_workerstate_text);
        final Dialog dialog = new Dialog(getActivity(), R.style.Dialog_FS);
        mTitle.setText("您因上传的信息不符合，请完善信息！");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // The width worked out below multiplies before dividing, so a 1085 px wide screen gives
        // 1085*9/10 = 976 px rather than the 972 px of 1085/10*9.
        Window window = dialog.getWindow();
        //获得窗口属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //窗口宽度为屏幕宽度的十分之九
        lp.width = getResources().getDisplayMetrics().widthPixels * 9 / 10;
        dialog.show();
        // Attached after show(); it only dismisses this dialog, which is declared final so the
        // anonymous listener can reach it.
        mButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds and shows the worker-state dialog with whatever text the layout defines. Each call
     * inflates a fresh view and creates a new Dialog, so repeated calls open separate dialogs
     * rather than reusing one.
     */
    private void setDialog() {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.show_dialog_workerstate, null);
        mButton1 = (Button) view.findViewById(R.id.bt_workerstate_button);
        mTitle = (TextView) view.findViewById(R.id.tv_workerstate_text);
        final Dialog dialog = new Dialog(getActivity(), R.style.Dialog_FS);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        //获得窗口属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //窗口宽度为屏幕宽度的十分之九
        lp.width = getResources().getDisplayMetrics().widthPixels * 9 / 10;
        dialog.show();
        mButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void setheaderImage() {
        // An empty URL shows the bundled logo, and that image is not made circular.
        if (headerImg.equals("")) {
            mImage.setImageResource(R.mipmap.logo);
        } else {
            // Glide decodes the URL to a bitmap center-cropped to the view. The overridden
            // setResource replaces the default square display with a circular drawable built from
            // that bitmap.
            Glide.with(getActivity())
                    .load(headerImg)
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(mImage) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            mImage.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
    }

}
