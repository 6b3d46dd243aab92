/*
 * Logs in with a box token. The constructor stores both fields in the shared params, and
 * VerifyTask.request sends them.
 */
package com.norlatro.layout.task;

import android.content.Context;

// 用游戏盒子带来的 token 登录
public class BoxTokenLoginTask extends VerifyTask {

    public BoxTokenLoginTask(Context context, String boxToken, String userName) {
        super(context, "mix/login/boxToken");
        params.put("box_token", boxToken);
        params.put("user_name", userName);
    }
}
