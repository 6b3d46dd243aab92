/*
 * Shows the page named by the bundle's "url" in a full-screen dialog fragment. Its root is a
 * FrameLayout built in code, holding an optional 40dp title bar and a WebView. onCreateView builds
 * the views once, initView lays them out and forces the orientation, and initData configures the
 * WebView, attaches the page client, the chrome client and the "yhGameSpirit" bridge, loads the
 * page and arms a ten-second timeout. Page progress clears the timeout, fills the title and
 * unblocks images, while a load error, the timeout or a page call closes the dialog. Page file
 * picks go through showFile and return in onActivityResult, and onDestroy frees the WebView and
 * restores the starting orientation.
 */
package prj.iyinghun.platform.sdk.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import prj.iyinghun.platform.sdk.common.AndroidBug5497Workaround;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.ScreenUtils;
import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.statistics.StatisticsReporter;

/**
 * Implements OnClickListener so the three bar buttons share one onClick, which tells them apart by
 * view ID.
 */
public class BbsFragmentManager extends BaseDialog implements View.OnClickListener {
	private String url;
	private WebView webView;
	private BbsWebViewClient webViewClient;
	private int width;
	private int height;
	private double size = 0.9;
	/**
	 * True from initData until progress first reaches 80, when network images are unblocked a
	 * single time.
	 */
	private boolean blockLoadingNetworkImage = false;
	/**
	 * Set by the chrome client's openFilePicker methods and cleared in selectH5File.
	 */
	private ValueCallback<Uri> valueCallback;
	/**
	 * Pending callback from onShowFileChooser; it is answered in onActivityResult or selectH5File
	 * and then set to null.
	 */
	private ValueCallback<Uri[]> valueCallbackList;
	
	private String inputID = "";
	private String inputText = "";

	private FrameLayout frameLayout;
	private RelativeLayout barLayout;
	private ImageView btn_back;
	private TextView tv_title;
	private ImageView btn_refresh;
	private ImageView btn_close;

	private View rootView;
	/**
	 * handler and run form the page-load timeout; both are created in initData and cancelled by
	 * progress past 60 or by onDestroy.
	 */
	private Handler handler;
	private Runnable run;

	/**
	 * Request code for the picker started by showFile; onActivityResult ignores results with any
	 * other code.
	 */
	private final int INTENT_PHOTO = 1001;
	/**
	 * Orientation the activity had when the views were built; onDestroy puts it back.
	 */
	private boolean isLandscape = false;
	/**
	 * Taken from the bundle's isLandscape flag; false forces portrait while the dialog is open.
	 */
	private boolean swLandscape = false;
	/**
	 * Taken from the bundle's isShowBar flag; true adds the bar and pushes the WebView down by its
	 * 40dp height.
	 */
	private boolean isShowBar = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are built only once, so a later onCreateView on the same instance reuses rootView
		// and does not load the page again.
		if (rootView == null) {
			rootView = new FrameLayout(getActivity());
			initView();
		}
		return rootView;
	}
	
	public void initView(){
		frameLayout = (FrameLayout) rootView;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		frameLayout.setLayoutParams(lp);

		initBarView();

		webView = new WebView(getActivity());
		width = ScreenUtils.getScreenWidth(getActivity());
		height = ScreenUtils.getScreenHeight(getActivity());
		// Bundle.getBoolean returns false for a missing key, so without flags the page opens in
		// portrait with no bar.
		swLandscape = getBundleInfo().getBoolean("isLandscape");
		isShowBar = getBundleInfo().getBoolean("isShowBar");

		// Read before the orientation is forced below, so the value reflects the game's own
		// orientation.
		if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			isLandscape = true;
		}else{
			isLandscape = false;
		}
		if(!swLandscape){
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// The screen sizes read above are replaced here, so the WebView always matches the frame's
		// size.
		width = FrameLayout.LayoutParams.MATCH_PARENT;
		height = FrameLayout.LayoutParams.MATCH_PARENT;
		FrameLayout.LayoutParams webLp = new FrameLayout.LayoutParams(width, height);
		// With the bar, the WebView's top margin equals the bar's 40dp height, so the two stack
		// instead of overlapping.
		if(isShowBar){
			webLp.gravity = Gravity.BOTTOM;
			webLp.topMargin = UIManager.dip2px(getActivity(), 40);
			frameLayout.addView(barLayout);
		}
		webView.setLayoutParams(webLp);
		webView.setBackgroundColor(Color.TRANSPARENT);
		frameLayout.addView(webView);

		initData();
	}
	
	public void initBarView(){
		barLayout = new RelativeLayout(getActivity());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UIManager.dip2px(getActivity(), 40));
		lp.gravity = Gravity.TOP;
		barLayout.setLayoutParams(lp);
		barLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		
		btn_back = new ImageView(getActivity());
		// Fixed IDs let the RelativeLayout rules below name sibling views and let onClick tell the
		// buttons apart.
		btn_back.setId(2147482647);
		tv_title = new TextView(getActivity());
		tv_title.setId(2147481647);
		btn_refresh = new ImageView(getActivity());
		btn_refresh.setId(2147480647);
		btn_close = new ImageView(getActivity());
		btn_close.setId(2147479647);
		
		RelativeLayout.LayoutParams lp_back = new RelativeLayout.LayoutParams(UIManager.dip2px(getActivity(), 22), UIManager.dip2px(getActivity(), 22));
		lp_back.addRule(RelativeLayout.CENTER_VERTICAL);
		lp_back.leftMargin = UIManager.dip2px(getActivity(), 10);
		btn_back.setImageDrawable(UIManager.getDrawableImg(getActivity(), "bn_os_btn_back_white.png"));

		RelativeLayout.LayoutParams lp_title = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_title.addRule(RelativeLayout.CENTER_VERTICAL);
		lp_title.leftMargin = UIManager.dip2px(getActivity(), 20);
		lp_title.rightMargin = UIManager.dip2px(getActivity(), 10);
		// The title sits between back and refresh; refresh sits left of close, which is pinned to
		// the right edge.
		lp_title.addRule(RelativeLayout.LEFT_OF, this.btn_refresh.getId());
		lp_title.addRule(RelativeLayout.RIGHT_OF, this.btn_back.getId());
		tv_title.setGravity(Gravity.CENTER);
		tv_title.setSingleLine(true);
		tv_title.setTextColor(Color.parseColor("#61b0e3"));
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		
		RelativeLayout.LayoutParams lp_refresh = new RelativeLayout.LayoutParams(UIManager.dip2px(getActivity(), 20), UIManager.dip2px(getActivity(), 20));
		lp_refresh.addRule(RelativeLayout.CENTER_VERTICAL);
		lp_refresh.addRule(RelativeLayout.LEFT_OF, this.btn_close.getId());
		lp_refresh.rightMargin = UIManager.dip2px(getActivity(), 15);
		btn_refresh.setImageDrawable(UIManager.getDrawableImg(getActivity(), "bn_os_btn_refresh.png"));
		
		RelativeLayout.LayoutParams lp_close = new RelativeLayout.LayoutParams(UIManager.dip2px(getActivity(), 22), UIManager.dip2px(getActivity(), 22));
		lp_close.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp_close.addRule(RelativeLayout.CENTER_VERTICAL);
		lp_close.rightMargin = UIManager.dip2px(getActivity(), 10);
		btn_close.setFocusable(false);
		btn_close.setImageDrawable(UIManager.getDrawableImg(getActivity(), "bn_os_btn_close_white.png"));
		
		barLayout.addView(btn_back, lp_back);
		barLayout.addView(tv_title, lp_title);
		barLayout.addView(btn_refresh, lp_refresh);
		barLayout.addView(btn_close, lp_close);
		
		btn_back.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		btn_close.setOnClickListener(this);
	}
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public void initData(){
		WebSettings webSettings = webView.getSettings();
		// A text zoom of 100 keeps page text from following the system font scale.
		webSettings.setTextZoom(100);
    	webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

    	webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDisplayZoomControls(false);

    	/* 设置支持javascript脚本 */
    	webSettings.setJavaScriptEnabled(true);
    	/* 设置可以访问文件 */
    	webSettings.setAllowFileAccess(true);
    	/* 设置是否可以缩放 */
        webSettings.setBuiltInZoomControls(true);
        /* 设置启用支持缩放 */
        webSettings.setSupportZoom(true);

    	/* 文字的大小 */
        webSettings.setTextSize(TextSize.NORMAL);

        /* 设置页面的编码方式 */
        webSettings.setDefaultTextEncodingName("utf-8");

    	/* 设置启用支持cookie */
        CookieManager.getInstance().setAcceptCookie(true);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images are held back so text renders first; BbsChromeClient lifts the block once
        // progress reaches 80.
        webSettings.setBlockNetworkImage(true);
		blockLoadingNetworkImage = true;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		// Maps screen density to a default zoom; for example a 240 dpi (DENSITY_HIGH) screen gets
		// FAR, and any density not listed, such as 480, falls through to MEDIUM.
		int densityDpi = displayMetrics.densityDpi;
		if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
			webSettings.setDefaultZoom(ZoomDensity.FAR);
		} else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			webSettings.setDefaultZoom(ZoomDensity.MEDIUM);
		} else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
			webSettings.setDefaultZoom(ZoomDensity.CLOSE);
		} else if(densityDpi == DisplayMetrics.DENSITY_XHIGH){
			webSettings.setDefaultZoom(ZoomDensity.FAR);
		} else if(densityDpi == DisplayMetrics.DENSITY_TV){
			webSettings.setDefaultZoom(ZoomDensity.FAR);
		}else{
			webSettings.setDefaultZoom(ZoomDensity.MEDIUM);
		}
    	webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		
    	webViewClient = new BbsWebViewClient();
    	webView.setWebViewClient(webViewClient);
    	webView.setWebChromeClient(new BbsChromeClient());
    	// Page scripts reach JsBridge's annotated methods through the global name yhGameSpirit,
    	// which the script injected by enableInputHook also calls.
    	webView.addJavascriptInterface(new JsBridge(), "yhGameSpirit");
		
		url = getBundleInfo().getString("url");

		// An empty or missing url closes the dialog before anything loads, so no timeout is armed
		// and handler stays null, which onDestroy allows for.
		if (TextUtils.isEmpty(url)) {
			closeDialog();
			return;
		}
		Log.d("[BbsFragmentManager] loadUrl : " + url);

		webView.loadUrl(url);

		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			AndroidBug5497Workaround.assistActivity(getActivity(), webView);
		}

		handler = new Handler(Looper.getMainLooper());
		// If progress never passes 60 within 10 s, the runnable reuses the page client's error
		// path, which shows a failure toast and closes the dialog, and reports the stuck URL.
		run = new Runnable() {
			@Override
			public void run() {
				//访问超时
				Log.d("访问超时");
				webViewClient.onReceivedError(webView, -1, "访问超时", webView.getUrl());
				StatisticsReporter.getInstance().reportError("全屏WebView-加载页面超时", "url : " + webView.getUrl());
			}
		};
		handler.postDelayed(run, 10000);
	}

	@Override
	public void setInputText(String inputText) {
		super.setInputText(inputText);
		this.inputText = inputText;
		// Escape the text so it stays inside the JavaScript string literal
		String escapedText = this.inputText == null ? null : this.inputText.replace("\\", "\\\\")
				.replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		String jsCode = "setInputValue('"+escapedText+"');";
		webView.loadUrl("javascript:" + jsCode);
	}

	public void showFile(String acceptTypes){
		String mimeType = TextUtils.isEmpty(acceptTypes)? "*/*" : acceptTypes;
		Intent innerIntent = new Intent();
		innerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mimeType);
		startActivityForResult(innerIntent, INTENT_PHOTO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if(requestCode == INTENT_PHOTO){
			if(resultCode == Activity.RESULT_OK){
				selectH5File(intent);
			}else{
				// On cancel the pending page callback receives null and is cleared, ending that
				// chooser request.
				if (valueCallbackList != null) {
					valueCallbackList.onReceiveValue(null);
					valueCallbackList = null;
				}
			}
		}
	}

	public void selectH5File(Intent data) {
		try {
			if (valueCallbackList == null) {
				Log.d("[BbsFragmentManager] The fileChooserParamsList is null");
				return;
			}
			// When the intent has both clip data and a data string, the data string wins and only
			// its single URI is returned; with neither, the page receives null.
			String dataString = data.getDataString();
			ClipData clipData = data.getClipData();
			Uri[] results = null;
			if (clipData != null) {
				results = new Uri[clipData.getItemCount()];
				for (int i = 0; i < clipData.getItemCount(); ++i) {
					results[i] = clipData.getItemAt(i).getUri();
				}
			}
			if (dataString != null) {
				results = new Uri[]{Uri.parse(dataString)};
			}
			valueCallbackList.onReceiveValue(results);
		} catch (Throwable ex) {
			ex.printStackTrace();
			StatisticsReporter.getInstance().reportException("全屏WebView-WebView选择图片功能失败", ex);
		}
		// Both callbacks are cleared even when delivery threw, so a request is not answered twice
		// from here.
		valueCallback = null;
		valueCallbackList = null;
	}

	final class BbsWebViewClient extends WebViewClient{
		private BbsFragmentManager fragment;
		
		private BbsWebViewClient(){
			fragment = BbsFragmentManager.this;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// http and https links stay in the WebView, because the default WebViewClient returns
			// false; any other scheme, such as tel:, goes to the system as ACTION_VIEW and the
			// WebView does not load it.
			if (url.startsWith("https://") || url.startsWith("http://") ) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			Log.d("[BbsFragmentManager] open app url : " + url);
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				fragment.getActivity().startActivity(intent);
			} catch (Throwable e) {
				e.printStackTrace();
				StatisticsReporter.getInstance().reportException("全屏WebView-跳转应用失败", e);
			}
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

		}
		/**
		 * Reached from real load errors and from the timeout runnable, which passes -1; both paths
		 * show the toast and close the dialog.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			MyCommon.showText(fragment.getActivity(), "加载失败");
			fragment.closeDialog();
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling stops the load whenever the certificate has any problem.
			handler.cancel();
		}
	}
	
	final class BbsChromeClient extends WebChromeClient{
		private BbsFragmentManager fragment;
		
		private BbsChromeClient(){
			fragment = BbsFragmentManager.this;
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Past 60 percent the page counts as loaded: the title is shown and the timeout is
			// cancelled, and every later step refreshes the title.
			if(newProgress > 60){
				fragment.tv_title.setText(view.getTitle());
				fragment.handler.removeCallbacks(fragment.run);
			}
			//加载网页图片
			if(newProgress >= 80){
				// The flag makes the setting change happen once per fragment, not on every
				// progress step above 80.
				if(blockLoadingNetworkImage){
					blockLoadingNetworkImage = false;
					fragment.webView.getSettings().setBlockNetworkImage(false);
				}
			}
		}
		private void openFilePicker(ValueCallback<Uri> callback, String acceptValue){
    		fragment.valueCallback = callback;
    		fragment.showFile(acceptValue);
    	}

    	private void openFilePickerLegacy(ValueCallback<Uri> callback, String acceptValue){
    		fragment.valueCallback = callback;
    		fragment.showFile(acceptValue);
    	}
		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			valueCallbackList = filePathCallback;
			if (fileChooserParams != null && fileChooserParams.getAcceptTypes().length > 0) {
				showFile(fileChooserParams.getAcceptTypes()[0]);
			} else {
				showFile("*/*");
			}
			return true;
		}
	}
	
	final class JsBridge{
		private BbsFragmentManager fragment;
		
		private JsBridge(){
			fragment = BbsFragmentManager.this;
		}
		@JavascriptInterface
        public void copyText(String value){
			ClipboardManager clipboard = (ClipboardManager)fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard != null) {
				clipboard.setText(value);
				Toast.makeText(fragment.getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
			}
        }

		@JavascriptInterface
        public void showInputDialog(String inputId){
			Log.d("[BbsFragmentManager] Web input onClick");
			fragment.inputText = inputId;
			WebInputFragmentManager webInputFragmentManager = new WebInputFragmentManager();
			webInputFragmentManager.setViewType("gameSpirit");
			webInputFragmentManager.setEnableTouchCancel(true);
			webInputFragmentManager.disableBackPress(true);
			webInputFragmentManager.setShowEditText(true);
			webInputFragmentManager.setGameSpiritFragment(fragment, inputId);
			webInputFragmentManager.show(fragment.getActivity().getFragmentManager(), "gameSpirit");
        }

		@JavascriptInterface
        public void enableInputHook(boolean enable){
			// Only true injects; false does nothing, so hooks already installed stay. Each
			// non-file input gets a click handler that stores its index in inputID, and
			// setInputValue writes to that index and fires an input event so page scripts see the
			// change.
			if(enable){
				// Hooks the page's input fields so native input can be written back via setInputValue
				final String jsCode = "var inputList; var inputID; " +
						"function getInputID() {" +
						"    inputList = document.getElementsByTagName('input');" +
						"   for (var i = 0; i < inputList.length; i++) {" +
						"       (function(i){"+
						"           if(inputList[i].type != 'file') {" +
						"               inputList[i].onclick = function () {" +
						"                   inputID = i;" +
						"                   yhGameSpirit.showInputDialog(inputList[i].value);" +
						"               }" +
						"           }"+
						"       })(i);" +
						"   }" +
						"}" +
						"function setInputValue(text) {" +
						"   inputList[inputID].value = text;" +
						"   inputList[inputID].dispatchEvent(new Event('input'))" +
						"}" +
						"getInputID();";
				// The WebView may only be used on the main thread
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The script runs in the currently loaded page, so a reload or navigation
						// drops the hooks until the page calls this again.
						fragment.webView.loadUrl("javascript:"+jsCode);
					}
				});
			}
        }

		@JavascriptInterface
        public void closeFromPage(){
			// Bridge calls run off the main thread, which closeDialog allows for by posting the
			// dismiss.
			fragment.closeDialog();
        }
	}

	/**
	 * Posts dismiss to the main looper so callers on any thread, such as bridge methods, can close
	 * the dialog; if posting throws, it dismisses directly on the calling thread.
	 */
	public void closeDialog(){
		try {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					BbsFragmentManager.this.dismiss();
				}
			});
		}catch (Exception e){
			e.printStackTrace();
			BbsFragmentManager.this.dismiss();
		}
	}

	/**
	 * Rounds to the nearest pixel; for example 40dp at density 2.0 gives 40 × 2.0 + 0.5 = 80.5,
	 * cast to 80.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected int getLayoutResId() {
		return 0;
	}

	@Override
	public void onClick(View v) {
		// The IDs are compared separately, and each click matches at most one button since all
		// three IDs differ.
		if(v.getId() == btn_back.getId()){
			onBack();
		}
		if(v.getId() == btn_refresh.getId()){
			onRefresh();
		}
		if(v.getId() == btn_close.getId()){
			onClose();
		}
	}

	/**
	 * Walks back through the WebView's history and closes the dialog once there is nothing left to
	 * go back to.
	 */
	public void onBack(){
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			onClose();
		}
	}
	public void onClose(){
		this.dismiss();
	}
	public void onRefresh(){
		webView.reload();
	}

	@Override
	public void onDestroy() {
		// A pending timeout is removed so it cannot fire against the destroyed WebView; the
		// orientation recorded in initView then replaces the one forced from the bundle.
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacks(run);
		}
		webView.removeAllViews();
		webView.destroy();
		if(isLandscape){
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
