/*
 * Single-line TextView that scrolls its text as a marquee; setDrawContent replaces the text.
 */
package com.norlatro.layout.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.norlatro.layout.callback.function.ActionCallBack;

// 顶部跑马灯文字
public class TopWarnView extends TextView {

    public TopWarnView(Context context, String content, ActionCallBack cancelCallBack) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // Marquee scrolling runs only while the view is selected or focused, so selecting it
        // starts the scroll without needing focus.
        setSelected(true);
        setText(content);
    }

    public void setDrawContent(String content) {
        setText(content);
    }
}
