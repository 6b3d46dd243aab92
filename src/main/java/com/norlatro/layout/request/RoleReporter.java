/*
 * Adds a role's id, name, level, server id and server name to the player's username and token,
 * then posts them as a role report. Level is turned into a string with String.valueOf, and the
 * other fields are sent as given. A null callBack just means no result is delivered.
 */
package com.norlatro.layout.request;

import android.content.Context;

import com.norlatro.layout.bean.RoleInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.TreeMap;

// 角色上报：当前登录用户（用户名、token）的角色，回调 (1, data) / (2, msg)，callBack 可为 null
public class RoleReporter extends BaseRequest {

    public RoleReporter(Context context) {
        super(context);
    }

    public void report(ActionCallBack callBack, RoleInfo roleInfo) {
        TreeMap<String, String> params = BaseRequest.playerParams();
        params.put("role_id", roleInfo.getRoleId());
        params.put("role_name", roleInfo.getRoleName());
        params.put("level", String.valueOf(roleInfo.getLevel()));
        params.put("server_id", roleInfo.getServerId());
        params.put("server_name", roleInfo.getServerName());
        post("mix/role", params, Object.class, callBack);
    }
}
