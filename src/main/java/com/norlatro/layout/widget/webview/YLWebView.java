package com.norlatro.layout.widget.webview;

import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlatro.layout.widget.webview.impl.ErrorPageImpl;
import com.norlatro.layout.widget.webview.impl.ErrorSslImpl;
import com.norlatro.layout.widget.webview.impl.LoadingViewImpl;
import com.norlatro.layout.widget.webview.impl.OverrideUrlImpl;
import com.norlatro.layout.widget.webview.impl.TitleImpl;
import com.norlatro.layout.widget.webview.interceptor.FileChooserInterceptor;

/**
 * SDK 网页：页面设置的拦截器（标题、加载进度、错误页、SSL 错误、选择文件、链接跳转）由这里的
 * WebViewClient / WebChromeClient 调用；未设置的拦截器按 WebView 的默认处理
 */
public class YLWebView extends WebView {
    private TitleImpl titleInterceptor;
    private ErrorPageImpl errorInterceptor;
    private LoadingViewImpl statusInterceptor;
    private ErrorSslImpl errorSslInterceptor;
    private FileChooserInterceptor fileChooserInterceptor;
    private OverrideUrlImpl overrideUrlInterceptor;

    public YLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return overrideUrlInterceptor != null && overrideUrlInterceptor.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (errorInterceptor != null) {
                    errorInterceptor.onReceivedError(view, failingUrl);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (errorSslInterceptor != null) {
                    errorSslInterceptor.onReceivedSslError(handler);
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (statusInterceptor != null) {
                    statusInterceptor.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (titleInterceptor != null) {
                    titleInterceptor.onReceivedTitle(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (fileChooserInterceptor == null) {
                    return false;
                }
                fileChooserInterceptor.onShowFileChooser(filePathCallback, fileChooserParams);
                return true;
            }
        });
    }

    public void setTitleInterceptor(TitleImpl interceptor) {
        titleInterceptor = interceptor;
    }

    public void setErrorInterceptor(ErrorPageImpl interceptor) {
        errorInterceptor = interceptor;
    }

    public void setStatusInterceptor(LoadingViewImpl interceptor) {
        statusInterceptor = interceptor;
    }

    public void setErrorSslInterceptor(ErrorSslImpl interceptor) {
        errorSslInterceptor = interceptor;
    }

    public void setFileChooserInterceptor(FileChooserInterceptor interceptor) {
        fileChooserInterceptor = interceptor;
    }

    public void setOverrideUrlInterceptor(OverrideUrlImpl interceptor) {
        overrideUrlInterceptor = interceptor;
    }

    // 页面关闭时：停止加载，清空并销毁
    public void removeAll() {
        stopLoading();
        removeAllViews();
        destroy();
    }
}
