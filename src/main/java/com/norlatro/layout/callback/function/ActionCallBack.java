/*
 * Generic result callback; UserManager treats result 1 as success and any other value as failure.
 */
package com.norlatro.layout.callback.function;

public interface ActionCallBack {
    void onActionResult(int result, Object data);
}
