/*
 * Reads device and locale information from Android system services and Build fields, hides the
 * soft keyboard, and tells whether the app process is in the foreground. All methods are static
 * and keep no state. getIMEI falls back to getAndroidId when the telephony lookup yields nothing.
 */
package com.norlatro.layout.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/*
 *  设备信息
 */
public class KeyboardUtils {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceSerial(Context context) {
        try {
            // API 26 and later need the Build.getSerial() call, which requires the phone-state
            // permission; older releases expose the static Build.SERIAL field directly.
            return Build.VERSION.SDK_INT >= 26 ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException e) {
            // A missing permission yields Build.UNKNOWN instead of an exception, so callers always
            // get a string.
            return Build.UNKNOWN;
        }
    }

    // 取不到 IMEI（Android 10 起不再开放）时用 Android ID
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            // A SecurityException leaves imei null; null or empty then routes to the Android ID
            // below.
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
        }
        return TextUtils.isEmpty(imei) ? getAndroidId(context) : imei;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber(Context context) {
        // Unlike getIMEI, a SecurityException here is not caught and reaches the caller; the
        // result may be null or empty when the SIM carries no number.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getLanguage(Context context) {
        // Returns the ISO language code of the configuration's primary locale, for example "zh" or
        // "en".
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static void hideKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // 应用不在前台
    public static boolean isBackground(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills info for the calling process only; any importance other than
        // foreground, including visible or service, counts as background.
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
