/*
 * Login outcome callback; UserManager calls onLoginFail when fetching the login config fails.
 */
package com.norlatro.layout.callback;

import com.norlatro.layout.bean.UserInfo;

public interface LoginCallBack {
    void onLoginSuccess(UserInfo userInfo);
    void onLoginFail();
    void onLoginCancel();
}
