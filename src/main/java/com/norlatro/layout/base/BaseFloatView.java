/*
 * Base for floating views that live directly in a WindowManager window. The subclass view is added
 * in the constructor. Touch moves update the layout params and relayout the window, and a touch
 * that barely moves counts as a click. Subclasses hook into down, up and after-up, and mParams
 * must be set before the first drag.
 */
package com.norlatro.layout.base;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/*
 *  悬浮窗基类：onCreateView 提供内容，按下/拖动/抬起时移动所在窗口
 */
public abstract class BaseFloatView extends FrameLayout {
    protected Context mBaseContext;
    protected Context mContext;
    protected WindowManager windowManager;
    protected WindowManager.LayoutParams mParams;
    /**
     * Raw screen coordinates: the last seen point, used for drag deltas, and the ACTION_DOWN
     * point, used for tap detection.
     */
    protected float xInScreen, yInScreen, xDownInScreen, yDownInScreen;
    protected int mNotchLocationX;
    protected OnClickListener onClickListener;// 点按（未拖动）时调用

    public BaseFloatView(Context context) {
        super(context);
        mBaseContext = context;
        mContext = context;
        // Taken from the application context, so the window service does not depend on the passed
        // Context.
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Runs from the superclass constructor, so subclass field initializers have not run yet
        // when onCreateView executes.
        addView(onCreateView());
        onAfterView();
    }

    public abstract View onCreateView();

    public void onAfterView() {
    }

    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDownInScreen = xInScreen = event.getRawX();
                yDownInScreen = yInScreen = event.getRawY();
                doChildHandleDown();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves by the delta since the last event. For example, a last x of 100 and a raw
                // x of 115 add 15 to params.x.
                mParams.x += (int) (event.getRawX() - xInScreen);
                mParams.y += (int) (event.getRawY() - yInScreen);
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                doChildHandleUp();
                doOnTouchUp();
                // Counts as a click only if the final point is under 10 px from the down point on
                // each axis. For example, a 6 px drift still clicks and a 12 px drift does not.
                if (onClickListener != null && Math.abs(xInScreen - xDownInScreen) < 10 && Math.abs(yInScreen - yDownInScreen) < 10) {
                    onClickListener.onClick(this);
                }
                break;
        }
        // Always consumes the event so the view keeps receiving MOVE and UP for the same gesture.
        return true;
    }

    protected void doChildHandleDown() {
    }

    protected void doChildHandleUp() {
    }

    protected void doOnTouchUp() {
    }

    protected void updateViewPosition() {
        // Skips the update while the view is not attached, because updateViewLayout needs a view
        // that was added to the WindowManager.
        if (getParent() != null) {
            windowManager.updateViewLayout(this, mParams);
        }
    }

    protected void updateViewPositionX(int x) {
        mParams.x = x;
        updateViewPosition();
    }

    protected void updateViewPositionY(int y) {
        mParams.y = y;
        updateViewPosition();
    }
}
