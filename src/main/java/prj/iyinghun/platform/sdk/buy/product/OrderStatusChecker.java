/*
 * Queries the server for the current order's status and turns the reply into a final result on the
 * H5Buy callback. H5Buy posts it with a delay from checkBuyResult when the page left no result
 * code. It signs a map of the static order id and the channel ids. Every outcome reports 32 or 37
 * and clears the buy's payPending and payStarted flags.
 */
package prj.iyinghun.platform.sdk.buy.product;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;
import prj.iyinghun.platform.sdk.statistics.StatisticsReporter;

final class OrderStatusChecker implements Runnable {
    /**
     * The buy whose callback receives the result and whose flags are reset.
     */
    final H5Buy buy;

    OrderStatusChecker(H5Buy buy) {
        this.buy = buy;
    }

    @Override
    public final void run() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("orderId", H5Buy.getYhOrderId());
        paramsMap.put("gameId", ChannelManager.getInstance().getGameID());
        paramsMap.put("channelId", ChannelManager.getInstance().getChannelID());
        paramsMap.put("appId", ChannelManager.getInstance().getAppID());
        // Signed last, over the four entries above, so the sign must follow any new entry.
        paramsMap.put("sign", MyCommon.getSign(paramsMap));

        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.GET_ORDER_STATUS, paramsMap, new OkHttpInterface.CallBack() {
            @Override
            public final void onSuccess(int requestCode, Call call, Response response, String body) {
                try {
                    JSONObject jo = new JSONObject(body);
                    if (jo.optInt("ret", 1) == 0) {
                        JSONObject contentJo = jo.optJSONObject("content");
                        // Example: status 2 reports success 32. Status 0 or 1 reports 37, with a
                        // message that the game currency's arrival decides the outcome. A missing
                        // content object throws and ends in the catch below.
                        if (contentJo.optInt("status") > 1) {
                            buy.callback.onFinished(32, MyCommon.jsonMsg("支付成功"));
                        } else {
                            JSONObject resultJson = MyCommon.jsonData("支付关闭,结果以游戏币到账为准", H5Buy.getYhOrderId(), 37, buy.logTag + ",checkBuyResult()");
                            buy.callback.onFinished(37, resultJson);
                        }
                    } else {
                        JSONObject resultJson = MyCommon.jsonData("查询订单异常,结果以游戏币到账为准", H5Buy.getYhOrderId(), 37, buy.logTag + ",checkBuyResult()");
                        buy.callback.onFinished(37, resultJson);
                    }

                    // Here the flags are cleared after the callback; in the catch and onFailure
                    // paths they are cleared before it.
                    buy.payPending = false;
                    buy.payStarted = false;
                } catch (Throwable e) {
                    e.printStackTrace();

                    buy.payPending = false;
                    buy.payStarted = false;
                    JSONObject resultJson = MyCommon.jsonData("查询订单异常,结果以游戏币到账为准", H5Buy.getYhOrderId(), 37, buy.logTag + ",checkBuyResult()");
                    buy.callback.onFinished(37, resultJson);

                    StatisticsReporter.getInstance().report("支付-支付查询接口数据解析失败", e, true);
                }
            }

            @Override
            public final void onFailure(int requestCode, Call call, String errorMsg) {
                // A network failure also ends as unknown 37, not failure, plus a statistics report
                // with the error message.
                buy.payPending = false;
                buy.payStarted = false;
                JSONObject resultJson = MyCommon.jsonData("查询订单失败,网络异常~", H5Buy.getYhOrderId(), 37, buy.logTag + ",checkBuyResult()");
                buy.callback.onFinished(37, resultJson);

                StatisticsReporter.getInstance().report("支付-支付查询接口请求失败", "网络异常 , " + errorMsg, true);
            }
        });
    }
}
