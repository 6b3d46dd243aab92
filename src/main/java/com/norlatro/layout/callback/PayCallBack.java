/*
 * Payment outcome in three cases, success, failure or cancellation, without details.
 */
package com.norlatro.layout.callback;

public interface PayCallBack {
    void onPaySuccess();
    void onPayFailed();
    void onPayCancel();
}
