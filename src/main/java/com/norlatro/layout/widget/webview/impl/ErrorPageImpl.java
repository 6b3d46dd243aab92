/*
 * Handles a failed load by storing the failing URL and then loading the error page from the SDK's
 * assets into the same WebView.
 */
package com.norlatro.layout.widget.webview.impl;

import android.content.Context;
import android.webkit.WebView;

import com.pudding.resloader.ReflectResource;

/**
 * 加载失败：记下失败的地址（页面 JS 调 reloadURL 时重新加载），显示 assets 中的错误页
 */
public class ErrorPageImpl {
    private final Context context;
    private String reloadURL;

    public ErrorPageImpl(Context context) {
        this.context = context;
    }

    public void onReceivedError(WebView view, String failingUrl) {
        // The URL is stored before the error page loads, so getReloadURL returns the failed
        // address. It is null until the first error, and each later error overwrites it.
        reloadURL = failingUrl;
        view.loadUrl(ReflectResource.getInstance(context).getAssetsFilePath("NorlaTroWebError.html"));
    }

    public String getReloadURL() {
        return reloadURL;
    }
}
