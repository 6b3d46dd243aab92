/*
 * Shows a server-supplied page in a full-screen WebView dialog and bridges the page's text inputs
 * and file pickers to native Android UI. initView builds a FrameLayout holding a transparent
 * WebView, then initData configures it, registers the clients and the JavaScript bridge, loads the
 * URL with game and role parameters added, and starts a 10-second load timeout. After each page
 * finishes, injected script hooks the page's inputs so that a tap calls setInputID, which opens a
 * WebInputFragmentManager bar; the bar's text returns through setInputText and is written into the
 * tapped input. File requests go through showFile and onActivityResult, which answer whichever
 * WebView callback is pending. A load error, the timeout, an empty URL and the page's closeWebView
 * call all dismiss the dialog through closeDialog.
 */
package prj.iyinghun.platform.sdk.ui.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;

import prj.iyinghun.platform.sdk.common.AndroidBug5497Workaround;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.ScreenUtils;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.statistics.StatisticsReporter;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class SvipFragmentManager extends BaseDialog implements View.OnClickListener {

    private double size = 0.9;

    private View rootView;
    private WebView webView;
    private FrameLayout frameLayout;
    private String url;
    private MyWebViewClient webViewClient;
    /**
     * Pending callback from the single-Uri openFileChooser path; it is answered once in
     * onActivityResult and then cleared.
     */
    private ValueCallback<Uri> valueCallback;
    /**
     * Pending callback from onShowFileChooser; it is answered once with an array or null, and then
     * cleared.
     */
    private ValueCallback<Uri[]> valueCallbackList;
    /**
     * Request code that lets onActivityResult tell the picker result apart from other results.
     */
    private final int INTENT_PHOTO = 1001;
    private int width, height;

    private Handler handler;
    private Runnable run;

    /**
     * Tracks whether network images are still blocked, so onProgressChanged unblocks them only
     * once.
     */
    private boolean blockLoadingNetworkImage = false;
    private String inputID = "";
    /**
     * Holds the tapped input's value from setInputID, or the text returned by the input bar
     * through setInputText.
     */
    private String inputText = "";
    private RelativeLayout layout_fragment;

    @Override
    protected int getLayoutResId() {
        // Returns 0 because onCreateView builds its views in code and inflates no layout resource.
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built only once; later calls return the same FrameLayout, so the
        // WebView and its loaded page are not created again.
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
            initView();
        }
        return rootView;
    }

    public void initView(){
        frameLayout = (FrameLayout) rootView;
        FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);

        frame.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(frame);

        webView = new WebView(getActivity());
        width = ScreenUtils.getScreenWidth(getActivity());
        height = (int) (ScreenUtils.getScreenHeight(getActivity()) * 1);

        width = FrameLayout.LayoutParams.MATCH_PARENT;
        height = FrameLayout.LayoutParams.MATCH_PARENT;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        webView.setLayoutParams(params);
        // The transparent background lets the dialog show through wherever the page itself draws
        // no background.
        webView.setBackgroundColor(Color.TRANSPARENT);
        frameLayout.addView(webView);

        initData();
    }


    public void initData() {
        WebSettings settings = webView.getSettings();

        // Fixing text zoom at 100 keeps the system font-size setting from changing the page's
        // layout.
        settings.setTextZoom(100);
        //允许window.open()打开新的窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持用HTML "viewport"标签或使用wide viewport
        settings.setUseWideViewPort(true);
        //自适应屏幕大小
        settings.setLoadWithOverviewMode(true);
        //不显示缩放控件
        settings.setDisplayZoomControls(false);
        //设置该 WebView 是否支持JavaScript脚本。默认不支持。
        settings.setJavaScriptEnabled(true);
        //设置 是否允许 WebView 使用file协议
        settings.setAllowFileAccess(true);
        //是否启动内置缩放功能，若为false，则该 WebView 不可缩放
        settings.setBuiltInZoomControls(true);
        //设置浏览器是否支持缩放
        settings.setSupportZoom(true);
        //设置文本的大小为一般
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        //设置 WebView的字符编码
        settings.setDefaultTextEncodingName("utf-8");
        //设置WebView接受cookies
        CookieManager.getInstance().setAcceptCookie(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //页面加载到一定进度后再加载网络图片
        settings.setBlockNetworkImage(true);
        // Matches the blocked state set just above; WebViewBaseChromeClient clears both once
        // progress reaches 80.
        blockLoadingNetworkImage = true;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int densityDpi = displayMetrics.densityDpi;
        //根据手机屏幕密度自适应
        if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_TV) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        //排版适应屏幕
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webViewClient = new MyWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebViewBaseChromeClient());
        // The scripts injected in onPageFinished and isOpenAndroidInput call back through this
        // name, so the name must match the name in those scripts.
        webView.addJavascriptInterface(new JavaInterface(), "yhGameSpirit");

        HashMap<String, Object> role_info = ChannelManager.getInstance().getRole_info();
        url = ChannelManager.getInstance().getSvipUrl();
        // With no URL, the dismiss is posted and setup stops here, so no page loads and no timeout
        // is started.
        if (TextUtils.isEmpty(url)) {
            closeDialog();
            return;
        }


        if (role_info != null) {
            // The separator depends on the URL: one without '?' gets "?game_id=…", and one that
            // already has a query gets "&game_id=…". Only the role name is URL-encoded. The
            // compound assignment happens only after the whole string is built, so if a role_info
            // key is absent and toString throws, url stays unchanged and the bare page loads.
            try {
                url += ((url.contains("?") ? "&" : "?")) + "game_id=" + ChannelManager.getInstance().getGameID() + "&app_id=" + ChannelManager.getInstance().getAppID() + "&channel_id=" + ChannelManager.getInstance().getChannelID()
                        + "&user_id=" + role_info.get("uid").toString() + "&game_role_id=" + role_info.get("rid").toString() + "&game_role_name=" + URLEncoder.encode(role_info.get("rn").toString(), "UTF-8")
                        + "&server=" + role_info.get("sid").toString() + "&sdk_v=" + ChannelManager.getInstance().getMySDKVersion();
            } catch (Throwable e) {
                e.printStackTrace();
                StatisticsReporter.getInstance().reportException("svip-链接拼接参数异常", e);
            }

        }

        webView.loadUrl(url);

        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            AndroidBug5497Workaround.assistActivity(getActivity(), webView);
        }

        //页面加载超时处理
        handler = new Handler(Looper.getMainLooper());
        run = new Runnable() {
            @Override
            public void run() {
                Log.d("访问超时");
                webViewClient.onReceivedError(webView, -1, "访问超时", webView.getUrl());
                StatisticsReporter.getInstance().reportEvent("svip-加载页面超时", "url : " + webView.getUrl());
            }
        };
        handler.postDelayed(run, 1000 * 10);
    }

    @Override
    public void setInputText(String text) {
        super.setInputText(text);
        inputText = text;
        // JSONObject.quote wraps the text in quotes and escapes it, so a value such as He said
        // "hi" becomes a valid JavaScript string literal. setInputValue exists in the page only
        // after the injected script has run.
        String inputScripts = "setInputValue(" + JSONObject.quote(inputText) + ");";
        webView.loadUrl("javascript:" + inputScripts);
    }

    public void showFile(String acceptTypes) {
        if (TextUtils.isEmpty(acceptTypes)) {
            acceptTypes = "*/*";
        }
        Intent intent = new Intent();
        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, acceptTypes);
        startActivityForResult(intent, INTENT_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The single-Uri callback is answered before the list callback. On cancel the list
        // callback receives null, so the page's pending request is still answered.
        if (requestCode == INTENT_PHOTO) {
            // The single-Uri callback of the older openFileChooser gets the pick, or null.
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
     * When ClipData is present, its item URIs form the array. A non-null data string then replaces
     * that with a one-element array, and with neither the callback gets null. Both callbacks are
     * cleared afterwards, even after an exception, so the next chooser request starts with nothing
     * pending.
     */
    public void selectH5File(Intent data) {
        try {
            if (valueCallbackList == null) {
                Log.d("[SvipFragmentManager] The fileChooserParamsList is null");
                return;
            }

            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            Uri[] results = null;
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
            valueCallbackList.onReceiveValue(results);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().reportException("svip-WebView选择图片功能失败", e);
        }
        valueCallback = null;
        valueCallbackList = null;
    }

    /**
     * Posting dismiss to the main looper lets this be called from bridge methods and from inside
     * initData before the dialog is shown. If posting throws, dismiss is called directly.
     */
    public void closeDialog() {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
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
     * The page calls these methods through the "yhGameSpirit" name. The WebView runs them on its
     * own background thread, not the main thread.
     */
    class JavaInterface {

        /**
         * 拷贝文本到剪贴板
         */
        @JavascriptInterface
        public void copyText(String content) {
            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            if(cmb!=null) {
                cmb.setText(content);
                Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public void setInputID(String id) {
            Log.d("[SvipFragmentManager] Web input onClick");
            // Stores the tapped input's current value and opens the bar prefilled with it. When
            // the bar is destroyed, it sends its text back through setInputText.
            inputText = id;
            WebInputFragmentManager dialog = new WebInputFragmentManager();
            dialog.setViewType("gameSpirit");
            dialog.setEnableTouchCancel(true);
            dialog.disableBackPress(true);
            dialog.setShowEditText(true);

            dialog.setGameSpiritFragment(SvipFragmentManager.this, id);
            dialog.show(getActivity().getFragmentManager(), "gameSpirit");
        }

        @JavascriptInterface
        public void isOpenAndroidInput(boolean is) {
            // Passing true injects the same script as onPageFinished again, so inputs added after
            // the page loaded get hooked too. Passing false does nothing.
            if (is) {
                final String inputScripts = "javascript:var inputList; var inputID; function getInputID() {" +
                        "    inputList = document.getElementsByTagName('input');" +
                        "   for (var i = 0; i < inputList.length; i++) {" +
                        "       (function(i){" +
                        "           if(inputList[i].type != 'file') {" +
                        "               inputList[i].onclick = function () {" +
                        "                   inputID = i;" +
                        "                   yhGameSpirit.setInputID(inputList[i].value);" +
                        "               }" +
                        "           }" +
                        "       })(i);" +
                        "   }" +
                        "}" +
                        "function setInputValue(text) {" +
                        "   inputList[inputID].value = text;" +
                        "   inputList[inputID].dispatchEvent(new Event('input'))" +
                        "}" +
                        "getInputID();";
                // The WebView may only be used on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(inputScripts);
                    }
                });
            }
        }

        @JavascriptInterface
        public void closeWebView() {
            closeDialog();
        }

    }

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
            // The script keeps inputList and the tapped index inputID as page globals. Each
            // non-file input's onclick stores its index and sends its value to setInputID; for
            // example, tapping the third input sets inputID to 2. setInputValue writes into that
            // input and fires an 'input' event so the page's listeners see the change.
            String inputScripts = "javascript:var inputList; var inputID; function getInputID() {" +
                    "    inputList = document.getElementsByTagName('input');" +
                    "   for (var i = 0; i < inputList.length; i++) {" +
                    "       (function(i){" +
                    "           if(inputList[i].type != 'file') {" +
                    "               inputList[i].onclick = function () {" +
                    "                   inputID = i;" +
                    "                   yhGameSpirit.setInputID(inputList[i].value);" +
                    "               }" +
                    "           }" +
                    "       })(i);" +
                    "   }" +
                    "}" +
                    "function setInputValue(text) {" +
                    "   inputList[inputID].value = text;" +
                    "   inputList[inputID].dispatchEvent(new Event('input'));" +
                    "}" +
                    "getInputID();";
            // This runs on every finished page, so navigating inside the WebView hooks the new
            // page's inputs again.
            webView.loadUrl(inputScripts);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The timeout runnable also calls this method, with code -1 and the current URL.
            // Either way the user sees a toast and the dialog closes.
            super.onReceivedError(view, errorCode, description, failingUrl);
            MyCommon.showText(getActivity(), "加载失败");
            closeDialog();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of proceeding.
            handler.cancel();
        }
    }

    class WebViewBaseChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The two thresholds act separately. At 70 the timeout is cancelled but images stay
            // blocked; at 80 or above, images are unblocked, and the flag keeps the unblock from
            // running again.
            if (newProgress > 60) {
                handler.removeCallbacks(run);
            }
            if (newProgress >= 80 && blockLoadingNetworkImage) {
                blockLoadingNetworkImage = false;
                webView.getSettings().setBlockNetworkImage(false);
            }
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            SvipFragmentManager.this.valueCallback = valueCallback;
            showFile(acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            SvipFragmentManager.this.valueCallback = valueCallback;
            showFile(acceptType);
        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            SvipFragmentManager.this.valueCallbackList = filePathCallback;
            if (fileChooserParams != null && fileChooserParams.getAcceptTypes().length > 0) {
                showFile(fileChooserParams.getAcceptTypes()[0]);
            } else {
                showFile("*/*");
            }
            return true;
        }
    }

    public int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 11 dp at density
        // 1.5 gives 16.5 + 0.5 = 17.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending timeout is removed before the WebView is destroyed, so it cannot fire
        // against a destroyed view.
        if (handler != null) {
            handler.removeCallbacks(run);
        }
        webView.removeAllViews();
        webView.destroy();
    }

}
