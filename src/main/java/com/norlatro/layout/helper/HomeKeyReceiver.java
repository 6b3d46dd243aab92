/*
 * Broadcast receiver that hides the floating view when an intent's "reason" extra equals
 * "homekey"; any other reason, or none, is ignored. create replaces the single stored instance,
 * and getInstance returns null until create has been called.
 */
package com.norlatro.layout.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norlatro.layout.launcher.FloatViewManager;

/*
 *  Home 键（ACTION_CLOSE_SYSTEM_DIALOGS，reason=homekey）：回到桌面时收起悬浮球
 */
public class HomeKeyReceiver extends BroadcastReceiver {
    private static HomeKeyReceiver instance;

    public static HomeKeyReceiver getInstance() {
        return instance;
    }

    public static HomeKeyReceiver create() {
        instance = new HomeKeyReceiver();
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("homekey".equals(intent.getStringExtra("reason"))) {
            FloatViewManager.getInstance().hide();
        }
    }
}
