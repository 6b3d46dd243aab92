/*
 * Sends debug, info, warning and error messages to android.util.Log under the one tag YHSDK, so
 * all of the SDK's output can be filtered together.
 */
package prj.iyinghun.platform.sdk.common;

/**
 * The YH part's log, under one tag.
 */
public class Log {

    private static final String TAG = "YHSDK";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
