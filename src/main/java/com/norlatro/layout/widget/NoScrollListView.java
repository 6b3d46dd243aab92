/*
 * ListView whose measured height covers all its rows, so an enclosing scroll container does the
 * scrolling.
 */
package com.norlatro.layout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/*
 *  不滚动的 ListView：按全部条目的高度测量，由外层（PullableLinearLayout）一起滚动
 */
public class NoScrollListView extends ListView {

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets ListView measure every row; the shift keeps the size
        // within the 30 bits MeasureSpec leaves beside its two mode bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
