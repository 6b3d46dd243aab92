package com.norlatro.layout.helper;

import android.content.Context;

// 账号缓存与会话（issue 7 写出）
public class AccountHelper {

    public static void clearCache(Context context) {
        throw new UnsupportedOperationException("(MixSDK)AccountHelper: issue 7");
    }

    public static boolean isSessionExpired() {
        throw new UnsupportedOperationException("(MixSDK)AccountHelper: issue 7");
    }

    public static void restoreSession(Context context) {
        throw new UnsupportedOperationException("(MixSDK)AccountHelper: issue 7");
    }

    public static void clearSession(Context context) {
        throw new UnsupportedOperationException("(MixSDK)AccountHelper: issue 7");
    }
}
