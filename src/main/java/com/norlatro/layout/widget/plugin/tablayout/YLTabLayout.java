/*
 * Builds a row of tab views from a ViewPager's adapter, one per page and titled by getPageTitle,
 * and keeps the highlighted tab in step with the pager. A tab click restyles the tab at once, then
 * either runs the shared ActionImpl or hands it to an intercept listener that decides when to run
 * it; running it jumps the pager without smooth scrolling. Swipes come back through
 * onPageSelected, which calls setCurrentItem to restyle. setViewPager must be called before any
 * method that touches the pager, and colour and indicator setters only reach tabs built by a later
 * addTab.
 */
package com.norlatro.layout.widget.plugin.tablayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pudding.resloader.ProxyContextImpl;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.util.ScreenUtils2;

public class YLTabLayout extends LinearLayout implements PageIndicator
{
    /**
     * Used for any page whose adapter title is null, so every tab gets non-null text.
     */
    private static final CharSequence EMPTY_TITLE = "";

    /**
     * One instance serves every click: each click overwrites its target index, so a deferred run()
     * acts on the most recently clicked tab.
     */
    private final ActionImpl action = new ActionImpl();

    private final OnClickListener tabClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The cast holds because only addTab attaches this listener, and it only attaches it
            // to TabView instances.
            TabView tabView = (TabView) v;
            int newSelected = tabView.getIndex();
            // Read before the action runs, so the interceptor is given the page that is still
            // shown.
            int oldSelected = viewPager.getCurrentItem();

            action.setNewSelected(newSelected);
            // The clicked tab is styled as selected straight away, whether or not the action is
            // later run.
            selectStatus(tabView);
            if (interceptListener != null)
            {
                interceptListener.interceptTabClick(oldSelected, newSelected, action);
            }
            else
            {
                action.run();
            }
        }
    };

    //选中的Tab文字颜色
    private int selectedTextColor;
    //没选中的Tab文字颜色
    private int defaultTextColor;

    //选中的TAB大小，默认18
    private float selectedTextSize = 18;
    //默认TAB大小，默认14
    private float defaultTextSize = 14;

    private OnInterceptTabClickListener interceptListener;
    private OnTabReselectedListener reselectedListener;

    /**
     * Null until setViewPager; setCurrentItem throws while it is null, and the other methods
     * dereference it directly.
     */
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public YLTabLayout(Context context)
    {
        this(context, null);
    }

    public YLTabLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public YLTabLayout(Context context, AttributeSet attrs, int defStyle)
    {
        // A ProxyContextImpl is unwrapped so the view is built on that wrapper's base context.
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs, defStyle);
    }

    public YLTabLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs, defStyle, defStyleRes);
    }

    private void addTab(int index, CharSequence text)
    {
        TabView tabView = new TabView(getContext());
        tabView.setOnClickListener(tabClickListener);
        tabView.setIndex(index);
        //选中字体颜色
        tabView.setSelectedTextColor(selectedTextColor);
        //没选中字体颜色
        tabView.setDefaultTextColor(defaultTextColor);
        //tab字体大小
        tabView.setTabTextSize(defaultTextSize);
        //tab下面的指示器图标
        tabView.setTabIndicatorDrawable(tabIndicatorDrawable);
        //tab指示器图标高度
        tabView.setTabIndicatorHeight(tabIndicatorHeight);
        //tab指示器图标宽度
        tabView.setTabIndicatorWidth(tabIndicatorWidth);
        //默认指示器图标为隐藏
        tabView.setTabIndicatorVisibility(INVISIBLE);

        tabView.setText(text);

        // The tab is 60dp tall when GlobalConfig reports landscape and 50dp otherwise; at density
        // 2.0 that is 120px or 100px.
        int height = dpToPx(GlobalConfig.screenType == ScreenType.SCREEN_LAND ? 60 : 50);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        // Every tab except the last gets a 26dp end margin; with three pages, tabs 0 and 1 get it
        // and tab 2 does not.
        if (viewPager.getAdapter().getCount() - 1 != index)
        {
            lp.setMarginEnd(ScreenUtils2.dip2px(getContext(), 26.0F));
        }

        // The tab is inserted at its own index, so child position equals tab index, which
        // setCurrentItem relies on when it calls getChildAt(item).
        addView(tabView, index, lp);
    }

    /**
     * 切换选中tab
     *
     * @param selected tab
     */
    private void selectStatus(TabView selected)
    {
        // Every tab is reset to the default size, hidden indicator and normal weight first, so
        // only the selected tab stands out; a null argument leaves all tabs unselected.
        for (int i = 0; i < getChildCount(); i++)
        {
            TabView tab = (TabView) getChildAt(i);
            tab.setTabTextSize(defaultTextSize);
            tab.setTabIndicatorVisibility(INVISIBLE);
            tab.setBoldText(false);
        }
        if (selected != null)
        {
            selected.setTabTextSize(selectedTextSize);
            selected.setBoldText(true);
            selected.setTabIndicatorVisibility(VISIBLE);
        }
    }

    int dpToPx(int dp)
    {
        // Scales by screen density and rounds to the nearest pixel, e.g. 50dp at density 2.75 is
        // 137.5, which rounds to 138.
        return Math.round(getResources().getDisplayMetrics().density * dp);
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Rebuilds all tabs from the adapter, so titles and count always match its current data.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++)
        {
            CharSequence title = adapter.getPageTitle(i);
            if (title == null)
            {
                title = EMPTY_TITLE;
            }
            addTab(i, title);
        }
        // Clamps the saved index to the new range, e.g. with 5 pages a saved index of 7 becomes 4.
        if (selectedTabIndex >= count)
        {
            selectedTabIndex = count - 1;
        }
        setCurrentItem(selectedTabIndex);
        requestLayout();
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        if (listener != null)
        {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        if (listener != null)
        {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        // Keeps the tabs in step when the user swipes the pager.
        setCurrentItem(position);
        if (listener != null)
        {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void setCurrentItem(int item)
    {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll)
    {
        if (viewPager == null)
        {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // Remembered so notifyDataSetChanged can restore the same selection after a rebuild.
        selectedTabIndex = item;
        viewPager.setCurrentItem(item, smoothScroll);

        int tabCount = getChildCount();
        for (int i = 0; i < tabCount; i++)
        {
            View child = getChildAt(i);
            boolean isSelected = (i == item);
            // Sets the framework selected state as well, apart from the text and indicator styling
            // below.
            child.setSelected(isSelected);
        }

        // An item past the last tab gives a null child, and selectStatus then leaves every tab
        // unselected.
        selectStatus((TabView) getChildAt(item));
    }

    public void setDefaultTextColor(int defaultTextColor)
    {
        this.defaultTextColor = defaultTextColor;
    }

    /**
     * Read again by selectStatus on every selection, so a change shows at the next selection.
     */
    public void setDefaultTextSize(float defaultTextSize)
    {
        this.defaultTextSize = defaultTextSize;
    }

    public void setOnInterceptTabClickListener(OnInterceptTabClickListener interceptListener)
    {
        this.interceptListener = interceptListener;
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        this.listener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener)
    {
        reselectedListener = listener;
    }

    //选中索引
    private int selectedTabIndex;

    /**
     * Only stores the index; it takes effect when notifyDataSetChanged next restores the
     * selection.
     */
    public void setSelectedTabIndex(int selectedTabIndex)
    {
        this.selectedTabIndex = selectedTabIndex;
    }

    public void setSelectedTextColor(int selectedTextColor)
    {
        this.selectedTextColor = selectedTextColor;
    }

    public void setSelectedTextSize(float selectedTextSize)
    {
        this.selectedTextSize = selectedTextSize;
    }

    //tab指示器图标
    private Drawable tabIndicatorDrawable;
    //tab指示器图标高度
    private int tabIndicatorHeight;
    //tab指示器图标宽度
    private int tabIndicatorWidth;

    public void setTabIndicatorDrawable(Drawable tabIndicatorDrawable)
    {
        this.tabIndicatorDrawable = tabIndicatorDrawable;
    }

    public void setTabIndicatorHeight(int tabIndicatorHeight)
    {
        this.tabIndicatorHeight = tabIndicatorHeight;
    }

    public void setTabIndicatorWidth(int tabIndicatorWidth)
    {
        this.tabIndicatorWidth = tabIndicatorWidth;
    }

    @Override
    public void setViewPager(ViewPager view)
    {
        setViewPager(view, 0);
        // Runs even when setViewPager returned early for the same pager, so the first tab is still
        // styled.
        selectStatus((TabView) getChildAt(0));
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition)
    {
        // Rebinding the same pager does nothing and does not rebuild the tabs.
        if (this.viewPager == view)
        {
            return;
        }
        if (this.viewPager != null)
        {
            // Only this layout's listener leaves the old pager.
            this.viewPager.removeOnPageChangeListener(this);
        }

        if (view.getAdapter() == null)
        {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        this.viewPager = view;
        // The pager must be stored before notifyDataSetChanged, which reads the adapter through
        // this field.
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
        // After the rebuild restores the saved index, this moves the pager and tabs to the
        // requested start page.
        setCurrentItem(initialPosition);
    }

    private class ActionImpl implements Action
    {
        private int newSelected;

        @Override
        public void run()
        {
            // Reread at run time because an interceptor may call run() long after the click.
            int oldSelected = viewPager.getCurrentItem(); // recheck
            // When the clicked tab is already the current page, the click is reported as a
            // reselect.
            if (reselectedListener != null && (newSelected == oldSelected))
            {// this same tab is selected.
                reselectedListener.onTabReselected(newSelected);
            }
            // Jumps without animation; the pager's page-change callback then reaches
            // onPageSelected.
            viewPager.setCurrentItem(newSelected, false);
        }

        public void setNewSelected(int newSelected)
        {
            this.newSelected = newSelected;
        }
    }

    /**
     * 对tab点击进行拦截的拦截器
     */
    public interface OnInterceptTabClickListener
    {
        /**
         * @param oldSelected Current selected(that will be current unselected) tab index.
         * @param newSelected Target selected tab index.
         * @param action      Tab selection action, call {@link Action#run()} method to finish the clicked tab.
         */
        void interceptTabClick(int oldSelected, int newSelected, Action action);
    }

    /**
     * Reselected listener for tabs.
     */
    public interface OnTabReselectedListener
    {
        /**
         * Be invoked when a tab is reselected.
         *
         * @param position Position of the current reselected tab.
         */
        void onTabReselected(int position);
    }

    /**
     * Handed to OnInterceptTabClickListener; calling run() completes the clicked tab's selection.
     */
    public interface Action
    {
        /**
         * Click item.
         */
        void run();
    }
}
