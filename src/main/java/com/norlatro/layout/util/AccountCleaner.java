package com.norlatro.layout.util;

import android.webkit.WebSettings;

/*
 *  SDK 网页的 WebView 设置（clear 属于登录部分，issue 7）
 */
public class AccountCleaner {

    public static void initSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
}
