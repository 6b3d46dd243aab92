/*
 * Shows a list of notices as pages in a pager, one web-content page per notice, with an optional
 * menu and up to five round page indicators. onPrepare builds it in a fixed order: initView looks
 * up widgets by resource name, initListener attaches the page-change and click handlers, and
 * initData creates the menu items and pages and gives them to the pager adapter. Menu clicks move
 * the pager. Page changes update which page view is marked selected and which indicator is
 * highlighted. currentPosition and currentView track the selected page, and dismiss uses
 * currentView to deselect it; closing goes through DialogManager.
 */
package com.norlatro.layout.dialog.afterlogin;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.adapter.ViewListAdapter;
import com.norlatro.layout.base.BaseDialog;
import com.norlatro.layout.bean.NoticeInfo;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.launcher.DialogManager;
import com.norlatro.layout.widget.H5SimpleView;
import com.norlatro.layout.widget.NoticeMenuItemView;
import com.norlatro.layout.widget.VerticalViewPager;

import java.util.ArrayList;

public class NoticeListDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Index of the page last marked selected; onPageSelected uses it to deselect the old page
     * before selecting the new one.
     */
    private int currentPosition = 0;

    private LinearLayout backgroundLayout;
    private ImageView closeButton;

    private ImageView roundIndicator0;
    private ImageView roundIndicator1;
    private ImageView roundIndicator2;
    private ImageView roundIndicator3;
    private ImageView roundIndicator4;

    private ArrayList<ImageView> roundIndicators;
    private ArrayList<View> mViews;
    private ViewListAdapter pagerAdapter;
    private ViewPager mViewPager;
    private LinearLayout mBodyMenuItem;

    private H5SimpleView currentView;
    private ArrayList<NoticeInfo> notices;
    private ArrayList<NoticeMenuItemView> menuItemViews;

    public NoticeListDialog(Context context, ArrayList<NoticeInfo> notices) {
        super(context);
        // The later setCanceledOnTouchOutside(false) overrides this call; with
        // setCancelable(false) as well, neither the back key nor an outside touch cancels the
        // dialog, so the close controls are the way out.
        setCanceledOnTouchOutside(true);
        this.notices = notices;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Restyles every menu item from its notice's selected flag, matching them by index; if the two
     * lists differ in length, nothing is restyled.
     */
    private void refreshMenuStyles() {
        if (menuItemViews.size() == notices.size()) {
            for (int i = 0; i < notices.size(); i++) {
                if (notices.get(i).isSelected()) {
                    menuItemViews.get(i).selectStyle();
                } else {
                    menuItemViews.get(i).unSelectStyle();
                }
            }
        }
    }

    /**
     * Expects initView to have run, since it reads the indicator fields and mBodyMenuItem and sets
     * the adapter on mViewPager. At least one notice is required, because the last step reads
     * mViews.get(0).
     */
    private void initData() {
        roundIndicators = new ArrayList<>();
        roundIndicators.add(roundIndicator0);
        roundIndicators.add(roundIndicator1);
        roundIndicators.add(roundIndicator2);
        roundIndicators.add(roundIndicator3);
        roundIndicators.add(roundIndicator4);

        mViews = new ArrayList<View>();
        menuItemViews = new ArrayList<NoticeMenuItemView>();

        // With a menu container, each notice gets a menu item and a page; without one, the else
        // branch builds pages only.
        if (mBodyMenuItem != null && notices != null && notices.size() > 0) {
            for (int i = 0; i < notices.size(); i++) {
                // Stores the index in the notice so a click can pass it to setCurrentItem through
                // notice.getPosition().
                notices.get(i).setPosition(i);

                final int position = i;
                NoticeMenuItemView noticeMenuItemView = new NoticeMenuItemView(getContext(), notices.get(i));

                // Only the style is set here; no notice's selected flag is set until the first
                // click.
                if (i == 0) {
                    noticeMenuItemView.selectStyle();
                }

                noticeMenuItemView.setMainMenuItemClickListener(new NoticeMenuItemView.MainMenuItemClickListener() {
                    @Override
                    public void onItemClick(NoticeInfo notice) {
                        // Clears every flag first so that exactly one notice ends up selected,
                        // then refreshMenuStyles redraws all items from those flags. Swiping the
                        // pager does not change these flags.
                        for (NoticeInfo noticeInfo : notices) {
                            noticeInfo.setSelected(false);
                        }

                        notices.get(position).setSelected(true);
                        mViewPager.setCurrentItem(notice.getPosition());
                        refreshMenuStyles();
                    }
                });

                menuItemViews.add(noticeMenuItemView);
                mBodyMenuItem.addView(noticeMenuItemView);

                // The divider border is hidden on the last item, which is also the only item when
                // there is one notice; with three notices, only item 2 loses it.
                if (notices.size() == 1 && noticeMenuItemView.getBorder() != null) {
                    noticeMenuItemView.getBorder().setVisibility(View.GONE);
                } else if (notices.size() > 1 && i == notices.size() - 1 && noticeMenuItemView.getBorder() != null) {
                    noticeMenuItemView.getBorder().setVisibility(View.GONE);
                }

                // Pages are added in notice order, so page i and menu item i both belong to notice
                // i.
                H5SimpleView h5SimpleView = new H5SimpleView(getContext(), notices.get(i).getTitle(), notices.get(i).getDetailUrl(), String.valueOf(notices.get(i).getNoticeId()));
                mViews.add(h5SimpleView);

                if (i == 0) {
                    currentView = h5SimpleView;
                }
            }
        } else if (notices != null && notices.size() > 0) {
            for (int i = 0; i < notices.size(); i++) {
                H5SimpleView h5SimpleView = new H5SimpleView(getContext(), notices.get(i).getTitle(), notices.get(i).getDetailUrl(), String.valueOf(notices.get(i).getNoticeId()));
                mViews.add(h5SimpleView);

                if (i == 0) {
                    currentView = h5SimpleView;
                }
            }
        }

        pagerAdapter = new ViewListAdapter(mViews);
        mViewPager.setAdapter(pagerAdapter);
        // Shows one indicator per page, up to five: with three pages, indicators 0 to 2 are
        // visible and 3 and 4 are gone. A null indicator is skipped.
        for (int i = 0; i < roundIndicators.size(); i++) {
            if (i < mViews.size()) {
                if (roundIndicators.get(i) != null) {
                    roundIndicators.get(i).setVisibility(View.VISIBLE);
                }
            } else {
                if (roundIndicators.get(i) != null) {
                    roundIndicators.get(i).setVisibility(View.GONE);
                }
            }
        }
        ((H5SimpleView) mViews.get(0)).setPageSelected(true);
    }

    private void initListener() {
        backgroundLayout.setOnClickListener(this);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // An exception from any step here is printed and swallowed, and the steps after it
                // are skipped. The loop reads roundIndicators by page index, and that list holds
                // only five entries.
                try {
                    ((H5SimpleView) mViews.get(currentPosition)).setPageSelected(false);
                    ((H5SimpleView) mViews.get(position)).setPageSelected(true);
                    currentView = (H5SimpleView) mViews.get(position);
                    currentPosition = position;

                    for (int i = 0; i < mViews.size(); i++) {
                        if (i == position) {
                            if (roundIndicators.get(i) != null) {
                                // The selected page's indicator gets the round_2 drawable and all
                                // others get round_1.
                                roundIndicators.get(i).setImageDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_background_round_2"));
                            }
                        } else {
                            if (roundIndicators.get(i) != null) {
                                roundIndicators.get(i).setImageDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_background_round_1"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
    }

    private void initView() {
        // Widgets are looked up by resource name. The menu body, close button and indicators are
        // null-checked later, while backgroundLayout and mViewPager are used without a check.
        mBodyMenuItem = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_noticelist_menuitem_body");
        backgroundLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_noticelist_layout_decor_view");
        closeButton = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_iv_notice_close");

        roundIndicator0 = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_notice_round_0");
        roundIndicator1 = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_notice_round_1");
        roundIndicator2 = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_notice_round_2");
        roundIndicator3 = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_notice_round_3");
        roundIndicator4 = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_notice_round_4");
        // Landscape uses a vertical pager under the same id; either way the field holds a
        // ViewPager, so the rest of the class does not depend on orientation.
        if(GlobalConfig.screenType == ScreenType.SCREEN_LAND){
            mViewPager = (VerticalViewPager) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_noticelist_view_pager");
        }else{
            mViewPager = (ViewPager) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_noticelist_view_pager");
        }

        // Keeps one page on each side of the current page alive.
        mViewPager.setOffscreenPageLimit(1);
        currentPosition = 0;

        setTitleText("公告");

        // The title bar's close action and closeButton both end in closeNoticeDialog.
        setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.getInstance().closeNoticeDialog();
            }
        });
    }

    @Override
    public void onPrepare() {
        // initListener and initData both use views that initView looks up, so initView must run
        // first.
        initView();
        initListener();
        initData();
    }

    @Override
    public void dismiss() {
        // Deselects the visible page after dismissing, so that page is not left marked as shown.
        super.dismiss();
        if(currentView != null){
            currentView.setPageSelected(false);
        }
    }

    @Override
    public View getContentView() {
        // Picks the landscape or portrait layout; both must contain the widget names used in
        // initView.
        if(GlobalConfig.screenType == ScreenType.SCREEN_LAND){
            return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_dialog_notice_list_merged_land");
        }
        return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_dialog_notice_list_merged");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == backgroundLayout.getId()) {
            // clicks on the background are consumed without any action
        } else if (id == closeButton.getId()) {
            DialogManager.getInstance().closeNoticeDialog();
        }
    }
}
