package com.norlatro.layout.request.account;

import android.content.Context;

import com.norlatro.layout.callback.function.ActionCallBack;

// 聚合渠道角色上报（issue 9 写出）
public class RoleRequest {

    public RoleRequest(Context context) {
    }

    public void request(String userName, String level, String roleId, String roleName, String serverId, String serverName, ActionCallBack callBack) {
        throw new UnsupportedOperationException("(MixSDK)RoleRequest: issue 9");
    }
}
