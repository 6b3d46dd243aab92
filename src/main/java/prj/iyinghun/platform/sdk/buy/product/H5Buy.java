/*
 * Starts a purchase by posting a signed order request built from the caller's parameters and SDK
 * channel data. From the order response it then opens one of three routes: a mini-program, an
 * outside app through a view intent, or an in-app H5 page. Outcomes reach the caller's ICallback
 * as 32 success, 33 failure, 34 cancel, 36 timeout or 37 unknown. Later, checkBuyResult either
 * uses the code the page left in BuyJSInterface.buyCode or posts an OrderStatusChecker that asks
 * the server. These steps share the static order id and the payPending and payStarted flags.
 */
package prj.iyinghun.platform.sdk.buy.product;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.buy.PayManager;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;
import prj.iyinghun.platform.sdk.statistics.SdkParams;
import prj.iyinghun.platform.sdk.statistics.StatisticsReporter;
import prj.iyinghun.platform.sdk.ui.webview.BuyJSInterface;
import prj.iyinghun.platform.sdk.ui.webview.BuyWebViewActivity;
import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;

public class H5Buy extends BaseBuy {
    /**
     * Set only after startActivity returns for an outside-app intent. With payStarted it lets
     * checkBuyResult ignore calls when no payment is open, and both flags are cleared once a
     * result is reported.
     */
    boolean payPending = false; // 是否已跳转外部应用支付
    /**
     * Set when the mini-program launch or the H5 pay page is opened from the order response.
     */
    boolean payStarted = false; // 是否已打开支付页面

    /**
     * Static so OrderStatusChecker can read it through getYhOrderId. It is cleared at each
     * startBuy and filled from the response's bnOrderId, so failures before that report an empty
     * id.
     */
    private static String yhOrderId = ""; //订单ID

    static String getYhOrderId(){
        return yhOrderId;
    }
    /**
     * Taken from the order response's url field; its prefix decides between an outside app and the
     * H5 page.
     */
    private static String payUrl;

    static String getPayUrl() {
        return payUrl;
    }

    /**
     * One of three values read from the order response under Base64-encoded keys; the mini-program
     * route is taken only when all three are non-empty.
     */
    private String miniProgramTarget = "";

    private String miniProgramPathParam = "";

    private String miniProgramOwner = "";


    /**
     * Added to every error JSON's location string, and read by OrderStatusChecker too.
     */
    String logTag = "CommonH5Buy";

    private WebView webView;
    private Activity activity;

    /**
     * Builds a JSON with the message and the current order id. A put failure is swallowed, so the
     * object may come back with fewer keys.
     */
    private static JSONObject buildResultJson(String msg) {
        JSONObject object = new JSONObject();
        try {
            object.put("msg", msg);
            object.put("yh_order_id", yhOrderId);
        } catch (Exception ignored) {
        }
        return object;
    }

    /**
     * Clears both flags and resets BuyJSInterface.buyCode to -1 before reporting, so a later
     * checkBuyResult returns early instead of reporting the same result twice. Mapping: 1 gives 32
     * with no data, 2 gives 33, 3 gives 34, and anything else, such as 0, gives 37.
     */
    private void handleBuyCode(final int buyCode) {
        payPending = false;
        payStarted = false;
        BuyJSInterface.buyCode = -1;
        switch (buyCode) {
            case 1:
                Log.d("Client Buy CallBack , Buy Success");
                callback.onFinished(32, null);
                break;

            case 2:
                Log.d("Client Buy CallBack , Buy Fail");
                {
                    JSONObject resultJson = MyCommon.jsonData("支付失败", yhOrderId, 33, logTag + ",buyCallBack()");
                    callback.onFinished(33, resultJson);
                }
                break;

            case 3:
                Log.d("Client Buy CallBack , Buy Cancel");
                {
                    JSONObject resultJson = MyCommon.jsonData("支付取消", yhOrderId, 34, logTag + ",buyCallBack()");
                    callback.onFinished(34, resultJson);
                }
                break;
            default:
                Log.d("Client Buy CallBack , Buy Unknown");
                {
                    JSONObject resultJson = MyCommon.jsonData("支付结果未知", yhOrderId, 37, logTag + ",buyCallBack()");
                    callback.onFinished(37, resultJson);
                }
                break;
        }
    }

    /**
     * Posts the status query to the main looper with a 2000 ms delay. The checker reads the order
     * id when it runs, not when it is scheduled.
     */
    private void scheduleOrderCheck() {
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new OrderStatusChecker(this), 2000);
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it. payPending is set only if
     * startActivity returns; any throwable, such as no matching activity, reports 33 and a
     * statistics event instead.
     */
    private void openWeChatPay(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
            payPending = true;

        } catch (Throwable e) {
            e.printStackTrace();
            JSONObject resultJson = MyCommon.jsonData("打开微信App失败", yhOrderId, 33, logTag + ",openWeChatPay()");
            callback.onFinished(33, resultJson);

            StatisticsReporter.getInstance().report("支付-打开微信App失败", e, true);
        }
    }

    /**
     * Resets the order id, then posts the order. The reply reaches orderCallback with a local
     * code: 38 for ret 0 with a content object, 39 for any other body or a parse failure, and the
     * transport's requestCode on network failure.
     */
    @Override
    public final void startBuy(Activity activity, HashMap<String, Object> paramMap, ICallback callback) {
        super.startBuy(activity,paramMap,callback);

        this.callback = callback;
        this.activity = activity;

        yhOrderId = "";
        // payType is read from JavaInterface at this moment, before the request is built.
        int type = JavaInterface.getType();
        ICallback orderCallback = new ICallback() {
            @Override
            public void onFinished(int ret, JSONObject data) {
                Log.i("H5Buy, requestOrder, retCode: " + ret + ", data: " + data);
                // Example: ret 0 with content gives 38 and opens a pay route. A body with ret 1
                // gives 39, which the caller sees as 33 with 39 inside the JSON. A requestCode of
                // 241 from onFailure is reported as timeout 36.
                switch (ret) {
                    case 38:
                        payUrl = data.optString("url");
                        yhOrderId = data.optString("bnOrderId");
                        miniProgramTarget = data.optString(new String(Base64.decode("bWluaV9wcm9ncmFtX2lk", Base64.DEFAULT)));

                        miniProgramPathParam = data.optString(new String(Base64.decode("dG9rZW5faWQ=", Base64.DEFAULT)));

                        miniProgramOwner = data.optString(new String(Base64.decode("d3hfYXBwX2lk", Base64.DEFAULT)));
                        // The mini-program route wins even when a url is also present.
                        if (!TextUtils.isEmpty(miniProgramTarget) && !TextUtils.isEmpty(miniProgramPathParam) && !TextUtils.isEmpty(miniProgramOwner)) {
                            payStarted = true;
                            openMiniProgram();
                        } else if (!TextUtils.isEmpty(getPayUrl())) {
                            // URLs starting with either prefix go to an outside app and are marked
                            // only by payPending, not payStarted.
                            if (getPayUrl().startsWith(PayManager.decodedData)) {
                                openWeChatPay(getPayUrl());
                            } else if (getPayUrl().startsWith(JavaInterface.getStartUrl())) {
                                openWeChatPay(getPayUrl());
                            } else {
                                // Any other non-empty URL loads in BuyWebViewActivity, which
                                // receives it as PARAM_URL.
                                payStarted = true;

                                // 打开H5支付页面
                                Intent intent = new Intent(activity, BuyWebViewActivity.class);
                                intent.putExtra("PARAM_URL", getPayUrl());
                                activity.startActivity(intent);
                            }
                        } else {
                            // With no usable route the purchase ends as failure 33 and no flag is
                            // set, so checkBuyResult will ignore it.
                            JSONObject resultJson = MyCommon.jsonData("Url为空", yhOrderId, 33, logTag + ",requestOrder()");
                            callback.onFinished(33, resultJson);
                        }
                        break;
                    case 39:
                        {
                            JSONObject resultJson = MyCommon.jsonData("创建订单失败", yhOrderId, 39, logTag + ",requestOrder()");
                            callback.onFinished(33, resultJson);
                        }
                        break;
                    case 241:
                        {
                            JSONObject resultJson = MyCommon.jsonData("下单请求超时", yhOrderId, 36, logTag + ",requestOrder()");
                            callback.onFinished(36, resultJson);
                        }
                        break;
                    default:
                        {
                            JSONObject resultJson = MyCommon.jsonData("下单失败", yhOrderId, 39, logTag + ",requestOrder()");
                            callback.onFinished(33, resultJson);
                        }
                        break;
                }
            }
        };

        // 下单
        Log.i("H5Buy, requestOrder, params from web: " + paramMap);
        // info and channel are each sent as URL-encoded JSON strings, not as nested objects.
        String info = HttpParam.map2JsonURLEncodeString(SdkParams.getInfoParams());
        HashMap<String, Object> orderParams = new HashMap<>();
        orderParams.put("gameId", ChannelManager.getInstance().getGameID());
        orderParams.put("channelId", ChannelManager.getInstance().getChannelID());
        orderParams.put("appId", ChannelManager.getInstance().getAppID());
        // Game-side values are copied from paramMap by snake_case key; a missing key puts null
        // into the map.
        orderParams.put("roleUid", paramMap.get("role_id"));
        orderParams.put("roleName", paramMap.get("role_name"));
        orderParams.put("serverId", paramMap.get("server_id"));
        orderParams.put("payType", type);
        orderParams.put("productId", paramMap.get("product_id"));
        orderParams.put("productName", paramMap.get("product_name"));
        orderParams.put("productCount", paramMap.get("product_count"));
        orderParams.put("amount", paramMap.get("amount"));
        orderParams.put("notifyUrl", paramMap.get("notify_url"));
        orderParams.put("cpOrderId", paramMap.get("cp_order_id"));
        orderParams.put("userId", UserInfo.getInstance().getUid());
        HashMap<String, Object> channelParams = SdkParams.getChannelParams();
        channelParams.put("jh_channel", ChannelManager.getInstance().getJHChannelGdt());
        orderParams.put("channel", HttpParam.map2JsonURLEncodeString(channelParams));
        orderParams.put("info", info);
        // Added only when BuyRequestFactory.canOpenPayApp reports the pay app can be opened. It
        // comes before signing, so the sign covers it.
        if (BuyRequestFactory.canOpenPayApp(activity)) {
            orderParams.put("aliAppPay", "Y");
        }
        // Must stay after every other orderParams entry, since the sign is computed over the map's
        // contents at this point.
        orderParams.put("sign", MyCommon.getSign(orderParams));
        String channelXml = ChannelManager.getInstance().getChannelXml(activity, "YH_IS_SANDBOX");
        if (!TextUtils.isEmpty(channelXml)) {
            paramMap.put("sandbox", channelXml);
        } else {
            paramMap.put("sandbox", 2);
        }
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.YH_GET_ORDER_URL, orderParams, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int requestCode, Call call, Response response, String body) {
                try {
                    JSONObject jo = new JSONObject(body);
                    JSONObject contentJo = jo.optJSONObject("content");
                    // ret defaults to 1 when absent, so a body without ret counts as failure.
                    if (jo.optInt("ret", 1) == 0 && contentJo != null) {
                        orderCallback.onFinished(38, contentJo);
                    } else {
                        orderCallback.onFinished(39, jo);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    orderCallback.onFinished(39, null);
                }
            }

            @Override
            public void onFailure(int requestCode, Call call, String errorMsg) {
                // requestCode is passed on as the result code, so 241 maps to timeout and any
                // other value to the default failure branch.
                orderCallback.onFinished(requestCode, null);
            }
        });
    }

    /**
     * No activity result is read here; outcomes arrive through checkBuyResult.
     */
    @Override
    public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returns at once unless a pay route was opened. Otherwise it uses the code the web page
     * stored in BuyJSInterface.buyCode, where -1 means none, and only without one falls back to a
     * delayed server query.
     */
    @Override
    public final void checkBuyResult() {
        if (!payStarted && !payPending) {
            return;
        }

        Log.d("IS Client Buy CallBack , BuyCode : " + BuyJSInterface.buyCode);

        // 已有支付结果回调时直接处理，否则延迟查询订单状态
        if (BuyJSInterface.buyCode != -1) {
            handleBuyCode(BuyJSInterface.buyCode);
        } else {
            scheduleOrderCheck();
        }
    }

    /**
     * WebViewClient tied to the enclosing H5Buy through host. It sends pay URLs to outside apps
     * and reports page load failures to the buy's callback.
     */
    final class H5WebViewClient extends WebViewClient {
        private H5Buy host;

        private H5WebViewClient() {
            host = H5Buy.this;
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Uses the same prefixes as startBuy. A decodedData URL is opened here and the WebView
            // destroyed once the intent starts; a start-URL match goes through openWeChatPay
            // before the WebView is destroyed.
            if (url.startsWith(PayManager.decodedData)) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    host.activity.startActivity(intent);
                    host.payPending = true;
                    host.webView.destroy();
                } catch (Throwable e) {
                    e.printStackTrace();
                    JSONObject resultJson = MyCommon.jsonData("打开微信App失败", getYhOrderId(), 33, host.logTag + ",onPageStarted()");
                    host.callback.onFinished(33, resultJson);

                    StatisticsReporter.getInstance().report("支付-打开微信App失败", e, true);
                }
            } else if (url.startsWith(JavaInterface.getStartUrl())) {
                openWeChatPay(url);
                host.webView.destroy();
            }
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Any load error ends the purchase as failure 33 and sends the code, description and
            // URL to statistics.
            JSONObject resultJson = MyCommon.jsonData("加载失败", getYhOrderId(), 33, host.logTag + ",onReceivedError()");
            host.callback.onFinished(33, resultJson);

            StatisticsReporter.getInstance().report("支付-发行H5支付页面打开失败", "发行H5页面打开失败, code : " + errorCode + ", desc : " + description + ", url : " + failingUrl, true);
        }

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load on any certificate error, and no result is sent to the
            // callback here.
            handler.cancel();
        }
    }

    /**
     * Launches through a content-provider query, not an intent. The selection arguments carry the
     * owner id, target id, a launch path (Base64-encoded prefix plus the path parameter and
     * "&isBack=1") and "0"; the cursor is only closed. Failures go to statistics but not to the
     * callback, so payStarted stays set and checkBuyResult will later query the server.
     */
    private void openMiniProgram() {
        try {
            ContentResolver contentResolver = activity.getContentResolver();

            Uri uri = Uri.parse(new String(Base64.decode("Y29udGVudDovL2NvbS50ZW5jZW50Lm1tLnNkay5jb21tLnByb3ZpZGVyL2xhdW5jaFdYTWluaXByb2dyYW0=", Base64.DEFAULT)));

            String launchArg = new String(Base64.decode("cGFnZXMvcGF5bWVudC9yZXN1bHQ/dG9rZW5pZD0=", Base64.DEFAULT)) +
                    miniProgramPathParam + "&isBack=1";

            Cursor cursor = contentResolver.query(uri, null, null, new String[]{miniProgramOwner, miniProgramTarget, launchArg, ""+0}, null);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            StatisticsReporter.getInstance().report("支付-打开微信小程序失败", throwable, true);
        }
    }
}
