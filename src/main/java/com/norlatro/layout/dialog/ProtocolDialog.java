/*
 * A TipDialog with a fixed title and both buttons. Its content starts empty and is never set here.
 */
package com.norlatro.layout.dialog;

import android.content.Context;

// 用户协议：同意回调 1，不同意回调 2
public class ProtocolDialog extends TipDialog {

    public ProtocolDialog(Context context) {
        super(context, "用户协议", "", "不同意", "同意", null, null);
    }
}
