/*
 * Places a pre-order and queries order status. pay builds its fields with orderParams, which
 * starts from the player fields of BaseRequest.playerParams and adds the game order. queryOrder
 * starts from the same player fields and adds only order_no. Both replies are decoded into
 * PreOrderInfo.
 */
package com.norlatro.layout.request.sdk;

import android.content.Context;

import com.norlatro.layout.bean.PayOrderInfo;
import com.norlatro.layout.bean.PreOrderInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.TreeMap;

/*
 *  预下单与订单查询：回调 (1, PreOrderInfo)，失败 (2, msg)
 */
public class SdkPayChannel extends BaseRequest {

    public SdkPayChannel(Context context) {
        super(context);
    }

    public void pay(PayOrderInfo orderInfo, ActionCallBack callBack) {
        post("mix/preOrder", orderParams(orderInfo), PreOrderInfo.class, callBack);
    }

    // 订单支付状态：PreOrderInfo.status 为 1 表示已支付
    public void queryOrder(String orderNo, ActionCallBack callBack) {
        TreeMap<String, String> params = userParams();
        params.put("order_no", orderNo);
        post("mix/orderStatus", params, PreOrderInfo.class, callBack);
    }

    // 下单参数：当前用户与游戏订单
    public static TreeMap<String, String> orderParams(PayOrderInfo orderInfo) {
        TreeMap<String, String> params = userParams();
        params.put("amount", String.valueOf(orderInfo.getAmount()));
        params.put("order", orderInfo.getOrder());
        params.put("player_name", orderInfo.getPlayerName());
        params.put("player_id", orderInfo.getPlayerId());
        params.put("product_name", orderInfo.getProductName());
        params.put("server_num", orderInfo.getServerNum());
        params.put("extra", orderInfo.getExtra());
        return params;
    }

    /**
     * pay (through orderParams) and queryOrder both get their player fields here.
     */
    private static TreeMap<String, String> userParams() {
        return BaseRequest.playerParams();
    }
}
