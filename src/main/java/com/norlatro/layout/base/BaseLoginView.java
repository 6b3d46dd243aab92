/*
 * Base for login-style dialogs. In onCreate the subclass view is set with its own layout params,
 * and then three hooks run in a fixed order: initContent, init and onPrepare.
 */
package com.norlatro.layout.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/*
 *  登录类对话框基类：onCreate 时取 getContentView 作为内容，再调 initContent、init、onPrepare
 */
public abstract class BaseLoginView extends Dialog {
    protected Context mContext;
    public View mContentView;

    public BaseLoginView(Context context) {
        super(context);
        mContext = context;
        // Must be requested before content is set, which is why it is done in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = getContentView();
        // Passes the view's own layout params so the sizes the subclass set on it are kept.
        setContentView(mContentView, mContentView.getLayoutParams());
        initContent();
        init();
        onPrepare();
    }

    // 创建时传入的 Context（游戏的 Activity）
    public Context getBaseContext() {
        return mContext;
    }

    public abstract View getContentView();

    public void initContent() {
    }

    public void init() {
    }

    public void onPrepare() {
    }
}
