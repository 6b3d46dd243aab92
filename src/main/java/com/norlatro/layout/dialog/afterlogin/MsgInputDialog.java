/*
 * AlertDialog wrapping a single EditText that is prefilled with value and capped at maxLength
 * characters. Confirm passes the trimmed text to callBack, and cancel only closes.
 */
package com.norlatro.layout.dialog.afterlogin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

/*
 *  单行输入（昵称 type 1、邮箱 type 2），确定时回传去掉首尾空白的文字
 */
public class MsgInputDialog extends AlertDialog {

    public interface MsgCallBack {
        void msgResult(String text);
    }

    public MsgInputDialog(Context context, String value, String hint, int maxLength, int type, final MsgCallBack callBack) {
        super(context);
        final EditText input = new EditText(context);
        // Only type 2 gets the email keyboard variant; any other type is plain text.
        input.setInputType(type == 2 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS : InputType.TYPE_CLASS_TEXT);
        // setFilters replaces the EditText's existing filters with this single length cap.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        input.setHint(hint);
        input.setText(value);
        setView(input);
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The trimmed text may be empty and is passed on without any check.
                callBack.msgResult(input.getText().toString().trim());
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }
}
