/*
 * Receives a request's outcome as a code, a message and an untyped data payload.
 */
package com.dranolix.gamesdk.callback;

public interface OUniRequestCallBack {

    void onResponse(int code, String msg, Object data);
}
