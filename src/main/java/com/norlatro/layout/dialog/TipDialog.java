/*
 * Base prompt dialog built from a named layout. onPrepare copies title and content into text views
 * and wires two buttons through bind. A button with its own listener uses only that listener;
 * otherwise its click calls onResult, which dismisses the dialog and forwards the result code to
 * the optional callback. Subclasses set title and content before onPrepare and may override
 * onResult to delay or replace closing.
 */
package com.norlatro.layout.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norlatro.layout.base.BaseLoginView;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.pudding.resloader.ReflectResource;

/*
 *  提示框：标题、内容和左右两个按钮（左按钮文字为空时不显示）；
 *  按钮没有点击监听时关闭并回调 callback：右 1，左 2
 */
public class TipDialog extends BaseLoginView {
    /**
     * These are protected and non-final so subclasses can replace them before onPrepare copies
     * them into the views.
     */
    protected String title, content;
    private final String leftText, rightText;
    private final View.OnClickListener leftListener, rightListener;
    /**
     * The callback is optional; when it is null, button results only dismiss the dialog.
     */
    private ActionCallBack callback;

    public TipDialog(Context context) {
        this(context, "提示", "", "", "确定", null, null);
    }

    public TipDialog(Context context, String title, String content, String leftText, String rightText, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        super(context);
        this.title = title;
        this.content = content;
        this.leftText = leftText;
        this.rightText = rightText;
        this.leftListener = leftListener;
        this.rightListener = rightListener;
    }

    public void setCallback(ActionCallBack callback) {
        this.callback = callback;
    }

    public void release() {
        dismiss();
    }

    // 按钮结果：关闭并回调
    protected void onResult(int resultCode) {
        // The dialog is already dismissed when the callback runs, and the callback always receives
        // null data.
        dismiss();
        if (callback != null) {
            callback.onActionResult(resultCode, null);
        }
    }

    @Override
    public void onPrepare() {
        ReflectResource res = ReflectResource.getInstance(mContext);
        ((TextView) res.getWidgetView(mContentView, "mixsdk_tip_tv_title")).setText(title);
        ((TextView) res.getWidgetView(mContentView, "mixsdk_tip_tv_content")).setText(content);
        bind((TextView) res.getWidgetView(mContentView, "mixsdk_tip_tv_left"), leftText, leftListener, 2);
        bind((TextView) res.getWidgetView(mContentView, "mixsdk_tip_tv_right"), rightText, rightListener, 1);
    }

    private void bind(TextView button, String text, final View.OnClickListener listener, final int resultCode) {
        // Null or empty text hides the button, but the button still gets its text and a listener.
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        button.setText(text);
        // A supplied listener replaces the default, so that button never dismisses the dialog or
        // reaches callback unless the listener does so itself.
        button.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResult(resultCode);
            }
        });
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_tip");
    }
}
