/*
 * Automatic login. The constructor stores the saved token and user name in the shared params, and
 * VerifyTask.request sends them.
 */
package com.norlatro.layout.task;

import android.content.Context;

// 用保存的 token 登录（自动登录）
public class TokenLoginTask extends VerifyTask {

    public TokenLoginTask(Context context, String token, String userName) {
        super(context, "mix/login/token");
        params.put("token", token);
        params.put("user_name", userName);
    }
}
