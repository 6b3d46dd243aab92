/*
 * Menu entry for one notice: a single-line centered title with 10dp padding above a 1-pixel gray
 * divider. The view keeps the NoticeInfo it was built for and passes it back on click. Selection
 * is only visual: selectStyle and unSelectStyle swap colors, and the caller decides which item is
 * selected.
 */
package com.norlatro.layout.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatro.layout.bean.NoticeInfo;
import com.norlatro.layout.util.ScreenUtils2;

/**
 * 公告列表的菜单项：公告标题和下方分隔线，选中时橙底白字，点击时回调该公告
 */
public class NoticeMenuItemView extends LinearLayout {

    public interface MainMenuItemClickListener {
        void onItemClick(NoticeInfo notice);
    }

    /**
     * Fixed at construction; the click callback always reports this object.
     */
    private NoticeInfo notice;
    private TextView tvTitle;
    private View border;

    public NoticeMenuItemView(Context context, NoticeInfo notice) {
        super(context);
        this.notice = notice;
        setOrientation(VERTICAL);
        tvTitle = new TextView(context);
        tvTitle.setText(notice.getTitle());
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setSingleLine(true);
        int padding = ScreenUtils2.dip2px(context, 10);
        tvTitle.setPadding(padding, padding, padding, padding);
        addView(tvTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        border = new View(context);
        border.setBackgroundColor(Color.parseColor("#FFDDDDDD"));
        // Height 1 is in pixels, not dp, so the line stays one pixel thick at every density.
        addView(border, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        // Every item starts unselected; the caller applies selectStyle afterward.
        unSelectStyle();
    }

    public void setMainMenuItemClickListener(final MainMenuItemClickListener listener) {
        // Only the title is clickable, so taps on the divider do nothing; calling this again
        // replaces the previous listener.
        tvTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(notice);
            }
        });
    }

    public void selectStyle() {
        tvTitle.setBackgroundColor(Color.parseColor("#FFFF6A00"));
        tvTitle.setTextColor(Color.WHITE);
    }

    public void unSelectStyle() {
        tvTitle.setBackgroundColor(Color.WHITE);
        tvTitle.setTextColor(Color.parseColor("#FF333333"));
    }

    /**
     * Exposes the divider so the caller can change or hide it.
     */
    public View getBorder() {
        return border;
    }
}
