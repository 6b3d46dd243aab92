/*
 * Calls the WebPageCallback's onPageLoaded once WebView reports a load progress of 100.
 * setCallback must run before loading starts, since the callback is used without a null check.
 */
package prj.iyinghun.platform.sdk.ui.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import prj.iyinghun.platform.sdk.buy.common.WebPageCallback;

/**
 * Tells the WebPageCallback when the page has fully loaded (progress 100).
 */
final class CustomWebChromeClient extends WebChromeClient {

    private WebPageCallback callback;

    void setCallback(WebPageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress == 100) {
            callback.onPageLoaded();
        }
    }
}
