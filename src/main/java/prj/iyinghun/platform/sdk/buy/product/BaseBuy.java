/*
 * Defines the base type for pay handlers, whose reset, activity-result and pay hooks do nothing
 * here, and a singleton factory that creates orders on the server. requestOrder copies the
 * caller's order fields into a request map under the server's key names. It adds game, channel,
 * user and device info, flags whether an app can handle a fixed view URI, signs the map and posts
 * it. The reply becomes one ICallback.onFinished call: code 38 with the content object, 39 on a
 * rejected or unparsable reply, and 36 on network failure. canOpenPayApp runs the same URI check
 * without building an order.
 */
package prj.iyinghun.platform.sdk.buy.product;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;
import prj.iyinghun.platform.sdk.statistics.SdkParams;
import prj.iyinghun.platform.sdk.statistics.StatisticsReporter;

import android.widget.Toast;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class BaseBuy {

    /**
     * Callback slot for subclasses; nothing in this class reads or sets it.
     */
    protected ICallback callback = null;
    private static String channelName = "YINGHUN";

    /**
     * No-op here; reset, onActivityResult, startBuy and checkBuyResult only do work where a subclass
     * overrides them.
     */
    public void reset() {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
    public void startBuy(final Activity activity, final HashMap<String, Object> params, ICallback callback) {
    }

    public void checkBuyResult() {
    }

    public static final class BuyRequestFactory {
        /**
         * Created eagerly when the class loads, so getInstance always returns the same object
         * without any locking.
         */
        private static BuyRequestFactory instance = new BuyRequestFactory();

        private BuyRequestFactory() {
        }

        public static BuyRequestFactory getInstance() {
            return instance;
        }

        //请求获取支付订单
        public final void requestOrder(final Activity activity, final int payType, final HashMap<String, Object> param, final ICallback callback) {
            Log.i("BuyRequestFactory, requestOrder, params from web: " + param);

            // Device and SDK info is written as key-sorted JSON with every value URL-encoded, and
            // is sent as one string field.
            String paramJson = HttpParam.map2JsonURLEncodeString(SdkParams.getInfoParams());
            // Fresh map for the request; the caller's snake_case keys are copied under the
            // camelCase names the order endpoint takes, and a key missing from param becomes a
            // null value.
            final HashMap<String, Object> params = new HashMap<>();
            params.put("gameId", ChannelManager.getInstance().getGameID());
            params.put("channelId", ChannelManager.getInstance().getChannelID());
            params.put("appId", ChannelManager.getInstance().getAppID());
            params.put("roleUid", param.get("role_id"));
            params.put("roleName", param.get("role_name"));
            params.put("serverId", param.get("server_id")); 
            params.put("payType", payType);
            params.put("productId", param.get("product_id"));
            params.put("productName", param.get("product_name"));
            params.put("productCount", param.get("product_count"));
            params.put("amount", param.get("amount"));
            params.put("notifyUrl", param.get("notify_url"));
            params.put("cpOrderId", param.get("cp_order_id"));
            params.put("userId", UserInfo.getInstance().getUid());
            // Channel params get jh_channel added before they are serialised into the channel
            // field, in the same way as info.
            HashMap<String, Object> map = SdkParams.getChannelParams();
            map.put("jh_channel",ChannelManager.getInstance().getJHChannelGdt());
            params.put("channel", HttpParam.map2JsonURLEncodeString(map));
            params.put("info", paramJson);
            // Builds a view intent for a Base64-encoded URI; canOpenPayApp decodes the same string
            // again, so both checks must change together.
            Uri uri = Uri.parse(new String(Base64.decode("YWxpcGF5czovL3BsYXRmb3JtYXBpL3N0YXJ0QXBw", Base64.DEFAULT)));
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,uri);
            //判断要跳转到的Activity  是否存在
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                params.put("aliAppPay", "Y");
            }
            // The sign is computed last so it covers every field put above; a field added after
            // this line would not be included in it.
            params.put("sign", MyCommon.getSign(params));

            // The sandbox value comes from the channel config entry YH_IS_SANDBOX, falling back to
            // 2 when that entry is empty or missing.
            String channelSandbox = ChannelManager.getInstance().getChannelXml(activity, "YH_IS_SANDBOX");
            if (!TextUtils.isEmpty(channelSandbox)) {
                param.put("sandbox", channelSandbox);
            } else {
                int isTestServer = 2;
                param.put("sandbox", isTestServer);
            }

            // Each path in the callbacks below calls callback.onFinished exactly once when the
            // post completes.
            OkHttpClientInstance.getInstance().post(COMMON_URL.URL.YH_GET_ORDER_URL, params, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int code, Call call, Response response, String result) {
                    Log.i("requestOrder, server response: " + result);
                    try {
                        JSONObject json = new JSONObject(result);
                        // A missing ret is read as 1, so a reply without it is handled as a
                        // rejection with code 39 and the server's msg; if msg is also missing,
                        // getString throws and the catch reports 39 with null instead.
                        int ret = json.optInt("ret", 1);
                        if (ret != 0) {
                            JSONObject callbackParams = new JSONObject();
                            callbackParams.put("msg",json.getString("msg"));
                            callback.onFinished(39, callbackParams);
                            return;
                        }
                        JSONObject contentJson = json.optJSONObject("content");

                        //有yhOrderId则记录下来
                        if (contentJson.has("bnOrderId")) {
                            YH_Common.getInstance().getCacheMap().put("yh_order_id", contentJson.optString("bnOrderId"));
                        }
                        callback.onFinished(38, contentJson);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        StatisticsReporter.getInstance().reportError("支付-下单接口数据解析错误", e, true);
                        callback.onFinished(39, null);
                    }
                }

                @Override
                public void onFailure(int code, Call call, String message) {
                    Log.e("connect to server fail, msg : " + message);
                    // Network failure reports code 36 first, then shows the status code and
                    // message in a short toast and reports the error.
                    callback.onFinished(36, null);
                    Toast.makeText(activity, "状态码:" + code + "\n信息:" + message, Toast.LENGTH_SHORT).show();
                    StatisticsReporter.getInstance().reportError("支付-下单接口请求失败", "可能由于网络原因导致, " + message, true);
                }
            });
        }

        // 判断是否有能处理该Uri的Activity
        public static boolean canOpenPayApp(Context context) {
            // Same URI and resolve check as in requestOrder; returns true only when some activity
            // resolves the intent.
            Uri uri = Uri.parse(new String(Base64.decode("YWxpcGF5czovL3BsYXRmb3JtYXBpL3N0YXJ0QXBw", Base64.DEFAULT)));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ComponentName componentName = intent.resolveActivity(context.getPackageManager());
            return componentName != null;
        }
    }
}
