// A small stand-in for the com.pudding library, written for this project: logging through android.util.Log.
package com.pudding.log;

import android.util.Log;

public final class Logger {

    private static final String TAG = "Pudding";
    private static volatile boolean enabled;

    private Logger() {
    }

    /** Switched by PUDApi.initLog. */
    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void i(String msg) {
        if (enabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (enabled) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void v(String msg) {
        if (enabled) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (enabled) {
            Log.w(TAG, String.valueOf(msg));
        }
    }
}
