/*
 * Submits a real name and ID number for checking. On a failure reply it shows the server's msg as
 * a toast, then returns the same data as the base failure. failure runs on BaseRequest's worker
 * thread, so the toast is raised from that thread, before the callback reaches the main thread.
 */
package com.norlatro.layout.request;

import android.content.Context;

import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.request.common.BaseRequest;
import com.pudding.toast.ToastUtils;

import org.json.JSONObject;

import java.util.TreeMap;

// 实名认证提交（未给用户名时为当前登录玩家）：回调 1 通过，2 未通过（提示 msg）
public class RealNameVerifyRequest extends BaseRequest {

    public RealNameVerifyRequest(Context context) {
        super(context);
    }

    public void verify(ActionCallBack callBack, String realName, String idCard, String userName) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("real_name", realName);
        params.put("id_card", idCard);
        // Uses the caller's userName when given, otherwise the cached user's; unlike playerParams,
        // this request sends no token.
        params.put("user_name", userName == null ? UserManager.getUserInfo().getUserName() : userName);
        post("mix/realName/verify", params, Object.class, callBack);
    }

    @Override
    protected Object failure(JSONObject json) throws Exception {
        ToastUtils.show(json.optString("msg"));
        return super.failure(json);
    }
}
