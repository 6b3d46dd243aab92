/*
 * Builds the role report only from explicit arguments, taking no username or token from the cached
 * user, and posts it to the aggregate role endpoint. Level arrives already as a string. Any null
 * argument is signed by BaseRequest as an empty value.
 */
package com.norlatro.layout.request.account;

import android.content.Context;

import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.TreeMap;

// 聚合渠道角色上报：聚合用户名与角色信息，回调 (1, data) / (2, msg)，callBack 可为 null
public class RoleRequest extends BaseRequest {

    public RoleRequest(Context context) {
        super(context);
    }

    public void request(String userName, String level, String roleId, String roleName, String serverId, String serverName, ActionCallBack callBack) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("user_name", userName);
        params.put("level", level);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        post("mix/jh/role", params, Object.class, callBack);
    }
}
