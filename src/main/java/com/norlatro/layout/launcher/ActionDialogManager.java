/*
 * Keeps a single AuthDialog behind a lazily created singleton. Each show call cancels the previous
 * dialog before creating and showing a new one, either in simple form with two texts or with two
 * extra button labels. The callbacks passed to the dialog are empty, so button presses report
 * nothing back to callers.
 */
package com.norlatro.layout.launcher;

import android.content.Context;

import com.norlatro.layout.task.AuthDialog;
import com.norlatro.layout.callback.function.ActionCallBack;

public class ActionDialogManager {
    private static ActionDialogManager instance;
    private AuthDialog dialog;

    private ActionDialogManager() {
    }

    public static ActionDialogManager getInstance() {
        if (instance == null) {
            instance = new ActionDialogManager();
        }
        return instance;
    }

    /**
     * Replacing the field first means at most one dialog created here is open at a time.
     */
    public void showSimpleDialog(Context context, String topText, String middleText) {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
        dialog = new AuthDialog(context);
        dialog.showSimple(new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object obj) {

            }
        }, topText, middleText);
    }

    public void showDialog(Context context, String topText, String middleText, String leftBtn, String rightBtn) {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
        dialog = new AuthDialog(context);
        dialog.show(new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object obj) {

            }
        }, topText, middleText, leftBtn, rightBtn);
    }
}
