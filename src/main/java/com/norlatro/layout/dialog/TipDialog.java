package com.norlatro.layout.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatro.layout.callback.function.ActionCallBack;

// 提示框（issue 7 写出）
public class TipDialog extends Dialog {

    public TipDialog(Context context) {
        super(context);
        throw new UnsupportedOperationException("(MixSDK)TipDialog: issue 7");
    }

    // 最小形式（支付的实名提示要用）：标题、内容和左右按钮（文字为空的不显示），issue 7 写出完整的提示框
    public TipDialog(Context context, String title, String message, String leftText, String rightText, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        super(context);
        setTitle(title);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        String[] labels = {leftText, rightText};
        View.OnClickListener[] listeners = {leftListener, rightListener};
        for (int i = 0; i < labels.length; i++) {
            if (!TextUtils.isEmpty(labels[i])) {
                Button button = new Button(context);
                button.setText(labels[i]);
                button.setOnClickListener(listeners[i]);
                layout.addView(button);
            }
        }
        setContentView(layout);
    }

    public void setCallback(ActionCallBack callback) {
    }

    public void release() {
        dismiss();
    }
}
