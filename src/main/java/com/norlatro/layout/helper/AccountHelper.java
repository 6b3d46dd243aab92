package com.norlatro.layout.helper;

import android.content.Context;

// 账号缓存与会话（issue 7 写出）
public class AccountHelper {

    public static void clearCache(Context context) {
        throw new UnsupportedOperationException("(MixSDK)AccountHelper: issue 7");
    }

    // 实名会话的最小形式（支付的实名校验会调用）：只记状态，issue 7 写出完整行为
    private static boolean sessionExpired;

    public static boolean isSessionExpired() {
        return sessionExpired;
    }

    public static void restoreSession(Context context) {
        sessionExpired = false;
    }

    public static void clearSession(Context context) {
        sessionExpired = true;
    }
}
