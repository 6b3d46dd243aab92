package com.norlatro.layout.loader;

import android.content.Context;

import com.norlatro.layout.bean.response.ExclusiveCoinResponse;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.TreeMap;

/*
 *  专属币：回调 (1, ExclusiveCoinResponse)
 */
public class ExclusiveCoinLoader extends BaseRequest {

    public ExclusiveCoinLoader(Context context) {
        super(context);
    }

    public void load(ActionCallBack callBack) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("username", UserManager.getUserInfo().getUserName());
        params.put("token", UserManager.getUserInfo().getToken());
        post("mix/float/coins", params, ExclusiveCoinResponse.class, callBack);
    }
}
