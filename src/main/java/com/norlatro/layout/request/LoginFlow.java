/*
 * Fetches one user's info. Only on success does it replace the cached UserInfo in UserManager
 * before passing the result on, so the callback already sees the updated cache. The token is
 * always taken from the cached user, even when another userName is given.
 */
package com.norlatro.layout.request;

import android.content.Context;

import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.TreeMap;

/*
 *  用户信息（实名状态，昵称、头像、礼包/代金券/专属币/平台币数量等）：成功时更新缓存的用户并回调 (1, UserInfo)，失败 (2, msg)
 */
public class LoginFlow extends BaseRequest {

    public LoginFlow(Context context) {
        super(context);
    }

    // userName 为 null 时查询当前登录用户
    public void requestUserInfo(String userName, final ActionCallBack callBack) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("username", userName != null ? userName : UserManager.getUserInfo().getUserName());
        params.put("token", UserManager.getUserInfo().getToken());
        // Wraps the caller's callback so the cache is written first. Because the wrapper calls
        // callBack directly, callBack must not be null here, unlike plain BaseRequest posts.
        post("mix/userInfo", params, UserInfo.class, new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                if (code == 1) {
                    UserManager.setUserInfo((UserInfo) data);
                }
                callBack.onActionResult(code, data);
            }
        });
    }
}
