/*
 * A single no-argument notification that exit was chosen.
 */
package com.norlatro.layout.callback;

public interface ExitCallBack {
    void onExit();
}
