/*
 * Fetches the login configuration by posting an empty parameter map to the config endpoint, and
 * the reply is decoded into LoginConfigInfo.
 */
package com.norlatro.layout.task;

import android.content.Context;

import com.norlatro.layout.bean.LoginConfigInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.TreeMap;

// 登录配置：回调 (1, LoginConfigInfo)
public class ConfigTask extends BaseRequest {

    public ConfigTask(Context context) {
        super(context);
    }

    public void request(ActionCallBack callBack) {
        post("mix/login/config", new TreeMap<String, String>(), LoginConfigInfo.class, callBack);
    }
}
