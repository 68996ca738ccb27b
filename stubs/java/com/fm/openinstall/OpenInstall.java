// Stand-in for the OpenInstall install-attribution SDK: wake-ups are answered from what the
// launching intent carries ("channel"/"data" in its URI query or extras); there is no
// attribution service, so install queries answer with an Error. Callbacks run synchronously.
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.fm.openinstall.listener.AppInstallListener;
import com.fm.openinstall.listener.AppWakeUpListener;
import com.fm.openinstall.model.AppData;
import com.fm.openinstall.model.Error;

public final class OpenInstall {

    private static final String TAG = "OpenInstall";
    private static final int ERROR_NOT_INITIALIZED = 1;
    private static final int ERROR_NO_WAKEUP_DATA = 2;
    private static final int ERROR_NO_SERVICE = 3;

    private static Context appContext;
    private static int registrations;

    private OpenInstall() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * AppData from the intent's data URI and extras: "channel" and "data" are read from the URI
     * query, then from string extras; without an explicit "data" the URI itself is the data.
     * An intent with neither a URI nor those extras gives an Error.
     */
    public static void getWakeUp(Intent intent, AppWakeUpListener listener) {
        if (listener == null) {
            return;
        }
        if (appContext == null) {
            listener.onWakeUpFinish(null, new Error(ERROR_NOT_INITIALIZED, "OpenInstall.init was not called"));
            return;
        }
        Uri uri = intent == null ? null : intent.getData();
        Bundle extras = intent == null ? null : intent.getExtras();
        String channel = param(uri, extras, "channel");
        String data = param(uri, extras, "data");
        if (data == null && uri != null) {
            data = uri.toString();
        }
        if (channel == null && data == null) {
            listener.onWakeUpFinish(null, new Error(ERROR_NO_WAKEUP_DATA, "intent carries no wake-up data"));
        } else {
            listener.onWakeUpFinish(new AppData(channel, data), null);
        }
    }

    /** No attribution service is reachable here, so this always answers with an Error. */
    public static void getInstall(AppInstallListener listener) {
        if (listener == null) {
            return;
        }
        if (appContext == null) {
            listener.onInstallFinish(null, new Error(ERROR_NOT_INITIALIZED, "OpenInstall.init was not called"));
        } else {
            listener.onInstallFinish(null, new Error(ERROR_NO_SERVICE, "no install attribution service"));
        }
    }

    /** Counts (and logs) a registration; there is no service to send it to. */
    public static void reportRegister() {
        registrations++;
        Log.i(TAG, "registration reported (" + registrations + " this process)");
    }

    private static String param(Uri uri, Bundle extras, String key) {
        String value = null;
        if (uri != null && uri.isHierarchical()) {
            value = uri.getQueryParameter(key);
        }
        if ((value == null || value.isEmpty()) && extras != null) {
            Object extra = extras.get(key);
            value = extra == null ? null : String.valueOf(extra);
        }
        return value == null || value.isEmpty() ? null : value;
    }
}
