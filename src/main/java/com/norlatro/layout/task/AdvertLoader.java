/*
 * Requests the advert for one placement type. Only the type is sent, as a decimal string, and the
 * reply is decoded into AdvertInfo.
 */
package com.norlatro.layout.task;

import android.content.Context;

import com.norlatro.layout.bean.AdvertInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.TreeMap;

// 广告位：回调 (1, AdvertInfo)，type 3 为登录广告
public class AdvertLoader extends BaseRequest {

    public AdvertLoader(Context context) {
        super(context);
    }

    public void requestAdvert(ActionCallBack callBack, int type) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("type", String.valueOf(type));
        post("mix/login/advert", params, AdvertInfo.class, callBack);
    }
}
