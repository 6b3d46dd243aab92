/*
 * Shows the FAQ side of the customer service center: a feedback entry, an online service entry,
 * and a ViewPager with one FaqListFragment page per FAQ category. The category titles sit in a
 * YLTabLayout inside a HorizontalScrollView. initView looks up the widgets, and initListener wires
 * the clicks and the tab-strip scrolling. initData, run from onViewCreated when the fragment is
 * not hidden, builds the pages from the ServiceCenterBean passed under "key_data". When a page is
 * selected, the strip scrolls by one tab width, corrected by any distance the user dragged it by
 * hand, which the touch and scroll listeners record in shared fields.
 */
package com.norlatro.layout.servicecenter;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.adapter.FaqPagerAdapter;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseFragment;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.servicecenter.ServiceCenterBean;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.fragment2.OnlineServiceFragment;
import com.norlatro.layout.launcher.ReportManager;
import com.norlatro.layout.util.ScreenUtils2;
import com.norlatro.layout.widget.plugin.tablayout.TabView;
import com.norlatro.layout.widget.plugin.tablayout.YLTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服类：客服中心
 *   1、意见反馈
 *   2、在线客服
 *   3、ViewPager+TabLayout
 */
public class ServiceCenterFragment extends BaseFragment {

    //意见反馈
    private LinearLayout feedbackButton;

    //在线客服
    private LinearLayout onlineServiceButton;

    //FAQ分类标题
    private YLTabLayout tabLayout;

    //FAQ数据展示
    private ViewPager mViewPager;

    /**
     * Set on ACTION_UP when the last touch on the tab strip counted as a drag rather than a tap;
     * onPageSelected reads it to decide whether the hand-dragged distance must be folded into its
     * scroll, and clears it once that correction runs.
     */
    private boolean isMove = false;

    //FAQ分类的上一个位置
    private int selectedTab = 0;

    private HorizontalScrollView tabScrollView;
    /**
     * Stack of step widths (tab width plus 26dp), pushed when moving to a later tab and popped
     * when moving to an earlier one, so a backward move scrolls back by the amount the matching
     * forward move used.
     */
    private List<Integer> tabWidths;
    /**
     * Pixels the strip was dragged toward its start (scrollX decreasing); scrollBackward is the
     * same toward its end. Each shrinks on a move the other way only when it is larger than that
     * move, and onPageSelected nets and resets them.
     */
    private int scrollForward;
    private int scrollBackward;
    // True from a page change until the strip is touched again: the strip's own scrolls are no drag.
    private boolean isAutoScroll;

    /**
     * Category names in page order; onPageSelected uses the list size to recognise the
     * second-to-last and last tabs.
     */
    private List<String> tabTitles;

    /**
     * Read from the "is_show_close_btn" argument in onCreate; initListener installs a back handler
     * only when this is true.
     */
    private boolean showCloseButton = false;

    /**
     * Holds the time in milliseconds when the fragment became visible, then is overwritten with
     * the visible duration when it becomes invisible.
     */
    private long onLineTimes = 0;

    public ServiceCenterFragment() {
    }

    /**
     * Returns true only when the on-screen visible rectangle is at least as wide and as tall as
     * the measured size; getGlobalVisibleRect returns false for a view clipped out entirely, so
     * that case also gives false.
     */
    private boolean isViewFullyVisible(View view) {
        Rect rec = new Rect();
        if (view.getGlobalVisibleRect(rec) && (rec.width() >= view.getMeasuredWidth())
                && (rec.height() >= view.getMeasuredHeight())) {// 完全可见
            return true;
        }
        return false;
    }

    @Override
    public View getContentView() {
        // Landscape and portrait use separate layouts, and both must contain the widget names that
        // initView looks up.
        if (GlobalConfig.screenType == ScreenType.SCREEN_LAND) {
            return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_service_center_land");
        } else {
            return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_service_center");
        }
    }

    @Override
    public void initFragment() {
        initView();
        initListener();
    }

    /**
     * Gives each FAQ list entry its own FaqListFragment, which receives the whole bean plus its
     * index, then hands the pages and titles to the adapter. Relies on the views found by
     * initView. With no bean it only shows a toast and leaves the pager without an adapter; an
     * empty FAQ list gives an adapter with no pages.
     */
    private void initData() {
        ServiceCenterBean serCenterBean = (ServiceCenterBean) getArguments().getSerializable("key_data");
        if (serCenterBean == null) {
            ToastUtils.show("(MixSDK)没有客服数据...");
            return;
        }
        // Stored globally because the online-service click handler later passes this value on as
        // the page URL.
        GlobalConfig.serviceTypeDesc = serCenterBean.getServiceTypeDesc();
        setTitleText("客服中心");
        List<Fragment> viewpageItems = new ArrayList<>();
        tabTitles = new ArrayList<>();
        tabWidths = new ArrayList<>();
        for (int i = 0; i < serCenterBean.getFaqInfoList().size(); i++) {
            // FAQ
            FaqListFragment faqListFragment = new FaqListFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("problem_list", serCenterBean);
            bundle.putInt("problem_position", i);
            faqListFragment.setArguments(bundle);

            viewpageItems.add(faqListFragment);

            tabTitles.add(serCenterBean.getFaqInfoList().get(i).getTypeName());
        }

        FaqPagerAdapter viewPagerAdapter = new FaqPagerAdapter(getChildFragmentManager());
        viewPagerAdapter.setData(viewpageItems, tabTitles);
        mViewPager.setAdapter(viewPagerAdapter);

        tabLayout.setSelectedTextColor(ReflectResource.getInstance(getContext()).getColor("mixsdk_color_blue_4894ff"));
        tabLayout.setDefaultTextColor(ReflectResource.getInstance(getContext()).getColor("mixsdk_color_gray_969eb7"));
        tabLayout.setDefaultTextSize(14f);
        tabLayout.setSelectedTextSize(18f);
        tabLayout.setTabIndicatorHeight(ScreenUtils2.dip2px(getContext(), 14f));
        tabLayout.setTabIndicatorWidth(ScreenUtils2.dip2px(getContext(), 30f));
        tabLayout.setTabIndicatorDrawable(ReflectResource.getInstance(getContext()).getDrawable("mixsdk_ic_tab_indicator"));

        tabLayout.setViewPager(mViewPager);
    }

    private void initView() {
        // Widgets are found by resource name at runtime, and each cast assumes the layout gives
        // that name to a view of this type.
        feedbackButton = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_feedback");
        onlineServiceButton = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_online_service");
        tabLayout = (YLTabLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_tablayout");
        mViewPager = (ViewPager) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_viewpager");
        tabScrollView = (HorizontalScrollView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_scrollview");
    }

    private void initListener() {
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackFragment feedbackFragment = new FeedbackFragment();
                ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(feedbackFragment);
            }
        });

        onlineServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnlineServiceFragment onlineServiceFragment = new OnlineServiceFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title", "在线客服");
                bundle.putString("url", GlobalConfig.serviceTypeDesc);
                bundle.putBoolean("is_show_close_btn", true);
                onlineServiceFragment.setArguments(bundle);
                ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(onlineServiceFragment);
            }
        });

        // The back handler is replaced only when the fragment was opened with a close button; it
        // then returns to the previous child fragment.
        if (showCloseButton) {
            setBackOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                }
            });
        }


        // Sorts each gesture on the strip into a tap or a drag. Any touch clears isAutoScroll, so
        // the scroll listener counts the scrolls that follow as hand drags.
        tabScrollView.setOnTouchListener(new View.OnTouchListener() {
            private float lastX = 0;
            private long downTime = 0;
            private float totalMove = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isAutoScroll = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: //按下
                        isMove = false;
                        totalMove = 0;
                        lastX = event.getX();
                        downTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE: //移动
                        // Distance is summed as absolute steps, so a back-and-forth wiggle counts
                        // in full: steps of 8, -7 and 9 px give 24 px.
                        totalMove += Math.abs(event.getX()- lastX);
                        lastX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP: //抬起
                        long curTime = System.currentTimeMillis();
                        long clickTime = curTime-downTime;
                        // A drag needs both more than 100 ms and more than 20 px in total: a 24 px
                        // swipe over 150 ms is a drag, while the same swipe in 80 ms is not.
                        if(clickTime > 100 && totalMove>20){ //设置一个最小滑动距离来屏蔽抖动
                            isMove = true;
                        }else{
                            isMove = false;
                        }
                        break;
                    default:
                        break;
                }

                // Returning true consumes the event, so below API 23 the strip never scrolls by
                // hand, and no scroll listener is registered there to track such scrolls. From API
                // 23 on, the event passes through to the scroll view.
                return Build.VERSION.SDK_INT < 23;
            }
        });

        //横向滚动监听
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only scrolls made while isAutoScroll is false, that is by the user, are added up;
            // the smoothScrollBy calls in onPageSelected run with it set and are skipped.
            tabScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollX == oldScrollX || isAutoScroll) {
                        return;
                    }
                    if (oldScrollX > scrollX) { //向前滑动
                        int value = oldScrollX - scrollX;
                        scrollForward += value;
                        // The opposite total shrinks only when it is larger than the new step.
                        // With scrollBackward at 50, a 30 px move toward the start makes
                        // scrollForward 30 and scrollBackward 20, but a 60 px move leaves
                        // scrollBackward at 50.
                        if (scrollBackward > value) {
                            scrollBackward -= value;
                        }
                    } else {  //向后滑动
                        int value = scrollX - oldScrollX;
                        scrollBackward += value;
                        if (scrollForward > value) {
                            scrollForward -= value;
                        }
                    }
                }
            });
        }

        //切换页面时滚动tab栏
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Set before any scroll, so the scroll listener ignores the strip's own movement.
                isAutoScroll = true;
                TabView childView = (TabView) tabLayout.getChildAt(position);
                /*
                 * 有些情况直接return
                 * 1、如果当前在第1个，移到第2个的时候后面的tab全部可见，不需要滚动位置
                 * 2、如果最后一个在最后，上一个全部可见，不需要滚动位置
                 */
                if ((position == 1 && selectedTab == 0 && isViewFullyVisible(childView) && !isMove)
                        || (position == (tabTitles.size() - 2) && (tabTitles.size() - 1) == selectedTab && isViewFullyVisible(childView) && !isMove)
                        || selectedTab == position) {
                    // Every early return, including reselecting the current tab, still records the
                    // position as the new selectedTab.
                    selectedTab = position;
                    return;
                }

                // Each step is the tab's width plus 26dp: a 120 px tab at 3x density, where 26dp
                // is 78 px, gives a 198 px step.
                int offsetValue = ScreenUtils2.dip2px(getContext(), 26f);
                int textViewWidth = childView.getWidth()+offsetValue;

                //向前切换
                if (selectedTab > position) {
                    //取出缓存的上一个tab宽度
                    if (tabWidths.size() > 0) {
                        // Pops the width pushed by the matching forward move, so the strip goes
                        // back by what that move scrolled rather than by this tab's width.
                        textViewWidth = tabWidths.get(tabWidths.size() - 1);
                        tabWidths.remove(tabWidths.size() - 1);

                        //重新修改滑动距离（有向后，又向前滑动的情况）
                        if ((isMove && scrollBackward != 0) || scrollForward != 0) {
                            isMove = false;
                            if (scrollBackward > scrollForward) { //先向后，在向前的情况
                                scrollBackward -= scrollForward;
                                scrollForward = 0;

                                if (!isViewFullyVisible(childView)) { //向前移动了，则判断当前tab是否可见
                                    tabScrollView.smoothScrollBy(-(scrollBackward+textViewWidth), 0);
                                    scrollBackward = 0;
                                    selectedTab = position;
                                    return;
                                }
                            } else {
                                scrollForward -= scrollBackward;
                                scrollBackward = 0;

                                if (!isViewFullyVisible(childView)) { //向前移动了，则判断当前tab是否可见
                                    tabScrollView.smoothScrollBy(scrollForward-textViewWidth, 0);
                                    scrollForward = 0;
                                    selectedTab = position;
                                    return;
                                }
                            }
                        }
                    }

                    // Scrolls one width toward the start; with an empty stack this is the current
                    // tab's own width plus 26dp.
                    tabScrollView.smoothScrollBy(-textViewWidth, 0);
                    selectedTab = position;
                    return;
                }

                //向后（走到尽头或者点击直接到最后位置）
                if (tabLayout.getChildCount() - 1 != position || !isViewFullyVisible(childView) || isMove) {
                    tabWidths.add(textViewWidth);
                }

                //重新修改滑动距离（有向后，又向前滑动的情况）
                if ((isMove && scrollBackward != 0) || scrollForward != 0) {
                    isMove = false;
                    if (scrollBackward > scrollForward) { //先向后，在向前的情况
                        scrollBackward -= scrollForward;
                        scrollForward = 0;

                        if (!isViewFullyVisible(childView)) { //向后移动了，则判断当前tab是否可见
                            tabScrollView.smoothScrollBy(-(scrollBackward - textViewWidth), 0);
                            scrollBackward = 0;
                            selectedTab = position;
                            return;
                        }
                    } else {
                        scrollForward -= scrollBackward;
                        scrollBackward = 0;

                        if (!isViewFullyVisible(childView)) { //向后移动了，则判断当前tab是否可见
                            tabScrollView.smoothScrollBy((scrollForward + textViewWidth), 0);
                            scrollForward = 0;
                            selectedTab = position;
                            return;
                        }
                    }
                }

                tabScrollView.smoothScrollBy(textViewWidth, 0);
                selectedTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    // 记录开始显示的时间
    @Override
    public void onFragmentVisible() {
        // Start time in milliseconds; onFragmentInvisible turns it into a duration.
        onLineTimes = System.currentTimeMillis();
    }

    @Override
    public void onFragmentInvisible() {
        // Reported only when reportOnlineTime is set. Durations of 500000000 ms or more are
        // dropped. Those above minOnlineTime are sent as event "6" in whole seconds, so 65400 ms
        // is reported as "65".
        if (reportOnlineTime) {
            onLineTimes = System.currentTimeMillis() - onLineTimes;
            if (onLineTimes < 500000000) {
                // 在线时长埋点上传
                if (onLineTimes > minOnlineTime && getContext() != null) {
                    ReportManager.getInstance().report(getContext(), "6", String.valueOf(onLineTimes/1000));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing arguments Bundle throws here and is caught, which leaves showCloseButton
            // false.
            showCloseButton = getArguments().getBoolean("is_show_close_btn");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Data is built only after the view exists and only if the fragment is not hidden; a
        // fragment that is hidden at this point gets no pages from this path.
        super.onViewCreated(view, savedInstanceState);
        // 兼容方案 判断当前Fragment是否为可见
        if (!isHidden()) {
            // 初始化界面数据
            initData();
        }
    }
}
