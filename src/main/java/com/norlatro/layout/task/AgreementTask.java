/*
 * Fetches the agreement text for a given type and records that a user accepted it.
 * requestAgreement sends only the type and decodes the reply into AgreementInfo. agree sends the
 * name and token taken from the UserInfo and decodes the reply as a plain Object, so agree needs a
 * logged-in user.
 */
package com.norlatro.layout.task;

import android.content.Context;

import com.norlatro.layout.bean.AgreementInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.TreeMap;

// 用户协议：拉取 (type 3 为登录协议) 与同意
public class AgreementTask extends BaseRequest {

    public AgreementTask(Context context) {
        super(context);
    }

    public void requestAgreement(ActionCallBack callBack, int type) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("type", String.valueOf(type));
        post("mix/login/agreement", params, AgreementInfo.class, callBack);
    }

    public void agree(UserInfo user, ActionCallBack callBack) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("user_name", user.getUserName());
        params.put("token", user.getToken());
        post("mix/login/agree", params, Object.class, callBack);
    }
}
