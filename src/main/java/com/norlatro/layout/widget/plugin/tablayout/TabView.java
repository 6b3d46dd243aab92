/*
 * One tab: a vertical, centered stack of a TextView and an indicator ImageView. The text color is
 * a state list keyed on the selected state. Calling setSelected on the tab, which ViewGroup passes
 * to its children, therefore switches the text between the two colors. The index is stored for the
 * caller and not used here.
 */
package com.norlatro.layout.widget.plugin.tablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 一个页签：文字（选中与否两种颜色，随 setSelected）及其下方的指示器图标
 */
public class TabView extends LinearLayout
{
    private final TextView textView;
    private final ImageView indicator;
    private int index;
    /**
     * Both colors start at 0, fully transparent, until their setters run.
     */
    private int selectedTextColor;
    private int defaultTextColor;

    public TabView(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        textView = new TextView(context);
        indicator = new ImageView(context);
        addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(indicator, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public void setText(CharSequence text)
    {
        textView.setText(text);
    }

    public void setSelectedTextColor(int color)
    {
        selectedTextColor = color;
        updateTextColor();
    }

    public void setDefaultTextColor(int color)
    {
        defaultTextColor = color;
        updateTextColor();
    }

    private void updateTextColor()
    {
        // The selected state comes first because a ColorStateList takes the first matching entry,
        // and the empty set matches every state.
        textView.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{selectedTextColor, defaultTextColor}));
    }

    // 字号（sp）
    public void setTabTextSize(float size)
    {
        // Sizes in sp scale with the user's font-size setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setBoldText(boolean bold)
    {
        textView.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    public void setTabIndicatorDrawable(Drawable drawable)
    {
        indicator.setImageDrawable(drawable);
    }

    public void setTabIndicatorHeight(int height)
    {
        // Edits the indicator's existing layout params in place, in pixels; the change shows on
        // the next layout pass.
        indicator.getLayoutParams().height = height;
    }

    public void setTabIndicatorWidth(int width)
    {
        // Works the same way as the height setter.
        indicator.getLayoutParams().width = width;
    }

    public void setTabIndicatorVisibility(int visibility)
    {
        indicator.setVisibility(visibility);
    }
}
