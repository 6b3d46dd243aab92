/*
 * Reads string entries from the private "mixsdk_fix" preferences file.
 */
package com.norlatro.hotupdata;

import android.content.Context;
import android.content.SharedPreferences;

/*
 *  热更模块记录的补丁信息（patch_path_now、patch_path_updata_status）
 */
public class FixSharedPreferences {
    private final SharedPreferences sp;

    private FixSharedPreferences(Context context) {
        // The application context keeps the wrapper from holding on to an activity.
        sp = context.getApplicationContext().getSharedPreferences("mixsdk_fix", Context.MODE_PRIVATE);
    }

    public static FixSharedPreferences getInstance(Context context) {
        // Each call builds a new wrapper over the same named preferences file.
        return new FixSharedPreferences(context);
    }

    public String loadKey(String key) {
        // Null when the key was never stored.
        return sp.getString(key, null);
    }
}
