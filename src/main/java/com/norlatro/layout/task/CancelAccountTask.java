/*
 * Asks the server to withdraw an account deletion request, identifying the user by name and login
 * token. The reply is decoded as a plain Object.
 */
package com.norlatro.layout.task;

import android.content.Context;

import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.TreeMap;

// 撤销账号注销申请
public class CancelAccountTask extends BaseRequest {

    public CancelAccountTask(Context context) {
        super(context);
    }

    public void requestRevoke(ActionCallBack callBack, String userName, String token) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("user_name", userName);
        params.put("token", token);
        post("mix/login/revoke", params, Object.class, callBack);
    }
}
