/*
 * Eager singleton whose init loads the SDK configuration into ConfigStore, passing the application
 * context rather than the caller's context.
 */
package com.norlatro.layout.init;

import android.content.Context;

import com.norlatro.layout.data.ConfigStore;

public class SdkInitializer {
    private static final SdkInitializer instance = new SdkInitializer();

    public static SdkInitializer getInstance() {
        return instance;
    }

    // auth / login 前读入 SDK 配置
    public void init(Context context) {
        ConfigStore.getInstance().load(context.getApplicationContext());
    }
}
