/*
 * Shows a tip banner pinned at the top centre of the screen, with enter and exit animations on
 * attach and detach. It is removed through FloatViewManager, either by the cancel callback given
 * to TopWarnView or by swiping up more than a third of its height; a shorter drag puts it back at
 * mParams.y.
 */
package com.norlatro.layout.floatview;

import android.app.Application;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.base.BaseFloatView;
import com.norlatro.layout.bean.TopContentInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.launcher.FloatViewManager;
import com.norlatro.layout.util.MathUtils;
import com.norlatro.layout.util.ScreenUtils2;
import com.norlatro.layout.widget.TopWarnView;

public class TopWarnFloatView extends BaseFloatView {
    /**
     * Banner height in dp, used for the swipe-dismiss threshold.
     */
    public static int HEIGHT_SIZE = 35;//tips高度
    private TopWarnView contentView;
    private ActionCallBack cancelCallBack;

    public TopWarnFloatView(Context context, TopContentInfo topTipInfo) {
        super(context);
        if (context instanceof Application || context.equals(context.getApplicationContext())) {
            throw new IllegalArgumentException("TopWarnFloatView of Context can't be ApplicationContext!!!");
        }
        contentView.setDrawContent(topTipInfo.getTopContent());
        // A click listener is attached only when the tip id is positive.
        if (topTipInfo.getId() > 0) {
            contentView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    private void initCallBack() {
        // Built before TopWarnView because onCreateView passes it to that constructor; any result
        // code removes the banner.
        this.cancelCallBack = new ActionCallBack() {

            @Override
            public void onActionResult(int code, Object obj) {
                FloatViewManager.getInstance().removeTopWarnView();
            }
        };
    }

    @Override
    public View onCreateView() {
        initCallBack();
        contentView = new TopWarnView(mBaseContext, "", cancelCallBack);
        return contentView;
    }

    @Override
    public void doOnTouchUp() {
        super.doOnTouchUp();
        int[] position = new int[2];
        getLocationOnScreen(position);
        // Dismisses when the finger ends more than a third of the banner height above where it
        // went down. If 35 dp converts to 105 px, the threshold is 35 px, so a 40 px upward swipe
        // removes the banner.
        if (yInScreen < yDownInScreen && (yDownInScreen - yInScreen) > MathUtils.divide(ScreenUtils2.dip2px(MixSDK.getApplicationContext(), HEIGHT_SIZE), 3.0)) {
            FloatViewManager.getInstance().removeTopWarnView();
        } else {
            updateViewPositionY(mParams.y);
        }
    }

    @Override
    protected void updateViewPosition() {
        // Forcing x to 0 with top-centre gravity keeps horizontal drags from moving the banner.
        this.mParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        this.mParams.x = 0;
        // The layout is updated only when attached, since WindowManager rejects updates for a view
        // that is not in the window.
        if (this.getParent() != null) {
            windowManager.updateViewLayout(this, mParams);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Plays the exit animation on the banner once it has been detached.
        Animation anim = ReflectResource.getInstance(mBaseContext).getAnim(mBaseContext, "mixsdk_anim_topwarn_exit");
        this.startAnimation(anim);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Animation anim = ReflectResource.getInstance(mBaseContext).getAnim(mBaseContext, "mixsdk_anim_topwarn_enter");
        this.startAnimation(anim);
    }

}
