package com.norlatro.layout.widget.webview.impl;

import android.webkit.SslErrorHandler;

/**
 * 证书有误的网页不加载
 */
public class ErrorSslImpl {

    public void onReceivedSslError(SslErrorHandler handler) {
        handler.cancel();
    }
}
