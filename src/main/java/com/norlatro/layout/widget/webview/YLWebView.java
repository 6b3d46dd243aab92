/*
 * Passes WebView callbacks to interceptor objects that the hosting page sets after construction.
 * The constructor installs one WebViewClient for link overrides, load errors and SSL errors, and
 * one WebChromeClient for the title, progress and file chooser. Each callback reads its
 * interceptor field at the moment it fires. Every interceptor except the title one is called
 * without a null check, so its setter must run before any content loads.
 */
package com.norlatro.layout.widget.webview;

import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pudding.resloader.ProxyContextImpl;
import com.norlatro.layout.widget.webview.impl.ErrorPageImpl;
import com.norlatro.layout.widget.webview.impl.ErrorSslImpl;
import com.norlatro.layout.widget.webview.impl.LoadingViewImpl;
import com.norlatro.layout.widget.webview.impl.OverrideUrlImpl;
import com.norlatro.layout.widget.webview.impl.TitleImpl;
import com.norlatro.layout.widget.webview.interceptor.FileChooserInterceptor;

/**
 * 网页控件：加载错误、进度、SSL 错误、选择文件、链接跳转与标题交给页面设置的拦截器处理（标题拦截器可不设）
 */
public class YLWebView extends WebView {
    /**
     * Optional: while this is null, received titles are dropped.
     */
    private TitleImpl titleInterceptor;
    private ErrorPageImpl errorInterceptor;
    private LoadingViewImpl statusInterceptor;
    private ErrorSslImpl errorSslInterceptor;
    private FileChooserInterceptor fileChooserInterceptor;
    private OverrideUrlImpl overrideUrlInterceptor;

    public YLWebView(Context context, AttributeSet attrs) {
        // A ProxyContextImpl is replaced by its base context before it reaches WebView; any other
        // context is passed through unchanged.
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The interceptor's return value decides whether WebView skips its own navigation;
                // OverrideUrlImpl returns true for every URL.
                return overrideUrlInterceptor.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only the failing URL is passed on; the error code and the description are
                // dropped here.
                errorInterceptor.onReceivedError(view, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                errorSslInterceptor.onReceivedSslError(handler);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (titleInterceptor != null) {
                    titleInterceptor.onReceivedTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                statusInterceptor.onProgressChanged(newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                fileChooserInterceptor.onShowFileChooser(filePathCallback, fileChooserParams);
                // Returning true tells WebView that the chooser is handled here, so the
                // interceptor has to complete filePathCallback itself, with null on cancel.
                return true;
            }

            // Android 5.0 以下由系统调用（非公开方法）
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                fileChooserInterceptor.openFileChooser(uploadFile, acceptType, capture);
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

    // 页面关闭时：停止加载，移出父布局并销毁
    public void removeAll() {
        stopLoading();
        // getParent is null when the view was never attached or has already been removed.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Destroy comes last, after the view has left the hierarchy. The instance can't be used
        // after this call.
        destroy();
    }
}
