/*
 * Hosts three tabs (rob, order and mi fragments) in a view pager kept in step with a radio group,
 * and on creation fires four startup checks when a network is connected. It reads the installed
 * version code synchronously, then asks the server, through Retrofit callbacks, for the latest
 * version, the worker's review status and whether an order awaits payment, showing a dialog or
 * toast for each result. The version check needs clientVersion set before its response arrives,
 * which holds because getPackageinit runs first on the main thread. Two back presses within 800 ms
 * end the process.
 */
package com.melradex.workerfix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;
import com.melradex.workerfix.base.BaseFragment;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.base.ViewpagerAdapter;
import com.melradex.workerfix.base.WorkerFixApp;
import com.melradex.workerfix.login.RegisterNextActivity;
import com.melradex.workerfix.my.fragment.MiFragment;
import com.melradex.workerfix.user.Getbetanum;
import com.melradex.workerfix.user.Prompt;
import com.melradex.workerfix.user.UserInit;
import com.melradex.workerfix.user.WorkerInfo;
import com.melradex.workerfix.utils.DownloadUtils;
import com.melradex.workerfix.utils.NoScrollViewPager;
import com.melradex.workerfix.utils.SharePreUtils;
import com.melradex.workerfix.view.fragment.OrderFragment;
import com.melradex.workerfix.view.fragment.RobFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager
        .OnPageChangeListener {
    private UserInit userInit;
    private NoScrollViewPager mPager;
    private RadioGroup mRadioGroup;
    private List<BaseFragment> fragments;
    private SharePreUtils sharePreUtils;
    private WorkerInfo workerInfo;//工人个人信息
    private TextView mTitle;
    private Button mButton1;
    /**
     * Installed app's version code, left at 0 if the package lookup fails, so any positive server
     * version then triggers the update dialog.
     */
    private int clientVersion;
    /**
     * Version label from the server, shown as text in the update dialog.
     */
    private String beta_num;
    private int serverVersion;/*服务器端版本号*/
    /**
     * Shared by setDialog and setDialog1; each call replaces it with a freshly inflated layout.
     */
    private View view;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When offline, none of the four requests is sent and only a toast is shown.
        if (isNetworkAvailable(MainActivity.this)) {/*判断网络是否可用*/
            // Must run before getbetaNumber so clientVersion is set by the time matchingCode
            // compares it.
            getPackageinit();/*获取apk应用程序的版本号*/
            getbetaNumber();/*访问服务器看内测版的版本号*/
            getworkerinfo(); /*访问服务器取出工人的身份信息*/
            getPrompt();/*获取是否有需要代支付的订单*/
        } else {
            Toast.makeText(getApplicationContext(), "当前没有可用网络！", Toast.LENGTH_LONG).show();
        }
    }

    private void getworkerinfo() {
        // The worker id comes from preferences with a default of 0, so a missing id still sends a
        // request with 0.
        HttpUtil.getInterface().workerinfo(SharePreUtils.getValue(this,"worker_id",0)).enqueue(new
                Callback<WorkerInfo>() {
            @Override
            public void onResponse(@NonNull Call<WorkerInfo> call, @NonNull Response<WorkerInfo>
                    response) {
                workerInfo = response.body();
                // Retrofit gives a null body for an unsuccessful response, which is reported here
                // as a server error.
                if (workerInfo == null) {
                    Toast.makeText(MainActivity.this, "服务器错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    return;
                }

                String code = workerInfo.getCode();
                String message = workerInfo.getMessage();
                // Only codes "200" and "0" are handled; any other code shows nothing.
                if (code.equals("200")) {
                    setMyInfo();
                } else if (code.equals("0")) {
                    Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<WorkerInfo> call, @NonNull Throwable t) {
                Toast.makeText(MainActivity.this, "服务器错误，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setMyInfo() {
        WorkerInfo.DataBean data = workerInfo.getData();
        // Status picks the dialog: 0 shows the layout's default text, 2 the incomplete-info
        // message, 3 the complete-your-info prompt, and any other value nothing.
        int status = data.getStatus();/*获取工人的审核状态*/
        if (status == 0) {
            setDialog();
        } else if (status == 2) {
            setDialog1();
        } else if(status == 3 && WorkerFixApp.showdialog == 0){
            WorkerFixApp.showdialog = 1;
            setDialog2();
        }
    }

    private void setDialog() {
        view = LayoutInflater.from(this).inflate(R.layout.show_dialog_workerstate, null);
        mButton1 = (Button) view.findViewById(R.id.bt_workerstate_button);
        mTitle = (TextView) view.findViewById(R.id.tv_workerstate_text);
        final Dialog dialog = new Dialog(this, R.style.Dialog_FS);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //不显示标题
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Multiplying before the integer division keeps precision: 1080 * 9 / 10 = 972, whereas
        // computing 9 / 10 first would give 0.
        lp.width = (getResources().getDisplayMetrics().widthPixels * 9 / 10);
        dialog.show();
        mButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void setDialog1() {
        view = LayoutInflater.from(this).inflate(R.layout.show_dialog_workerstate, null);
        mButton1 = (Button) view.findViewById(R.id.bt_workerstate_button);
        mTitle = (TextView) view.findViewById(R.id.tv_workerstate_text);
        final Dialog dialog = new Dialog(this, R.style.Dialog_FS);
        // The only difference from setDialog: the layout's default text is replaced with the
        // incomplete-info message.
        mTitle.setText("您因上传的信息不符合，请完善信息！");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //不显示标题
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (getResources().getDisplayMetrics().widthPixels * 9 / 10);
        dialog.show();
        mButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void setDialog2(){

        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.show_dialog_perfect_info, null);
        TextView mCancel = (TextView) view.findViewById(R.id.tv_worker_perfect_cancel);
        TextView mButton = (TextView) view.findViewById(R.id.tv_worker_perfect_button);
        final Dialog dialog = new Dialog(MainActivity.this, R.style.Dialog_FS);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //不显示标题
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Eight tenths of the screen width, e.g. 1080 * 8 / 10 = 864 pixels.
        lp.width = (getResources().getDisplayMetrics().widthPixels * 8 / 10);
        dialog.show();
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before startActivity so the static value is in place by the time
                // RegisterNextActivity starts.
                WorkerFixApp.info_to = 2;
                Intent intent = new Intent(MainActivity.this,RegisterNextActivity.class);/*跳转到用户信息页*/
                startActivity(intent);
                dialog.dismiss();
            }
        });

    }

    /* 按返回键两次退出程序*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat events from a held key, so only separate presses
        // count toward the double press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {

        // A first press, or one more than 800 ms after the last, only shows the hint and records
        // the time; e.g. presses at t=1000 and t=1500 differ by 500, so the second one exits.
        if ((System.currentTimeMillis() - mExitTime) > 800) {
            Toast.makeText(MainActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            // Ends the whole process rather than just finishing this activity.
            System.exit(0);
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        mPager = (NoScrollViewPager) findViewById(R.id.vp_main_pager);
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_main_group);
        // Attached before check so this initial check also reaches onCheckedChanged.
        mRadioGroup.setOnCheckedChangeListener(this);
        mRadioGroup.check(R.id.rb_main_rob);

    }

    @Override
    protected void initListener() {
        mPager.addOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
        userInit = new UserInit();
        sharePreUtils = new SharePreUtils();
        fragments = new ArrayList<>();
        // The order fixes the page indices used by onCheckedChanged, onPageSelected and the
        // payment prompt: 0 rob, 1 order, 2 mi.
        fragments.add(new RobFragment());
        fragments.add(new OrderFragment());
        fragments.add(new MiFragment());
        ViewpagerAdapter adapter = new ViewpagerAdapter(getSupportFragmentManager(), fragments);
        mPager.setAdapter(adapter);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Maps each radio id to its page while onPageSelected does the reverse; checking the
        // already-checked button or selecting the current page does not fire again, so the two
        // listeners do not loop.
        switch (checkedId) {
            case R.id.rb_main_rob:
                mPager.setCurrentItem(0);
                break;
            case R.id.rb_main_order:
                mPager.setCurrentItem(1);
                break;

            case R.id.rb_main_mi:
                mPager.setCurrentItem(2);
                break;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the radio group in step when the page changes from code, such as the payment
        // prompt's jump to page 1.
        switch (position) {
            case 0:
                mRadioGroup.check(R.id.rb_main_rob);
                break;
            case 1:
                mRadioGroup.check(R.id.rb_main_order);
                break;
            case 2:
                mRadioGroup.check(R.id.rb_main_mi);
                break;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void getPrompt() {
        Map<String,Integer> map = new HashMap<>();
        // Sent as a one-entry map keyed worker_id, with the same default of 0 as getworkerinfo.
        map.put("worker_id",SharePreUtils.getValue(this,"worker_id",0));
        HttpUtil.getInterface().prompt(map).enqueue(new Callback<Prompt>() {
            @Override
            public void onResponse(@NonNull Call<Prompt> call, @NonNull Response<Prompt> response) {
                Prompt prompt = response.body();
                if (prompt == null) {
                    return;
                }
                Log.e("is_order", prompt.toString());
                String code = prompt.getCode();
                String message = prompt.getMessage();
                if (code.equals("200")) {
                    // Only is_order == 1 opens the prompt; other values show nothing.
                    int isOrder = prompt.getData().getIs_order();
                    if (isOrder == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("你有需要代支付的订单，是否前往");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Looks up the same pager as mPager and jumps to page 1, the order
                                // tab; onPageSelected then checks the matching radio button.
                                ViewPager viewPager = (ViewPager) findViewById(R.id.vp_main_pager);
                                viewPager.setCurrentItem(1);
                            }
                        });
                        builder.setNegativeButton("取消", null);
                        AlertDialog dialog = builder.show();
                        // Touching outside no longer dismisses it, but the back key still cancels
                        // it, since the dialog stays cancelable.
                        dialog.setCanceledOnTouchOutside(false);/*只能通过按钮来取消对话框*/
                    }
                } else if (code.equals("0")) {
                    Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Prompt> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * 判断当前是否有网络连接
     */
    public boolean isNetworkAvailable(Activity activity) {
        Context context = activity.getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (connectivityManager == null) {
            return false;
        } else {
            /*获取NetworkInfo对象*/
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null && networkInfo.length > 0) {
                // Logs each network's state and type, returning true at the first CONNECTED one;
                // e.g. Wi-Fi disconnected but mobile connected still yields true.
                for (int i = 0; i < networkInfo.length; i++) {
                    System.out.println(i + "===状态===" + networkInfo[i].getState());
                    System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
                    /*判断当前网络状态是否为连接状态*/
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {

                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void getbetaNumber() {
        HttpUtil.getInterface().getbetanum().enqueue(new Callback<Getbetanum>() {
            @Override
            public void onResponse(Call<Getbetanum> call, Response<Getbetanum> response) {
                try {
                    // All parsing sits inside the try: a null body or a versioncode that is not a
                    // decimal integer throws, and the catch shows a fetch-failed toast instead.
                    Getbetanum getbetanum = response.body();
                    Log.e("verson", getbetanum.toString());
                    String code = getbetanum.getCode();
                    String message = getbetanum.getMessage();
                    beta_num = getbetanum.getBeta_num();
                    String versioncode = getbetanum.getVersioncode();
                    // Parsed before the code check, so a bad versioncode also hides a code-"0"
                    // message.
                    serverVersion = Integer.valueOf(versioncode);
                    if (code.equals("200")) {
                        matchingCode();
                    } else if (code.equals("0")) {
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "获取数据失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Getbetanum> call, Throwable t) {
                Toast.makeText(MainActivity.this, "服务器异常，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void matchingCode() {
        // e.g. server 12 and client 11 shows the dialog; an equal or lower server version shows
        // nothing.
        if (serverVersion > clientVersion) {
            View view = LayoutInflater.from(this).inflate(R.layout.show_dialog_version_update, null);
            TextView mCancel = (TextView) view.findViewById(R.id.tv_dialog_update_cencel);
            TextView mConfirm = (TextView) view.findViewById(R.id.tv_dialog_update_confirm);
            TextView mName = (TextView) view.findViewById(R.id.tv_dialog_verson_name);
            mName.setText("版本号：" + beta_num);
            final Dialog dialog = new Dialog(this, R.style.Dialog_FS);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //不显示标题
            dialog.setContentView(view);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (getResources().getDisplayMetrics().widthPixels * 8 / 10);
            dialog.show();
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            mConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the dialog first, then starts the download.
                    dialog.dismiss();
                    updateVersion();
                }
            });
        }
    }

    private void updateVersion() {
        // DownloadUtils receives the fixed APK address and the file name to save it under.
        DownloadUtils downloadUtils = new DownloadUtils(this);
        String url = "https://www.app.example/newworker.apk";
        String fileName = "newworker.apk";
        downloadUtils.downloadAPK(url, fileName);
    }

    private void getPackageinit() {
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            // versionCode is an int and is what matchingCode compares; versionName is only logged.
            clientVersion = packageInfo.versionCode;
            Log.e("version",clientVersion+"+"+versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

}
