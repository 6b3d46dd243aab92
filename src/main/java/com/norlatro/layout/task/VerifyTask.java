/*
 * Base for the login-style requests. Each subclass fixes an endpoint path through the constructor
 * and fills params, and request posts those fields plus validate and scene. The reply is decoded
 * into UserInfo. The failure hook is overridden so that callers receive a parsed ResultWrapper
 * rather than what the base class returns.
 */
package com.norlatro.layout.task;

import android.content.Context;

import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;
import com.pudding.net28.http.HttpToolkit;
import com.pudding.toast.ToastUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.TreeMap;

/*
 *  登录类请求：成功回调 (1, {KEY_CHANNEL, KEY_JUHE} 用户)，
 *  失败提示 msg 并回调 (2, ResultWrapper)，inLimit 为 1 时需带安全验证结果 (validate, scene) 重试
 */
public abstract class VerifyTask extends BaseRequest {
    private final String path;
    /**
     * Filled by subclass constructors or methods; request never writes to it.
     */
    protected final TreeMap<String, String> params = new TreeMap<String, String>();

    VerifyTask(Context context, String path) {
        super(context);
        this.path = path;
    }

    public void request(final ActionCallBack callBack, String validate, String scene) {
        // Copying keeps validate and scene out of params, so a retry with new verification values
        // starts clean.
        TreeMap<String, String> form = new TreeMap<String, String>(params);
        form.put("validate", validate);
        form.put("scene", scene);
        post(path, form, UserInfo.class, new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object data) {
                if (resultCode == 1) {
                    HashMap<String, UserInfo> users = new HashMap<String, UserInfo>();
                    // Both keys point to the same UserInfo object.
                    users.put("KEY_CHANNEL", (UserInfo) data);
                    users.put("KEY_JUHE", (UserInfo) data);
                    data = users;
                }
                callBack.onActionResult(resultCode, data);
            }
        });
    }

    @Override
    protected Object failure(JSONObject json) throws Exception {
        ToastUtils.show(json.optString("msg"));
        return HttpToolkit.dataSwitch(json.toString(), ResultWrapper.class);
    }
}
