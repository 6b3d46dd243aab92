/*
 * Shows a dialog filled by a transparent WebView that loads a page URL from ChannelManager, with
 * game, channel, user and role query parameters appended. onCreateView builds the view once,
 * initView adds the WebView, and initData configures it, installs the clients and the JavaScript
 * bridge yhGameSpirit, loads the page and arms a 10-second timeout that the chrome client cancels
 * once progress passes 60. Page scripts call the bridge to copy text, open a native input dialog,
 * close this dialog or open further full-screen pages, and setInputText writes typed text back
 * into the page. File inputs on the page are served by a gallery picker whose result comes back
 * through onActivityResult to whichever ValueCallback the chrome client stored.
 */
package prj.iyinghun.platform.sdk.ui.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.ScreenUtils;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.statistics.StatisticsReporter;

/**
 * @describe 游戏精灵
 */
public class GameSpiritFragmentManager extends BaseDialog implements View.OnClickListener {
    private double size = 0.9;
    private int width, height;//宽,高
    /**
     * Created only on the first onCreateView call and returned on later calls, so the WebView and
     * its loaded page stay the same for the life of this fragment instance.
     */
    private View rootView;
    private RelativeLayout layout_fragment;
    private FrameLayout frameLayout;
    private WebView webView;
    //图片处理
    private final int INTENT_PHOTO=1001;
    /**
     * Callback of the single-Uri openFileChooser path; set by WebViewBaseChromeClient and
     * answered, then cleared, in onActivityResult.
     */
    private ValueCallback<Uri> valueCallback;
    /**
     * Callback of onShowFileChooser; answered with the picked Uris in selectH5File or with null on
     * cancel, and cleared afterwards so each chooser request gets one answer.
     */
    private ValueCallback<Uri[]> valueCallbackList;
    /**
     * Kept in a field so the timeout runnable can call onReceivedError on it directly.
     */
    private MyWebViewClient webViewClient;
    //禁止加载网络图片是标志
    private boolean blockLoadingNetworkImage = false;
    private String inputID = "";

    /**
     * Starts as the raw URL from ChannelManager and, if building the parameters succeeds, becomes
     * the URL that is loaded.
     */
    private String url;
    /**
     * Main-thread handler and timeout task set up by initData; onProgressChanged and onDestroy
     * remove run from it.
     */
    private Handler handler;
    private Runnable run;

    /**
     * Holds the value of the page input last tapped (from setInputID) and later the text sent back
     * through setInputText.
     */
    private String inputText = "";


    public GameSpiritFragmentManager() {
    }

    /**
     * The view is built in code by onCreateView, so no layout resource is given here.
     */
    @Override
    protected int getLayoutResId() {
        return 0;
    }

    /**
     * Builds the FrameLayout root and the WebView only when rootView is still null; later calls
     * hand back the same root with its page already loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
            initView();
        }
        return rootView;
    }

    /**
     * Puts one WebView into the root that matches the parent on both axes and has a transparent
     * background, so whatever lies behind shows through where the page draws nothing, then hands
     * off to initData.
     */
    public void initView() {
        frameLayout = (FrameLayout) rootView;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(layoutParams);

        webView = new WebView(getActivity());

        width = ScreenUtils.getScreenWidth(getActivity());
        height = ScreenUtils.getScreenHeight(getActivity());

        width = FrameLayout.LayoutParams.MATCH_PARENT;
        height = FrameLayout.LayoutParams.MATCH_PARENT;

        FrameLayout.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams(width, height);
        webViewLayoutParams.gravity = Gravity.CENTER;
        webView.setLayoutParams(webViewLayoutParams);

        webView.setBackgroundColor(Color.TRANSPARENT);
        frameLayout.addView(webView);

        initData();
    }

    /**
     * Configures the WebView, installs both clients and the bridge, then loads the page. If
     * ChannelManager gives no URL the dialog is dismissed and the method returns before loading or
     * scheduling anything, leaving handler and run null.
     */
    public void initData() {
        WebSettings settings = webView.getSettings();

        settings.setTextZoom(100);//设置文本的缩放倍数，默认为 100

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);//  页面适应屏幕

        settings.setDisplayZoomControls(false);//隐藏webView缩放按钮


        settings.setJavaScriptEnabled(true);// 设置支持javascript脚本
        settings.setAllowFileAccess(true); // 允许访问文件
        settings.setBuiltInZoomControls(true); // 设置显示缩放按钮
        settings.setSupportZoom(true); // 支持缩放
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setDefaultTextEncodingName("utf-8"); // 设置编码格式

        CookieManager.getInstance().setAcceptCookie(true);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images are held back at first; WebViewBaseChromeClient lifts the block once
        // progress reaches 80.
        settings.setBlockNetworkImage(true);
        blockLoadingNetworkImage = true;

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Low density gets CLOSE; high, extra-high and TV densities get FAR; medium and every
        // other value, such as 480, fall to MEDIUM.
        int densityDpi = dm.densityDpi;
        if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_TV) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webViewClient = new MyWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebViewBaseChromeClient());
        // Page scripts reach JavaInterface through the global object yhGameSpirit; the scripts
        // injected in onPageFinished and isOpenAndroidInput call yhGameSpirit.setInputID.
        webView.addJavascriptInterface(new JavaInterface(), "yhGameSpirit");

        url = ChannelManager.getInstance().getGameSpiritUrl();
        if (TextUtils.isEmpty(url)) {
            closeDialog();
            return;
        }

        // Builds the query from ChannelManager ids, the user id and fields of the role info JSON;
        // only role_name is URL-encoded, and optString gives an empty value for a missing key.
        try {
            StringBuilder builder = new StringBuilder();
            JSONObject userInfo = new JSONObject(MyCommon.mapJsonString(ChannelManager.getInstance().getRole_info()));
            builder.append("s_game_id=");
            builder.append(ChannelManager.getInstance().getGameID());
            builder.append("&s_app_id=");
            builder.append(ChannelManager.getInstance().getAppID());
            builder.append("&s_channel_id=");
            builder.append(ChannelManager.getInstance().getChannelID());
            builder.append("&role_id=");
            builder.append(userInfo.optString("rid"));
            builder.append("&user_id=");
            builder.append(UserInfo.getInstance().getUid());
            builder.append("&service_id=");
            builder.append(userInfo.optString("sid"));
            builder.append("&role_name=");
            builder.append(URLEncoder.encode(userInfo.optString("rn"), "UTF-8"));
            builder.append("&vip=");
            builder.append(userInfo.optString("vl"));
            builder.append("&role_rank=");
            builder.append(userInfo.optString("rl"));
            builder.append("&sdk_v=");
            builder.append(ChannelManager.getInstance().getMySDKVersion());
            // Joins with & when the base URL already has a query and with ? otherwise: a base
            // ending in p?a=1 gets &s_game_id=…, a base without ? gets ?s_game_id=….
            url = url + (url.contains("?") ? "&" : "?") + builder.toString();
        } catch (Throwable e) {
            // The assignment to url is the last step, so any failure leaves the plain base URL,
            // which is still loaded without the parameters.
            e.printStackTrace();
            StatisticsReporter.getInstance().reportError("游戏精灵-链接拼接参数异常", e);
        }
        webView.loadUrl(url);

        // Posted on the main thread to fire after 10,000 ms unless onProgressChanged removes it
        // first; it reports through the same onReceivedError path as a real load error, which
        // shows a toast and closes the dialog.
        handler = new Handler(Looper.getMainLooper());
        run = new Runnable() {
            @Override
            public void run() {
                Log.d("[GameSpiritFragmentManager] 访问超时");
                webViewClient.onReceivedError(webView, -1, "访问超时", webView.getUrl());
                StatisticsReporter.getInstance().reportError("游戏精灵-打开加载页面超时", "url : " + webView.getUrl());
            }
        };
        handler.postDelayed(run, 10000);
    }


    /**
     * Receives the text typed in the native input dialog and writes it into the page input last
     * tapped, using the setInputValue function injected by onPageFinished or isOpenAndroidInput.
     */
    @Override
    public void setInputText(String text) {
        super.setInputText(text);
        inputText = text;
        // 以 JS 字符串字面量传入，避免引号等字符破坏脚本
        String script = "setInputValue(" + JSONObject.quote(inputText) + ");";
        webView.loadUrl("javascript:" + script);
    }

    //打开图片选择
    public void showFile(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "*/*";
        }
        Intent intent = new Intent();
        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mimeType);
        startActivityForResult(intent, INTENT_PHOTO);
    }

    /**
     * Answers whichever chooser callback is pending. The single-Uri callback gets the picked Uri,
     * or null on cancel or missing data, and is cleared; the multi-Uri callback is answered in
     * selectH5File on success or with null on cancel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_PHOTO) {
            //旧版 openFileChooser 的回调
            if (valueCallback != null) {
                valueCallback.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
                valueCallback = null;
            }
            if (resultCode == Activity.RESULT_OK) {
                selectH5File(data);
            } else {
                if (valueCallbackList != null) {
                    valueCallbackList.onReceiveValue(null);
                    valueCallbackList = null;
                }
            }
        }
    }

    /**
     * Uris from ClipData are collected first for multi-select, but a non-null data string replaces
     * that array with its single Uri: three clip items plus a data string give one Uri. With
     * neither, null is passed on.
     */
    public void selectH5File(Intent data) {
        try {
            if (valueCallbackList == null) {
                Log.d("[GameSpiritFragmentManager] The fileChooserParamsList is null");
                return;
            }
            String dataURI = data.getDataString();
            ClipData clip = data.getClipData();
            Uri[] results = null;
            if (clip != null) {
                results = new Uri[clip.getItemCount()];
                for (int i = 0; i < clip.getItemCount(); i++) {
                    ClipData.Item item = clip.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataURI != null) {
                Uri uri = Uri.parse(dataURI);
                results = new Uri[]{uri};
            }
            valueCallbackList.onReceiveValue(results);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().reportError("游戏精灵-WebView选择图片功能失败", e);
        }
        // Both callbacks are cleared here even when the block above threw, so a later chooser
        // request starts from a clean state.
        valueCallback = null;
        valueCallbackList = null;
    }

    /**
     * Posts dismiss to the main looper so it works from bridge threads and WebView callbacks
     * alike; if posting throws, dismiss runs directly on the current thread.
     */
    public void closeDialog() {
        try {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    /**
     * Converts dp to pixels rounded to the nearest integer: at density 2.75, 10 dp gives 27.5 +
     * 0.5 = 28.0, cast to 28.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * The pending timeout is removed before the WebView is destroyed so it cannot call
     * onReceivedError on it afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(run);
        }
        webView.removeAllViews();
        webView.destroy();
    }

    //令牌只带给游戏精灵页面所在的主机
    private String tokenFor(String url) {
        // Compares the host of the given URL with the host of the configured page URL; when the
        // configured URL has no host, or the two differ, an empty string is returned and the token
        // parameter is appended blank.
        String host = Uri.parse(ChannelManager.getInstance().getGameSpiritUrl()).getHost();
        return host != null && host.equals(Uri.parse(url).getHost()) ? UserInfo.getInstance().getToken() : "";
    }

    /**
     * Bridge exposed to page script as yhGameSpirit; only methods marked with JavascriptInterface
     * can be called from the page.
     */
    class JavaInterface {
        //复制文本
        @JavascriptInterface
        public void copyText(String text) {
            // Replaces the current clipboard contents with the text; the toast appears only when
            // the clipboard service was found.
            ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                clipboardManager.setText(text);
                Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
            }
        }

        //网页输入框点击，打开原生输入框
        @JavascriptInterface
        public void setInputID(String value) {
            // Stores the tapped input's current value and opens WebInputFragmentManager with this
            // fragment and that value, so the edited text can come back through setInputText.
            Log.d("[GameSpiritFragmentManager] Web input onClick");
            inputText = value;

            WebInputFragmentManager inputFragmentManager = new WebInputFragmentManager();
            inputFragmentManager.setViewType("gameSpirit");
            inputFragmentManager.setEnableTouchCancel(true);
            inputFragmentManager.disableBackPress(true);
            inputFragmentManager.setShowEditText(true);
            inputFragmentManager.setGameSpiritFragment(GameSpiritFragmentManager.this, value);
            inputFragmentManager.show(getActivity().getFragmentManager(), "gameSpirit");
        }

        @JavascriptInterface
        public void isOpenAndroidInput(boolean enable) {
            if (!enable) {
                return;
            }
            final String script = "javascript:var inputList; var inputID; function getInputID() {   " +
                    " inputList = document.getElementsByTagName('input');   for (var i = 0; i < " +
                    "inputList.length; i++) {       (function(i){           if(inputList[i].type != " +
                    "'file') {               inputList[i].onclick = function () {   " +
                    "                inputID = i;                   yhGameSpirit.setInputID(inputList[i].value);   " +
                    "            }           }       })(i);   }}function setInputValue(text) {   " +
                    "inputList[inputID].value = text;   inputList[inputID].dispatchEvent(new Event('input'))" +
                    "}getInputID();";
            // 桥接方法在 WebView 的后台线程调用, WebView 只能在主线程使用
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(script);
                }
            });
        }

        //关闭webview
        @JavascriptInterface
        public void closeWebView() {
            closeDialog();
        }

        //打开论坛
        @JavascriptInterface
        public void showForum(String url) {
            // Appends bnsdk_token and bn_account to the given URL and opens it in a full-screen
            // BbsFragmentManager with isLandscape false, a bar and a white background; the token
            // is filled only when tokenFor finds a matching host.
            if (TextUtils.isEmpty(url)) {
                Log.d("[GameSpiritFragmentManager] showForum Fail , url is null");
                return;
            }
            // 日志中不输出带 token 的链接
            String baseUrl = url;

            try {
                StringBuilder builder = new StringBuilder();
                builder.append("bnsdk_token=");
                builder.append(tokenFor(url));
                builder.append("&bn_account=");
                builder.append(UserInfo.getInstance().getUid());
                // If anything above throws, the forum page opens with the URL exactly as the page
                // passed it.
                url = url + (url.contains("?") ? "&" : "?") + builder.toString();
            } catch (Throwable e) {
                e.printStackTrace();
                StatisticsReporter.getInstance().reportError("游戏精灵-论坛链接拼接参数异常", e);
            }

            Log.d("[GameSpiritFragmentManager] bbsUrl : " + baseUrl);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("isLandscape", false);
            bundle.putBoolean("isShowBar", true);

            BbsFragmentManager bbsFragmentManager = new BbsFragmentManager();
            bbsFragmentManager.setViewType("bbs");
            bbsFragmentManager.disableBackPress(true);
            bbsFragmentManager.setFullScreen(true);
            bbsFragmentManager.setBundleInfo(bundle);
            bbsFragmentManager.setDialogBackgroundColor(Color.WHITE);
            bbsFragmentManager.show(getFragmentManager(), "gameSpirit");
        }

        @JavascriptInterface
        public void showWebView(String url, boolean isLandscape, boolean isShowBar) {
            if (TextUtils.isEmpty(url)) {
                Log.d("[GameSpiritFragmentManager] showWebView Fail , url is null");
                return;
            }

            Log.d("[GameSpiritFragmentManager] showWebView url : " + url);

            try {
                JSONObject userInfo = new JSONObject(MyCommon.mapJsonString(ChannelManager.getInstance().getRole_info()));
                StringBuilder builder = new StringBuilder();
                builder.append("s_game_id=");
                builder.append(ChannelManager.getInstance().getGameID());
                builder.append("&s_app_id=");
                builder.append(ChannelManager.getInstance().getAppID());
                builder.append("&s_channel_id=");
                builder.append(ChannelManager.getInstance().getChannelID());
                builder.append("&s_uid=");
                builder.append(UserInfo.getInstance().getUid());
                builder.append("&s_token=");
                builder.append(tokenFor(url));
                builder.append("&s_rid=");
                builder.append(userInfo.optString("rid"));
                builder.append("&s_rn=");
                builder.append(URLEncoder.encode(userInfo.optString("rn"), "UTF-8"));
                builder.append("&s_rl=");
                builder.append(userInfo.optString("rl"));
                builder.append("&s_sid=");
                builder.append(userInfo.optString("sid"));
                builder.append("&s_sn=");
                builder.append(URLEncoder.encode(userInfo.optString("sn"), "UTF-8"));
                builder.append("&s_vip=");
                builder.append(userInfo.optString("vl"));
                builder.append("&sdk_v=");
                builder.append(ChannelManager.getInstance().getMySDKVersion());
                // On failure the page opens with the bare URL as given, without any of these
                // parameters.
                url = url + (url.contains("?") ? "&" : "?") + builder.toString();
            } catch (Throwable e) {
                e.printStackTrace();
                StatisticsReporter.getInstance().reportError("游戏精灵-全屏WebView链接拼接参数异常", e);
            }

            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("isLandscape", isLandscape);
            bundle.putBoolean("isShowBar", isShowBar);

            BbsFragmentManager viewFragmentManager = new BbsFragmentManager();
            viewFragmentManager.setViewType("view");
            viewFragmentManager.disableBackPress(true);
            viewFragmentManager.setFullScreen(true);
            viewFragmentManager.setBundleInfo(bundle);
            viewFragmentManager.setDialogBackgroundColor(getResources().getColor(android.R.drawable.screen_background_dark_transparent));
            viewFragmentManager.show(getFragmentManager(), "gameSpirit");
        }
    }

    /**
     * Injects the input hook after each page load, turns load errors and the timeout into a toast
     * plus dismissal, and cancels on every certificate error.
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after each finished load, so inputs present then get an onclick that records
            // their index and calls yhGameSpirit.setInputID. The body click handler re-runs
            // getInputID when a tapped input still has no onclick, covering inputs added later,
            // and re-dispatches the click so the new handler fires.
            webView.loadUrl("javascript:var inputList; var inputID; function getInputID() {    inputList = document.getElementsByTagName('input');   for (var i = 0; i < inputList.length; i++) {       (function(i){           if(inputList[i].type != 'file') {               inputList[i].onclick = function () {                   inputID = i;                   yhGameSpirit.setInputID(inputList[i].value);               }           }       })(i);   }}function setInputValue(text) {   inputList[inputID].value = text;   inputList[inputID].dispatchEvent(new Event('input'));}getInputID();" +
                    "document.body.onclick = function(e) {   if(e.target.nodeName.toLowerCase() == 'input') {       " +
                    "for (var i = 0; i < inputList.length; i++) {           if(e.target.onclick == null) {               " +
                    "getInputID();               e.target.dispatchEvent(new Event('click'));               console.log('按钮没有点击事件(添加)');           }       }   }}");
            super.onPageFinished(view, url);
        }

        /**
         * The timeout runnable also calls this with code -1 and the current URL; in either case
         * the user sees the failure toast and the dialog closes.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            MyCommon.showText(getActivity(), "加载失败");
            closeDialog();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling refuses the page for any certificate error; this method shows nothing
            // itself and does not close the dialog.
            handler.cancel();
        }

    }

    /**
     * Drives the timeout and the image unblock from load progress and routes page file inputs to
     * showFile.
     */
    class WebViewBaseChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            //网页加载到一定程度=》取消超时处理
            if (newProgress > 60) {
                // Progress above 60 counts as the page responding: 61 removes the pending timeout
                // while 60 does not, and removing again on later events does nothing.
                handler.removeCallbacks(run);
            }
            //当页面加载完成80%的时候，webView设置可以加载网络图片
            if (newProgress >= 80 && blockLoadingNetworkImage) {
                blockLoadingNetworkImage = false;
                webView.getSettings().setBlockNetworkImage(false);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            valueCallback = uploadMsg;
            showFile(acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            valueCallback = uploadMsg;
            showFile(acceptType);
        }

        //选择文件响应
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            valueCallbackList = filePathCallback;
            if (fileChooserParams != null && fileChooserParams.getAcceptTypes().length > 0) {
                showFile(fileChooserParams.getAcceptTypes()[0]);
            } else {
                showFile("*/*");
            }

            // Returning true tells WebView the callback will be answered, which onActivityResult
            // and selectH5File do.
            return true;
        }
    }
}
