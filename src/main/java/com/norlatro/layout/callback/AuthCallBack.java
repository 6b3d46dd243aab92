/*
 * Two-way result callback for the authorization step: success or failure.
 */
package com.norlatro.layout.callback;

public interface AuthCallBack {
    void onAuthSuccess();
    void onAuthFailed();
}
