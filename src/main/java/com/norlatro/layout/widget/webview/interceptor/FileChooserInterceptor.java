/*
 * YLWebView passes file-chooser events here. The Uri[] method serves the public callback, and the
 * single-Uri method serves the older one.
 */
package com.norlatro.layout.widget.webview.interceptor;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * 网页选择文件（input type=file）：结果交给回调，取消时回调 null
 */
public interface FileChooserInterceptor {

    void onShowFileChooser(ValueCallback<Uri[]> uploadCallbackAboveL, WebChromeClient.FileChooserParams fileChooserParams);

    // Android 5.0 以下
    void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture);
}
