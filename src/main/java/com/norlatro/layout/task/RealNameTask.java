/*
 * Queries the real-name verification status for one user. Only the user name is sent, and the
 * reply is decoded into RealNameVerifiedInfo.
 */
package com.norlatro.layout.task;

import android.content.Context;

import com.norlatro.layout.bean.RealNameVerifiedInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.TreeMap;

// 查询实名状态：回调 (1, RealNameVerifiedInfo)
public class RealNameTask extends BaseRequest {

    public RealNameTask(Context context) {
        super(context);
    }

    public void queryRealNameStatus(ActionCallBack callBack, String userName) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("user_name", userName);
        post("mix/realName/status", params, RealNameVerifiedInfo.class, callBack);
    }
}
