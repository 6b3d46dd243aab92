/*
 * Main purchase host: loads the PARAM_URL page into a CustomWebView, parses BASIC_PARAMS JSON into
 * a map, and registers itself as the shared bridge's quit and pay listener. A loading dialog stays
 * up until onPageLoaded, and a 10-second main-thread timer turns a slow load into onLoadError,
 * which finishes and reports code 33 to PayManager's callback. startPay runs one payment at a
 * time: payInProgress is set before work is posted and cleared only by dismissPayDialog. The
 * static context lets JavaInterface launch activities from outside this instance.
 */
package prj.iyinghun.platform.sdk.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.buy.PayCallback;
import prj.iyinghun.platform.sdk.buy.PayManager;
import prj.iyinghun.platform.sdk.buy.PayQuitCallback;
import prj.iyinghun.platform.sdk.buy.common.WebPageCallback;
import prj.iyinghun.platform.sdk.buy.BuyFactory.BuyType;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.statistics.StatisticsReporter;

public class WebViewActivity extends Activity implements WebPageCallback, BuyJSInterface.QuitListener, JavaInterface.PayListener {
	String tag = getClass().getSimpleName();
	private CustomWebView webView;
	private ProgressDialog loadingDialog;
	private String buyUrl;
	private static String urlParamKey = "PARAM_URL"; // 外部传递url参数
	private static String basicParamsKey = "BASIC_PARAMS"; // 外部传递基本参数
	private HashMap<String, Object> basicParams;
	Dialog dialog;

	public final HashMap<String, Object> getBasicParams() {

		return basicParams;
	}

	static Context context;
	static ProgressDialog payDialog;
	private static boolean payInProgress = false;

	private static int payTimeout = 0;
	private static boolean actFinish = false;
	private Handler delayHandler;
	private Runnable delayRunnable;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		int mode = SdkInfo.getInstance().getOrientation();
		setRequestedOrientation(mode);

		webView = new CustomWebView(this);
		webView.setCallback(this);

		Bundle bundle = getIntent().getExtras();
		this.buyUrl = (bundle != null ? bundle.getString(urlParamKey) : "");

		webView.loadUrl(buyUrl);

		// A missing or malformed value throws, and the empty catch leaves basicParams null, so
		// getBasicParams can return null.
		String sBasicParams = (bundle != null ? bundle.getString(basicParamsKey) : "");
		try {
			JSONObject jsonObject = new JSONObject(sBasicParams);
			basicParams = HttpParam.jsonToMap(jsonObject);
		}
		catch (Exception e) {
		}

		setContentView(webView);

		CustomWebView.setQuitListener(this);
		CustomWebView.setPayListener(this);

		loadingDialog = new ProgressDialog(this, 0);
		loadingDialog.setMessage("");
		loadingDialog.show();

		// Each new WebViewActivity overwrites this shared reference.
		WebViewActivity.context = WebViewActivity.this;

		delayHandler = new Handler(Looper.getMainLooper());
		delayRunnable = new Runnable() {

			@Override
			public void run() {

				Log.d("");
				// A timeout reuses the error path with code -1, so it also finishes the activity
				// and reports code 33.
				onLoadError(-1, "", webView.getUrl());
				StatisticsReporter.getInstance().reportEvent("支付-发行H5支付页面加载超时", "url : " + webView.getUrl(), true);
			}
		};
		// 启动一个延时器，页面加载超时则按失败处理
		delayHandler.postDelayed(delayRunnable, 1000 * 10);
	}

	public void onBackPressed() {

		Log.i(getClass().getSimpleName() + ", onBackPressed");
		// Back first steps through WebView history. At the bottom of history, a URL that starts
		// with COMMON_URL.URL.BUY_URL and is longer than it runs the pay-quit flow instead of
		// closing, and any other page closes normally.
		int buyUrlLength = COMMON_URL.URL.BUY_URL.length();
		if ((webView.canGoBack())) {
			webView.goBack();
		}
		else if (buyUrl != null && buyUrl.length() > buyUrlLength && buyUrl.startsWith(COMMON_URL.URL.BUY_URL)) {
			// 购买页首层，点击返回键
			Log.i(getClass().getSimpleName() + ", on buy webview, back press");
			onBuyQuit();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClose() {

		finish();
	}

	@Override
	public void onBack2Game() {

		Log.i("");
		finish();
	}

	@Override
	public void backToLastPage() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.i("back2LastPage");
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
	}

	@Override
	public void onWebStarted() {
	}

	@Override
	public void onPageLoaded() {

		Log.i("onPageFinished");
		Log.d("");
		if (loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
		// Cancelling the timer keeps a page that loaded in time from being reported as a timeout.
		delayHandler.removeCallbacks(delayRunnable);
	}

	@Override
	public void onLoadError(int errorCode, String description, String failingUrl) {

		/**
		 * 删除定时器
		 */
		delayHandler.removeCallbacks(delayRunnable);

		if (loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}

		// finish only schedules closing, so the toast and the callback below still run; the caller
		// receives code 33 with the message JSON from MyCommon.jsonData.
		finish();
		Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
		JSONObject jsonObject = MyCommon.jsonData("打开支付界面失败", "", 33, this.tag + ",onLoadError()");
		PayManager.getInstance().getCallback().onFinished(33, jsonObject);
		// The timeout passes an empty description, so only real WebView errors are reported here;
		// the timeout sends its own event.
		if (!TextUtils.isEmpty(description) && !description.equals(""))
		{
			StatisticsReporter.getInstance().reportEvent("支付-发行H5支付页面打开失败", "code : " + errorCode + ", desc: " + description + ", url : " + failingUrl, true);
		}
	}

	@Override
	public void startPay(final int type, final String params) {

		// A request arriving while payInProgress is true is dropped without notice; the flag is
		// cleared by dismissPayDialog when the payment finishes or fails to start.
		if (!WebViewActivity.payInProgress) {
			WebViewActivity.payInProgress = true;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					Log.d("WebViewActivity, invokePay");
					try {
						payDialog = ProgressDialog.show(context, null, "", true, false);

						BuyType buyType = resolvePayType(type);
						// params must be a JSON object string; a bad value throws into the catch,
						// which clears the flag so the page can request again.
						JSONObject jsonObject = new JSONObject(params);
						PayManager.getInstance().invokePay2(WebViewActivity.this, buyType, jsonObject, new PayCallback() {

							@Override
							public void onFinished(final int resultState, final JSONObject jsonData) {

								if (null != loadingDialog && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								Log.d("prj.iyinghun.platform.sdk.ui.webview, PayResultCode: " + resultState + ", jsonData: " + (jsonData == null ? "null" : jsonData.toString()));
								PayManager.getInstance().getCallback().onFinished(resultState, jsonData);
								dismissPayDialog();
								finish();
							}
						});
					}
					catch (Throwable e) {
						Toast.makeText(WebViewActivity.this, "获取订单参数出错", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
						Log.e("WebViewActivity, invokePay error: " + e.getMessage());
						dismissPayDialog();
						StatisticsReporter.getInstance().reportException("", e, true);
					}
				}
			});
		}
	}

	private static BuyType resolvePayType(final int type) {

		return BuyType.UNKNOWN;
	}

	@Override
	public void onPayFinished(final int resultCode) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (resultCode == 1) {
					Toast.makeText(WebViewActivity.this, "", Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(WebViewActivity.this, "", Toast.LENGTH_SHORT).show();
				}
				dismissPayDialog();

				finish();
			}
		});
	}

	public void onBuyQuit() {

		Log.i(getClass().getSimpleName() + ", buy quit dialog call");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// PayManager decides how quitting is confirmed; the activity finishes only if it
				// calls onPayQuit back.
				PayManager.getInstance().onPayQuit(context, buyUrl, new PayQuitCallback() {

					@Override
					public void onPayQuit() {

						finish();
					}
				});
			}
		});

	}

	@Override
	protected void onResume() {

		super.onResume();
		PayManager.getInstance().notifyResume(context);
	}

	@Override
	protected void onDestroy() {

		Log.d("WebViewActivity onDestroy......");
		super.onDestroy();
		// Removing the callback stops the timer from firing onLoadError after the activity is
		// destroyed.
		delayHandler.removeCallbacks(delayRunnable);

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Static so JavaInterface.closeDialog can call it. It resets payInProgress even when no dialog
	 * is showing, and it swallows errors from dismissing a dialog whose window is gone.
	 */
	public static void dismissPayDialog() {
		payInProgress = false;
		try {
			if (null != payDialog && payDialog.isShowing()) {
				payDialog.dismiss();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always yields a msg key: empty by default, or errorInfo when that is non-empty.
	 */
	public static JSONObject buildMsgJson(final String errorInfo) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("msg", "");
			if (!TextUtils.isEmpty(errorInfo)) {
				jsonObj.put("msg", errorInfo);
			}
		}
		catch (Exception e) {

		}

		return jsonObj;
	}

	public static Context getAppContext() {

		return context;
	}

}
