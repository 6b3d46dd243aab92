/*
 * Registers through the VerifyTask flow: register writes its fields into the shared params, then
 * requests without validate or scene.
 */
package com.norlatro.layout.task;

import android.content.Context;

import com.norlatro.layout.callback.function.ActionCallBack;

// 注册（带短信验证码时为手机号注册/登录），应答同登录
public class RegisterTask extends VerifyTask {

    public RegisterTask(Context context) {
        super(context, "mix/login/register");
    }

    /**
     * The fields stay in params, so a later request call, such as a retry with validate, resends
     * them.
     */
    public void register(String account, String password, String smsCode, ActionCallBack callBack) {
        params.put("account", account);
        params.put("password", password);
        params.put("sms_code", smsCode);
        request(callBack, null, null);
    }
}
