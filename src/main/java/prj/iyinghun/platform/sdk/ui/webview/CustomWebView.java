/*
 * A WebView that sets itself up at construction with JavaScript, script-opened windows, app cache,
 * cookies, its own page and chrome clients, and one JavaInterface bridge exposed to pages as
 * "android". Because the bridge is static, every CustomWebView shares it. The static
 * setQuitListener and setPayListener replace the listeners for all of them, and the activity that
 * registered last receives the calls.
 */
package prj.iyinghun.platform.sdk.ui.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import prj.iyinghun.platform.sdk.buy.common.WebPageCallback;

@SuppressLint("JavascriptInterface")
public final class CustomWebView extends WebView {
	private CustomWebViewClient webClient;
	private CustomWebChromeClient chromeClient;
	/**
	 * Created once when the class loads; each constructor registers this same object with
	 * addJavascriptInterface.
	 */
	private static JavaInterface javaInterface = new JavaInterface();
	private Context context;
	private WebSettings settings;

	public CustomWebView(final Context context) {
		super(context);
		this.webClient = new CustomWebViewClient();
		this.chromeClient = new CustomWebChromeClient();
		this.context = context;
		settings = getSettings();

		// 如果访问的页面中要与Javascript交互，则webView必须设置支持Javascript
		settings.setJavaScriptEnabled(true);
		// 支持通过JS打开新窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置webview 支持缓存功能
		settings.setAppCacheEnabled(true);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		addJavascriptInterface(javaInterface, "android");
		setWebViewClient(webClient);
		setWebChromeClient(chromeClient);

		// 应用为可调试版本时，开启WebView调试
		if (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
			CustomWebView.setWebContentsDebuggingEnabled(true);
		}
	}

	private void applySettings() {

		settings = getSettings();
		// 如果访问的页面中要与Javascript交互，则webView必须设置支持Javascript
		settings.setJavaScriptEnabled(true);
		/**
		 * 支持通过JS打开新窗口
		 */
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置webview 支持缓存功能
		settings.setAppCacheEnabled(true);

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		addJavascriptInterface(javaInterface, "android");
		setWebViewClient(webClient);
		setWebChromeClient(chromeClient);

		// 应用为可调试版本时，开启WebView调试
		if (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
			CustomWebView.setWebContentsDebuggingEnabled(true);
		}
	}

	public static void setQuitListener(final BuyJSInterface.QuitListener listener) {

		getJavaInterface().setQuitInterface(listener);
	}

	private static JavaInterface getJavaInterface() {

		return CustomWebView.javaInterface;
	}

	public static void setPayListener(final JavaInterface.PayListener listener) {

		getJavaInterface().setWebPayInterface(listener);
	}

	/**
	 * Hands one WebPageCallback to both clients, so page and chrome events reach the same host;
	 * WebViewActivity calls it before its first loadUrl.
	 */
	public final void setCallback(final WebPageCallback callback) {
		this.webClient.setCallback(callback);
		this.chromeClient.setCallback(callback);
	}
}
