/*
 * Shows the splash layout, then after two seconds or on a tap of its text decides where to send
 * the user. The choices are the navigation screen on first launch, and LoginActivity or
 * MainActivity otherwise. initView also drops a duplicate launcher start and asks OpenInstall for
 * wake-up and install data, which is only logged. Routing runs in startActivityToMain; with a
 * network and a stored worker id it defers to getworkerId, whose Retrofit callback picks the
 * screen from the server's code. The delayed message and the tap share that path, so onDestroy
 * removes pending messages to stop routing after the activity is gone.
 */
package com.melradex.workerfix.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallListener;
import com.fm.openinstall.listener.AppWakeUpListener;
import com.fm.openinstall.model.AppData;
import com.melradex.workerfix.R;
import com.melradex.workerfix.base.BaseActivity;
import com.melradex.workerfix.base.HttpUtil;
import com.melradex.workerfix.user.WorkerInfo;
import com.melradex.workerfix.utils.SharePreUtils;
import com.melradex.workerfix.view.MainActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *  启动界面
 *  检测是否过第一次启动
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener,AppWakeUpListener {

    /**
     * What of the delayed message that triggers routing; handleMessage matches it by the literal
     * 1, so the two must stay equal.
     */
    private static int BEGIN = 1;
    private ImageView mImage;
    private TextView mText;

    @Override
    protected int setLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        mImage = (ImageView) findViewById(R.id.iv_splash_image);
        mText = (TextView) findViewById(R.id.tv_splash_text);

        //openInstall的代码
        //不是任务栈根部且由桌面图标启动时，直接关闭，避免重复启动
        if (!isTaskRoot()) {
            // When the activity is not the task root and was started as MAIN with the LAUNCHER
            // category, an instance already sits lower in the task, so this one finishes and
            // returns before the OpenInstall calls.
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        // Passes the launch intent so OpenInstall reports any wake-up data to onWakeUpFinish;
        // onNewIntent repeats this for intents delivered to an existing instance.
        OpenInstall.getWakeUp(getIntent(), this);

        //主动获取安装渠道数据
        OpenInstall.getInstall(new AppInstallListener() {
            @Override
            public void onInstallFinish(AppData appData, com.fm.openinstall.model.Error error) {
                // Install data is only logged; a null appData with no error logs nothing.
                if (error == null) {
                    if (appData != null) {
                        Log.d("OpenInstall", "getInstall : installData = " + appData.toString());
                    }
                } else {
                    Log.e("OpenInstall", "getInstall : errorMsg = " + error.toString());
                }
            }
        });

    }

    @Override
    protected void initListener() {
        mText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        //延迟两秒钟执行代码
        mhandler.sendEmptyMessageDelayed(BEGIN,2000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_splash_text:
                // The tap routes at once; finish then destroys the activity, and onDestroy clears
                // the pending delayed message so routing does not run a second time.
                startActivityToMain();
                finish();
                break;
            default:
                break;
        }
    }

    //openInstall:获取动态渠道需要重写onNewIntent()
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        OpenInstall.getWakeUp(intent,this);
    }

    /**
     * Branches in order: first launch wins over network state, so a fresh install reaches
     * NavigationActivity even offline, and the "isfirst" flag is cleared right after so later
     * launches skip it.
     */
    private void startActivityToMain(){
        //判断打开应用是否是第一次
        Boolean isFirst = SharePreUtils.getBoolean(getApplicationContext(), "isfirst", true);

        //利用intent跳转到另外一个Activity
        if (isFirst){
            Intent intent = new Intent(getApplicationContext(),NavigationActivity.class);
            startActivity(intent);
            //修改共享参数
            SharePreUtils.saveBoolean(getApplicationContext(),"isfirst",false);
            finish();
        }else if (isNetworkAvailable(this)) {
            //获取网络请求数据，根据数据判断跳转的页面
            getworkerId();

        }else {
            // Offline, a returning user opens MainActivity directly without any check of the
            // stored worker id.
            Toast.makeText(getApplicationContext(),"当前没有可用网络！",Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
            finish();
        }
        // This finish runs on every branch, so in the network branch the activity finishes while
        // the worker-info request is still pending, and the callback later starts the next screen
        // through SplashActivity.this.
        finish();
    }


    public void getworkerId() {
        // A stored worker id of 0, also the default when none is saved, means no registered
        // worker, so the user goes straight to LoginActivity without a request.
        int worker_id = SharePreUtils.getValue(this, "worker_id", 0);
        if (worker_id == 0) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            HttpUtil.getInterface().workerinfo(worker_id).enqueue(new Callback<WorkerInfo>() {
                @Override
                public void onResponse(@NonNull Call<WorkerInfo> call, @NonNull Response<WorkerInfo> response) {
                    try {
                        // A null body or null code makes the following calls throw, which the
                        // catch turns into a toast and MainActivity.
                        WorkerInfo workerInfo = response.body();
                        String code = workerInfo.getCode();
                        Log.e("code", code);
                        // Server code "0" sends the user to log in again; any other code, for
                        // example "200", is treated as a valid worker and opens MainActivity.
                        if (code.equals("0")) {
                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception e) {
                        Toast.makeText(SplashActivity.this,"获取数据失败，请稍后再试！",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<WorkerInfo> call, @NonNull Throwable t) {
                    // Failure shows a toast and opens MainActivity, as an offline launch does.
                    Toast.makeText(SplashActivity.this,"服务器异常，请稍后再试！",Toast.LENGTH_SHORT).show();
                    Log.e("e", t.toString());
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * 判断当前网络时候可用
     * @param activity
     * @return
     */

    public boolean isNetworkAvailable(Activity activity) {
        boolean b = false;
        Context context = activity.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // Scans every network the ConnectivityManager reports and returns true at the first
            // one in state CONNECTED; a null manager, a null or empty array, or no connected entry
            // gives false. Each entry's index, state and type name is printed to standard output
            // before its check.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    System.out.println(i+"===状态==="+info[i].getState());
                    System.out.println(i+"===类型==="+info[i].getTypeName());
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        b = true;
                        return b;
                    }
                }
            }
        }
        return b;
    }

    //销毁时Handler注销
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the delayed BEGIN message so a splash closed before two seconds does not route
        // after destruction.
        mhandler.removeCallbacksAndMessages(null);
    }

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there
     * and may start activities directly.
     */
    Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    startActivityToMain();
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    public void onWakeUpFinish(AppData appData, com.fm.openinstall.model.Error error) {
        // appData is dereferenced whenever error is null.
        if (error == null) {
            Log.d("OpenInstall", "getWakeUp : wakeupData = " + appData.toString()); // appData 中包含了渠道ID及传递数据
        } else {
            Log.d("OpenInstall", "getWakeUp : errorMsg = " + error.toString());
        }
    }
}
