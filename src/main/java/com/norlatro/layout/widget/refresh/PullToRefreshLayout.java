/*
 * Vertical layout that turns drags on its content into refresh and load-more requests.
 * dispatchTouchEvent watches every touch. A move past pullDistance, while the content can pull
 * that way, arms a release state. The up or cancel event then moves to refreshing or loading and
 * calls the listener. The handler calls refreshFinish or loadmoreFinish, which shows the result
 * for one second and returns to the initial state. setState is the single place that maps state to
 * hint visibility and text.
 */
package com.norlatro.layout.widget.refresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatro.layout.util.ScreenUtils2;

/**
 * 下拉刷新、上拉加载布局：包住布局里唯一的子视图（实现 Pullable），在它上方加刷新提示、下方加加载提示。
 * 拖过 60dp 后松手即刷新/加载，由 OnRefreshListener 处理，处理完调 refreshFinish / loadmoreFinish。
 * 状态：0 初始，1 释放刷新，2 正在刷新，3 释放加载，4 正在加载，5 完成
 */
public class PullToRefreshLayout extends LinearLayout {
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    private int state = INIT;
    private OnRefreshListener mListener;
    private TextView refreshHint;
    private TextView loadHint;
    private float downY;
    /**
     * 60dp in pixels, for example 180 at density 3.
     */
    private final float pullDistance;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pullDistance = ScreenUtils2.dip2px(context, 60);
        refreshHint = hintView(context);
        // Both hints start hidden and are attached only in onFinishInflate.
        loadHint = hintView(context);
    }

    private TextView hintView(Context context) {
        TextView hint = new TextView(context);
        hint.setGravity(Gravity.CENTER);
        int padding = ScreenUtils2.dip2px(context, 10);
        hint.setPadding(0, padding, 0, padding);
        hint.setVisibility(GONE);
        return hint;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Putting the refresh hint at index 0 and appending the load hint places the inflated
        // content at index 1, where dispatchTouchEvent expects it; the layout must be inflated
        // with exactly one child.
        addView(refreshHint, 0);
        addView(loadHint);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        // Each state shows at most one hint; DONE and INIT hide both, and finish shows one again
        // afterward.
        refreshHint.setVisibility(state == RELEASE_TO_REFRESH || state == REFRESHING ? VISIBLE : GONE);
        refreshHint.setText(state == RELEASE_TO_REFRESH ? "释放立即刷新" : "正在刷新...");
        loadHint.setVisibility(state == RELEASE_TO_LOAD || state == LOADING ? VISIBLE : GONE);
        loadHint.setText(state == RELEASE_TO_LOAD ? "释放立即加载" : "正在加载...");
    }

    /**
     * 进入刷新状态；监听器在布局完成后才收到 onRefresh，调用方可在此之后再设置它
     */
    public void autoRefresh() {
        setState(REFRESHING);
        // Posting defers onRefresh to a later pass of the message loop, so mListener only needs to
        // be set before that runs.
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onRefresh(PullToRefreshLayout.this);
            }
        });
    }

    /**
     * @param refreshResult 0 成功，其他失败
     */
    public void refreshFinish(int refreshResult) {
        refreshFinish(refreshResult, null);
    }

    public void refreshFinish(int refreshResult, String msg) {
        // A non-zero result with no message falls back to the default failure text.
        finish(refreshHint, refreshResult == 0 ? "刷新成功" : TextUtils.isEmpty(msg) ? "刷新失败" : msg);
    }

    public void loadmoreFinish(int loadResult) {
        finish(loadHint, loadResult == 0 ? "加载成功" : "加载失败");
    }

    // 显示结果一秒后收起
    private void finish(TextView hint, String result) {
        // DONE first hides both hints; then only the given one is shown with the result.
        setState(DONE);
        hint.setText(result);
        hint.setVisibility(VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A new pull or refresh that changed state within that second is left alone.
                if (state == DONE) {
                    setState(INIT);
                }
            }
        }, 1000);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The content must implement Pullable, or this cast throws on the first touch.
        Pullable content = (Pullable) getChildAt(1);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // While refreshing, loading or showing a result, moves do not change state. With
                // pullDistance 180, a drag 200 pixels down on content that can pull down arms
                // refresh; easing back to 150 returns to INIT.
                if (state == INIT || state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
                    float dy = ev.getY() - downY;
                    if (dy > pullDistance && content.canPullDown()) {
                        setState(RELEASE_TO_REFRESH);
                    } else if (-dy > pullDistance && content.canPullUp()) {
                        setState(RELEASE_TO_LOAD);
                    } else {
                        setState(INIT);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is handled like up, so an interrupted gesture in an armed state still
                // starts a refresh or load; mListener must be set by then.
                if (state == RELEASE_TO_REFRESH) {
                    setState(REFRESHING);
                    mListener.onRefresh(this);
                } else if (state == RELEASE_TO_LOAD) {
                    setState(LOADING);
                    mListener.onLoadMore(this);
                }
                break;
        }
        // The event always reaches the children, so the content keeps scrolling during a pull.
        return super.dispatchTouchEvent(ev);
    }
}
