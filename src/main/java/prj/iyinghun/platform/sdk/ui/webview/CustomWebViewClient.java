/*
 * Forwards WebView's page-start, page-finish and load-error events to a WebPageCallback, each
 * after the default WebViewClient handling. setCallback must be called before any page loads,
 * because the callback is not null-checked.
 */
package prj.iyinghun.platform.sdk.ui.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import prj.iyinghun.platform.sdk.buy.common.WebPageCallback;

/**
 * Tells the page's start, end and load errors to the WebPageCallback.
 */
final class CustomWebViewClient extends WebViewClient {

    private WebPageCallback callback;

    void setCallback(WebPageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        callback.onWebStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        callback.onPageLoaded();
    }

    /**
     * Passes the error code (a WebViewClient ERROR_ constant), the description and the failing URL
     * through unchanged.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        callback.onLoadError(errorCode, description, failingUrl);
    }
}
