/*
 * Sends file downloads from a WebView to whatever app handles the URL: init installs a
 * DownloadListener that fires an ACTION_VIEW intent, and release clears it. The helper holds only
 * the WebView it was built with.
 */
package com.norlatro.layout.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.WebView;

/*
 *  网页下载：页面里的下载链接交给系统（浏览器/下载器）打开；release 后不再处理
 */
public class WebViewHelper {
    private final WebView webView;

    public WebViewHelper(WebView webView) {
        this.webView = webView;
    }

    public void init() {
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Needed because the WebView's context may not be an Activity; starting an
                // activity from another context without this flag throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // With no app able to open the URL, startActivity throws ActivityNotFoundException
                // inside this callback.
                webView.getContext().startActivity(intent);
            }
        });
    }

    public void release() {
        webView.setDownloadListener(null);
    }
}
