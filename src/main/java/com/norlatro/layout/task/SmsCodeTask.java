/*
 * Sends SMS verification codes and binds a phone number to a logged-in user. Both requests decode
 * the reply as a plain Object. The failure hook shows the server's msg as a toast before deferring
 * to the base class, so every failed call from this class shows a message.
 */
package com.norlatro.layout.task;

import android.content.Context;

import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;
import com.pudding.toast.ToastUtils;

import org.json.JSONObject;

import java.util.TreeMap;

// 短信验证码与绑定手机号；失败时提示 msg
public class SmsCodeTask extends BaseRequest {

    public SmsCodeTask(Context context) {
        super(context);
    }

    public void sendCode(String phone, boolean bind, ActionCallBack callBack) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("phone", phone);
        params.put("type", bind ? "2" : "1");
        post("mix/login/smsCode", params, Object.class, callBack);
    }

    public void bindPhone(UserInfo user, String phone, String smsCode, ActionCallBack callBack) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("user_name", user.getUserName());
        params.put("token", user.getToken());
        params.put("phone", phone);
        params.put("sms_code", smsCode);
        post("mix/login/bindPhone", params, Object.class, callBack);
    }

    @Override
    protected Object failure(JSONObject json) throws Exception {
        // optString returns an empty string when msg is missing, so no exception escapes here.
        ToastUtils.show(json.optString("msg"));
        return super.failure(json);
    }
}
