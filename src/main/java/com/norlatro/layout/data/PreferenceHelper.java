/*
 * Thin wrapper over one private SharedPreferences file for strings, booleans and ints. Each
 * getInstance call builds a new wrapper, but they all reach the same preferences by name. Every
 * write uses commit, so it blocks until stored.
 */
package com.norlatro.layout.data;

import android.content.Context;
import android.content.SharedPreferences;

/*
 *  SDK 的本地配置（SharedPreferences）
 */
public class PreferenceHelper {
    public static final String KEY_APP_INIT_STATUS = "app_init_status";// 0 未初始化 1 处理中 2 完成 3 失败
    public static final String KEY_PERMISSION_REQUESTED = "permission_requested";
    public static final String FLOAT_PERMISSION_REQUESTED = "float_permission_requested";
    public static final String KEY_LOGIN_CONFIRM = "login_confirm";
    public static final String KEY_AUTO_LOGIN = "auto_login";
    public static final String KEY_HAS_LOGIN = "has_login";
    public static final String KEY_LAST_ACCOUNT = "last_account";
    public static final String KEY_OTHER = "OTHER";

    private final SharedPreferences sp;

    private PreferenceHelper(Context context) {
        // The application context is used, so any passed context, Activity or not, resolves the
        // same file.
        sp = context.getApplicationContext().getSharedPreferences("mixsdk_config", Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(Context context) {
        return new PreferenceHelper(context);
    }

    public String loadKey(String key) {
        // Returns null when the key is absent; reading a key stored as a boolean or int throws
        // ClassCastException.
        return sp.getString(key, null);
    }

    public void saveKey(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public boolean loadBooleanKey(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void saveBooleanKey(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public int loadIntKey(String key, int defValue) {
        // defValue is returned only when the key is missing, so pass the value that means unset.
        return sp.getInt(key, defValue);
    }

    public void saveIntKey(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }
}
