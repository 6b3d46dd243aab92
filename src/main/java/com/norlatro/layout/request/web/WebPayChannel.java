/*
 * Creates an aggregated payment order. The fields are built by SdkPayChannel.orderParams, the same
 * fields a pre-order sends, but they are posted to the deepCreate endpoint and decoded into
 * DeepCreateResponse.
 */
package com.norlatro.layout.request.web;

import android.content.Context;

import com.norlatro.layout.bean.PayOrderInfo;
import com.norlatro.layout.bean.response.DeepCreateResponse;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;
import com.norlatro.layout.request.sdk.SdkPayChannel;

/*
 *  聚合下单：回调 (1, DeepCreateResponse)，失败 (2, msg)
 */
public class WebPayChannel extends BaseRequest {

    public WebPayChannel(Context context) {
        super(context);
    }

    public void pay(PayOrderInfo orderInfo, ActionCallBack callBack) {
        post("mix/deepCreate", SdkPayChannel.orderParams(orderInfo), DeepCreateResponse.class, callBack);
    }
}
