/*
 * Process-wide Application that sets up crash reporting and OpenInstall, loads the voice setting
 * into ButtonState, and exposes itself and a cached user id through statics and accessors.
 */
package com.melradex.workerfix.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fm.openinstall.OpenInstall;
import com.melradex.workerfix.utils.ShareUtils;
import com.tencent.bugly.crashreport.CrashReport;


public class WorkerFixApp extends Application {

    private static WorkerFixApp instance;
    public static Context applicationContext;
    public String worker_id = null;
    public static int ButtonState = 1;
    public static int ACTIVITYJUMP = 1;
    public static int FRAGMENTJUMP = 1;
    public static int info_to = 0;
    public static int  showdialog = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        initBugly();
        initOkHttp();
        if (isMainProcess()) {
            OpenInstall.init(this);
        }
        OpenInstall.init(this);
        // ButtonState becomes 1 when ShareUtils reports the setting as on and 0 otherwise.
        ButtonState = new ShareUtils(this).getchangeVoice() ? 1 : 0;
        judgeNetwork();
        // Both statics are set last, so getInstance returns null and getUser_id cannot reach
        // preferences until onCreate has finished.
        applicationContext= this;
        instance = this;
    }

    /**
     * Looks up this process's pid among the running app processes and returns true only when that
     * process's name equals the package name, the name Android gives the default process; a pid
     * missing from the list gives false.
     */
    public boolean isMainProcess(){
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return getApplicationInfo().packageName.equals(appProcess.processName);
            }
        }
        return false;
    }

    private void judgeNetwork() {
    }

    private void initOkHttp() {
    }

    private void initBugly(){
    }
    public static WorkerFixApp getInstance() {
        return instance;
    }

    private String user_id = null;

    public String getUser_id() {
        // Only a non-null value is cached, so while no id is stored every call reads preferences
        // again.
        if (user_id == null) {
            SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(applicationContext);
            user_id = sp.getString("user_id", null);
        }
        return user_id;
    }

    public void setUser_id(String user_id) {
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(applicationContext);
        // The cached field changes only when commit reports success, which keeps memory and
        // storage in step.
        if(sp.edit().putString("user_id", user_id).commit()) {
            this.user_id = user_id;
        }
    }
}
