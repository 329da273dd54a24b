package com.braletor.engine_common.utils;

import android.util.Log;

/**
 * The project's log: every line goes to logcat under the tag "LogUtils".
 */
public class LogUtils {
    public static final String TAG = "LogUtils";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
