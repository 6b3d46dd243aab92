/*
 * Base for title-bar dialogs. The subclass supplies its view through getContentView during
 * onCreate and then finishes setup in onPrepare. The title helpers find the back button, title,
 * close button and right text inside that view by id name, so they only work once onCreate has set
 * mContentView.
 */
package com.norlatro.layout.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;

/*
 *  带标题栏的对话框基类：onCreate 时取 getContentView 作为内容，再调 onPrepare；
 *  标题栏（返回、标题、右侧文字）在内容布局里，id 为 mixsdk_title_iv_back / mixsdk_title_tv_title / mixsdk_title_tv_right
 */
public abstract class BaseDialog extends Dialog {
    protected Context mContext;
    protected View mContentView;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        // The no-title feature has to be requested before any content is set, which is why it
        // happens in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the view is built, attached, and only then is onPrepare called.
        // Subclasses can therefore call the title helpers safely inside onPrepare.
        mContentView = getContentView();
        setContentView(mContentView);
        onPrepare();
    }

    public abstract View getContentView();

    public void onPrepare() {
    }

    /**
     * Looks up ids inside mContentView, so calling any helper before onCreate means searching a
     * null view.
     */
    private View titleView(String idName) {
        return ReflectResource.getInstance(mContext).getWidgetView(mContentView, idName);
    }

    public void setBackOnClickListener(View.OnClickListener listener) {
        titleView("mixsdk_title_iv_back").setOnClickListener(listener);
    }

    public void setTitleText(String title) {
        ((TextView) titleView("mixsdk_title_tv_title")).setText(title);
    }

    // 标题栏的关闭键（mixsdk_title_iv_close，只在有关闭键的布局里）
    public void setCloseClickListener(View.OnClickListener listener) {
        titleView("mixsdk_title_iv_close").setOnClickListener(listener);
    }

    public void setRightTextAndListener(String text, View.OnClickListener listener) {
        TextView right = (TextView) titleView("mixsdk_title_tv_right");
        // The right text is only made visible when a subclass asks for it.
        right.setVisibility(View.VISIBLE);
        right.setText(text);
        right.setOnClickListener(listener);
    }
}
