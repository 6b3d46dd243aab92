package prj.iyinghun.platform.sdk.buy.common;

/**
 * Page events of CustomWebView, told to the activity that shows it.
 */
public interface WebPageCallback {

    void onWebStarted();

    void onPageLoaded();

    void onLoadError(int errorCode, String description, String failingUrl);
}
