// A small stand-in for the com.pudding library, written for this project.
// getChannelInfo returns the application's manifest <meta-data> as strings (the callers read
// ylsdk_introduction, ylsdk_sourceid and ylsdk_other); it is empty when there is none.
package com.pudding;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.pudding.log.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class PUDApi {

    private PUDApi() {
    }

    /** Turns the Logger on when showLog is true; saveToFile is not used by this stand-in. */
    public static void initLog(Application application, boolean saveToFile, boolean showLog) {
        Logger.setEnabled(showLog);
    }

    /** Resources are the app's own here, so there is nothing to load: it only checks the context. */
    public static void initResLoader(Context context, String resApkPath, String resLibPath, String digest,
                                     boolean debug, String dexDirPath, String dexCache) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Logger.i("PUDApi.initResLoader: using the application's own resources");
    }

    public static boolean isSimulator(Context context) {
        String all = (Build.FINGERPRINT + "|" + Build.MODEL + "|" + Build.PRODUCT + "|" + Build.HARDWARE)
                .toLowerCase(Locale.US);
        return all.contains("generic") || all.contains("emulator") || all.contains("sdk")
                || all.contains("goldfish") || all.contains("ranchu");
    }

    public static Map<String, String> getChannelInfo(Context context) {
        Map<String, String> info = new HashMap<String, String>();
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            if (meta != null) {
                for (String key : meta.keySet()) {
                    Object value = meta.get(key);
                    if (value != null) {
                        info.put(key, String.valueOf(value));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("PUDApi.getChannelInfo: " + e.getMessage());
        }
        return info;
    }
}
