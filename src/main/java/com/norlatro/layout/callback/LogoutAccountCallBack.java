/*
 * No-argument notification fired when the account is logged out.
 */
package com.norlatro.layout.callback;

public interface LogoutAccountCallBack {
    void onLogout();
}
