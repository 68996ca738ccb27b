/*
 * Application subclass that checks the server for a newer build and can download and open it.
 * onCreate reads the installed versionCode, then asks the API for the latest one. When the server
 * replies with code "200" and a larger number, a dialog offers the update and starts UpdateApp on
 * a new thread. That thread writes progress fields and posts messages to mHandler, which refreshes
 * the progress views or, at end of stream, opens the saved APK.
 */
package com.melradex.workerfix.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melradex.workerfix.user.Getbetanum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


public class UpdateVersion extends WorkerFixApp {

    private int progress;
    private String sudu,zongshu;
    private int local_code,network_code;
    private boolean interceptFlag = false;
    private boolean isShow;
    private TextView wanchengdu,zongjindu;
    private ProgressBar mProgress;
    /**
     * Message codes sent from the download thread to mHandler: one progress tick, and the end of
     * the download.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final String saveFileName = "/sdcard/updatedemo/UpdateDemoRelease.apk";
    private static final String savePath = "/sdcard/updatedemo/";
    private String beta_num;

    public UpdateVersion(Context context, boolean isShow) {
        this.isShow = isShow;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        getPackageinit();
        getbetaNumber();
    }

    private void getbetaNumber() {
        HttpUtil.getInterface().getbetanum().enqueue(new Callback<Getbetanum>() {
            @Override
            public void onResponse(Call<Getbetanum> call, Response<Getbetanum> response) {
                try {
                    Getbetanum getbetanum = response.body();
                    String code = getbetanum.getCode();
                    String message = getbetanum.getMessage();
                    beta_num = getbetanum.getBeta_num();
                    String versioncode = getbetanum.getVersioncode();
                    // Parsed before the code check, so a non-numeric version or a null body throws
                    // and lands in the catch, which shows the generic failure toast.
                    network_code = Integer.valueOf(versioncode);
                    // A code of "200" goes on to the version comparison, "0" shows the server's
                    // message, and any other code does nothing.
                    if (code.equals("200")){
                        matchingCode();
                    }else if (code.equals("0")){

                        Toast.makeText(UpdateVersion.this, message, Toast.LENGTH_SHORT).show();

                    }
                }catch (Exception e){
                    Toast.makeText(UpdateVersion.this, "获取数据失败，请稍后再试！", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<Getbetanum> call, Throwable t) {
                Toast.makeText(UpdateVersion.this, "服务器异常，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });

}

    private void matchingCode(){
        // A prompt appears only for a strictly larger server number: server 12 against local 11
        // prompts, while 11 against 11 does not. If the local lookup failed, local_code stays 0
        // and any positive server number prompts.
        if (network_code > local_code){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("版本更新提醒");
            builder.setMessage("最新版本："+beta_num+"\n");
            builder.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The download runs off the main thread because blocking network I/O on the
                    // main thread throws NetworkOnMainThreadException on Android.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            UpdateApp();
                        }
                    }).start();

                }
            });
            builder.setNegativeButton("取消", null);
            AlertDialog alertDialog = builder.show();
            alertDialog.setCanceledOnTouchOutside(false);
        }

    }

    private void UpdateApp() {
        try{
            String apkUrl = "";
            URL url = new URL(apkUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // Content-length is needed to compute a percentage, and without that header no bytes
            // are read.
            String length = connection.getHeaderField("Content-length");
            if (length != null){
                int ApkLength = Integer.parseInt(length);
                InputStream is = connection.getInputStream();
                File file = new File(savePath);
                if(!file.exists())
                {
                    file.mkdir();
                }
                File ApkFile = new File(saveFileName);
                FileOutputStream fos = new FileOutputStream(ApkFile);

                int count = 0;
                byte[] buf = new byte[1024];

                do {
                    // Each pass reads up to 1024 bytes. A read of 0 or less sends DOWN_OVER right
                    // after its DOWN_UPDATE tick and ends the loop, which also stops once
                    // interceptFlag is set.
                    int numread = is.read(buf);
                    count += numread;
                    // Percentage of bytes received: for a 2048-byte APK, a first full read gives
                    // count 1024 and progress (1024/2048)*100 = 50.
                    progress = (int)(((float) count / ApkLength) * 100);
                    sudu = String.valueOf(numread);
                    zongshu = count+"/"+ApkLength;
                    // progress, sudu and zongshu are written here on the download thread and read
                    // by mHandler on its own thread when it handles the message.
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    if (numread <= 0){
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }

                    fos.write(buf, 0, numread);
                }while (!interceptFlag);

                fos.close();
                is.close();
            }else {
                Toast.makeText(this, "数据获取失败，请稍后在试！", Toast.LENGTH_SHORT).show();

            }

            }catch (Exception e){

        }
    }

    /**
     * Created with no explicit looper, so it binds to the looper of the thread that constructs
     * this object and handles its messages there.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case DOWN_UPDATE:
                    // Progress ticks are dropped while no progress bar is attached.
                    if (mProgress == null) break;
                    mProgress.setProgress(progress);
                    wanchengdu.setText(sudu+"k");
                    zongjindu.setText(zongshu);

                    break;

                case DOWN_OVER:
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    private void getPackageinit(){

        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo    info = packageManager.getPackageInfo(getPackageName(), 0);
            String version_name = info.versionName;
            // If looking up the app's own package throws, the error is swallowed and local_code
            // keeps its default of 0.
            local_code = info.versionCode;
            Log.e("version", local_code + "+" + version_name);
        }catch (PackageManager.NameNotFoundException e){
        }
    }
    private void installApk() {
        File apkfile = new File(saveFileName);
        if (apkfile.exists()){
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            startActivity(i);
        }
    }

}
