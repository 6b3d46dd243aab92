package com.norlatro.layout.widget.webview.interceptor;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * 网页选择文件（上传）：选好后把结果交给 WebView 的回调，取消时交 null
 */
public interface FileChooserInterceptor {

    void onShowFileChooser(ValueCallback<Uri[]> uploadCallbackAboveL, WebChromeClient.FileChooserParams fileChooserParams);

    // Android 5.0 以下 WebView 的选择文件入口
    void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture);
}
