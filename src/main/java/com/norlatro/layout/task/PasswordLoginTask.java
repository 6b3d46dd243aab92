/*
 * Password login. The constructor stores account and password in the shared params, and
 * VerifyTask.request sends them.
 */
package com.norlatro.layout.task;

import android.content.Context;

// 账号密码登录
public class PasswordLoginTask extends VerifyTask {

    public PasswordLoginTask(Context context, String account, String password) {
        super(context, "mix/login/password");
        params.put("account", account);
        params.put("password", password);
    }
}
