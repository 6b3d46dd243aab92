/*
 * Wraps AlertDialog so a prompt's title, message and buttons are set and shown in one call, with
 * the tapped button reported through an ActionCallBack.
 */
package com.norlatro.layout.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norlatro.layout.callback.function.ActionCallBack;

/*
 *  提示框：上方文字与中间文字（可为 null）；简单样式只有“确定”（回调 1），完整样式左按钮回调 2、右按钮回调 1
 */
public class AuthDialog extends AlertDialog {

    public AuthDialog(Context context) {
        super(context);
    }

    public void showSimple(ActionCallBack callBack, String topText, String middleText) {
        show(callBack, topText, middleText, null, "确定");
    }

    public void show(final ActionCallBack callBack, String topText, String middleText, String leftBtn, String rightBtn) {
        setTitle(topText);
        setMessage(middleText);
        // One listener serves both buttons and tells them apart by which: the positive button maps
        // to 1 and anything else maps to 2.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callBack.onActionResult(which == BUTTON_POSITIVE ? 1 : 2, null);
            }
        };
        // A null leftBtn leaves the negative button unset, which is how showSimple gets a single
        // button.
        if (leftBtn != null) {
            setButton(BUTTON_NEGATIVE, leftBtn, listener);
        }
        setButton(BUTTON_POSITIVE, rightBtn, listener);
        show();
    }
}
