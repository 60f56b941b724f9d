/*
 * Thin wrappers over android.util.Log that file every message under one fixed tag at error,
 * warning or debug level.
 */
package com.ixnevel.corelib.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "edu21";

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
