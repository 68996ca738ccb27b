package com.melradex.workerfix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept across launches (worker_id, phone_num, unExtract, isfirst...), all in the
 * private preference file "config". Writes use commit, so they are on disk before the app may
 * end itself with System.exit.
 */
public class SharePreUtils {
    private static final String NAME = "config";

    public SharePreUtils() {
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getValue(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putValue(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }

    public static String getValue(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putValue(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }
}
