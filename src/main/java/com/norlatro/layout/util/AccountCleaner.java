/*
 * Configures WebViews for the SDK's pages, and clears every cookie in the app's shared
 * CookieManager when switching accounts.
 */
package com.norlatro.layout.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

/*
 *  SDK 网页的 WebView 设置；换账号时清掉上个账号在 SDK 网页里留下的 cookie
 */
public class AccountCleaner {

    public static void initSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes each load go to the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    public static void clear(Context context, ValueCallback<Boolean> callback) {
        CookieManager.getInstance().removeAllCookies(callback);
    }
}
