/*
 * Bridge whose @JavascriptInterface methods page scripts call. They read SDK identifiers from
 * ChannelManager, hand payment requests to a PayListener and navigation requests to a
 * QuitListener, and launch activities from the context WebViewActivity publishes. Annotated
 * methods run on a WebView worker thread, which is why the listeners they reach post UI work with
 * runOnUiThread. payParams, payType, payTypeName, startUrl, action and payListener are static, so
 * all instances share them, the latest request overwrites them, and other code reads them through
 * the static getters.
 */
package prj.iyinghun.platform.sdk.ui.webview;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

public class JavaInterface {

	private static String interfaceName = "android";
	private static String payParams;
	private String payInfo;
	private static int payType;
	private static int action;
	private static String payTypeName = "";
	private String orderInfo;

	private static String startUrl = "";

	private static PayListener payListener;

	@android.webkit.JavascriptInterface
	public String getPayInfo() {

		return this.payInfo;
	}

	public void setPayInfo(String payInfo) {

		this.payInfo = payInfo;
	}

	/**
	 * Per instance and null until setQuitInterface; backPress, onQuit, back2LastPage and back2Game
	 * all forward to it.
	 */
	private BuyJSInterface.QuitListener quitListener;

	@android.webkit.JavascriptInterface
	public String getPayParams() {

		return payParams;
	}

	public static void setPayParams(String params) {

		payParams = params;
	}

	@android.webkit.JavascriptInterface
	public void backPress() {

		quitListener.onClose();
	}

	public void setQuitInterface(BuyJSInterface.QuitListener listener) {

		this.quitListener = listener;
	}

	@android.webkit.JavascriptInterface
	public void onQuit() {

		quitListener.onClose();
	}

	@android.webkit.JavascriptInterface
	public void back2LastPage() {

		quitListener.backToLastPage();
	}

	@android.webkit.JavascriptInterface
	public String getAppID() {

		Log.i("JavaInterface, getAppID");
		return ChannelManager.getInstance().getAppID();
	}

	@android.webkit.JavascriptInterface
	public String getGameID() {

		Log.i("JavaInterface, getGameID");
		return ChannelManager.getInstance().getGameID();
	}

	@android.webkit.JavascriptInterface
	public String getChannelID() {

		Log.i("JavaInterface, getChannelID");
		return ChannelManager.getInstance().getChannelID();
	}

	@android.webkit.JavascriptInterface
	public String getPaySign() {

		Log.i("JavaInterface, getPaySign");
		return ChannelManager.getInstance().getPaySign();
	}

	@android.webkit.JavascriptInterface
	public void showPayQuitDialog() {

		Log.i("webview call showPayQuitDialog");
		payListener.onBuyQuit();

	}

	public interface PayListener {

		void startPay(int type, String param);

		void onPayFinished(int resultCode);

		void onBuyQuit();
	}

	public void setWebPayInterface(PayListener payListener) {

		this.payListener = payListener;
	}

	@android.webkit.JavascriptInterface
	public void back2Game() {

		quitListener.onBack2Game();
	}

	@android.webkit.JavascriptInterface
	public void invokePay(int type, String params) {

		Log.i(getClass().getSimpleName() + ", webview call invokePay( type: " + type + ", params: " + params + ")");
		payType = type;
		payListener.startPay(type, params);
	}

	@android.webkit.JavascriptInterface
	public void requestPayOrder(int type, String params, String payType) {

		Log.i(getClass().getSimpleName() + ", webview call requestPayOrder(type: " + type + ",params: " + params + ",payType: " + payType + ",action: " + action + ")");
		// The String parameter payType shadows the static field of that name, so this.payType is
		// needed to store the int type, while the name string goes to payTypeName.
		this.payType = type;
		this.payTypeName = payType;
		payListener.startPay(type, params);
	}

	@android.webkit.JavascriptInterface
	public void requestPayOrder2(int type, String params, String payType, String returnUrl) {

		Log.i(getClass().getSimpleName() + ", webview call requestPayOrder2(type: " + type + ",params: " + params + ",payType: " + payType + ",action: " + action + ")");
		this.payType = type;
		this.payTypeName = payType;
		// Unlike requestPayOrder, this also keeps returnUrl in the static startUrl, which
		// getStartUrl hands back.
		this.startUrl = returnUrl;
		payListener.startPay(type, params);
	}

	public void closeDialog() {

		try {
			WebViewActivity.dismissPayDialog();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@android.webkit.JavascriptInterface
	public void openWebUrl(String url) {

		// Starts a new WebViewActivity for the URL through the static context, which holds the
		// most recently created WebViewActivity.
		Intent intent = new Intent(WebViewActivity.getAppContext(), WebViewActivity.class);
		intent.putExtra("PARAM_URL", url);

		WebViewActivity.getAppContext().startActivity(intent);
	}

	@android.webkit.JavascriptInterface
	public void openWebUrl2(String url) {

		// Same as openWebUrl but targets BuyWebViewActivity, whose client may pass the page on to
		// another app.
		Intent intent = new Intent(WebViewActivity.getAppContext(), BuyWebViewActivity.class);
		intent.putExtra("PARAM_URL", url);

		WebViewActivity.getAppContext().startActivity(intent);
	}

	@android.webkit.JavascriptInterface
	public void openUrl(final String url) {

		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		WebViewActivity.getAppContext().startActivity(intent);
	}

	/**
	 * Expects a JSON object with a shareUrl string; unparsable input, a missing key or no app for
	 * the URI throws, is only printed, and nothing opens.
	 */
	@android.webkit.JavascriptInterface
	public void startOpenUrl(String data) {

		try {
			JSONObject jsonObject = new JSONObject(data);
			String url = jsonObject.get("shareUrl").toString();
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri uri = Uri.parse(url);
			intent.setData(uri);
			WebViewActivity.getAppContext().startActivity(intent);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getType() {

		return payType;
	}

	public static void setType(int type) {

		payType = type;
	}

	public static String getPayType() {

		// An empty or null name is replaced by the literal "null" and stored, so callers always
		// get a non-empty string; getStartUrl does the same.
		if (TextUtils.isEmpty(payTypeName))
		{
			payTypeName = "null";
		}
		return payTypeName;
	}

	public static int getAction() {

		return action;
	}

	public static String getStartUrl() {

		if (TextUtils.isEmpty(startUrl))
		{
			startUrl = "null";
		}
		return startUrl;
	}

	@android.webkit.JavascriptInterface
	public void onPayResult(int resultCode) {

		payListener.onPayFinished(resultCode);
	}

	public interface StateListener {

		void onBegin();

		void onEnd();

		void onCancel();

		void onExit();
	}
}
