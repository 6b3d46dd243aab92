/*
 * Cancels the load on every SSL error, so such pages never finish loading.
 */
package com.norlatro.layout.widget.webview.impl;

import android.webkit.SslErrorHandler;

/**
 * 证书错误：取消加载，不继续
 */
public class ErrorSslImpl {

    public void onReceivedSslError(SslErrorHandler handler) {
        handler.cancel();
    }
}
