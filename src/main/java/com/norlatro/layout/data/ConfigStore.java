/*
 * Singleton Properties store, loaded once from an asset file and then queried by key. load must
 * run before getString returns anything. setString changes only the in-memory value.
 */
package com.norlatro.layout.data;

import android.content.Context;

import com.pudding.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/*
 *  SDK 配置：assets/NorlaTroConfig.ini，其中 ServerUrl 为 MixSDK 服务器地址
 */
public class ConfigStore {
    private static final ConfigStore instance = new ConfigStore();
    private final Properties config = new Properties();
    private boolean loaded;

    public static ConfigStore getInstance() {
        return instance;
    }

    public synchronized void load(Context context) {
        if (loaded) {
            return;
        }
        // Set before reading, so a failed read is not retried: later calls return at once and
        // every key stays null.
        loaded = true;
        try {
            InputStream is = context.getAssets().open("NorlaTroConfig.ini");
            config.load(is);
            is.close();
        } catch (IOException e) {
            Logger.e("(MixSDK)NorlaTroConfig.ini: " + e.getMessage());
        }
    }

    public String getString(String key) {
        return config.getProperty(key);
    }

    // 宿主或测试改写某项配置（如 ServerUrl）
    public void setString(String key, String value) {
        config.setProperty(key, value);
    }
}
