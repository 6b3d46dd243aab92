/*
 * Runs the floating-ball menu screen: a left column of tabs built from the item list in the
 * launching intent, and a content area holding one main page per usable item with a stack of child
 * pages above the current one. Three parallel lists keep a tab, its page and its module type at
 * the same index; mCurrent is the shown index. goChildFragmentForword pushes child pages,
 * goChildFragmentBack pops them, and switching tab clears the whole stack. Visibility hints are
 * updated next to each transaction so only the top page is marked visible.
 */
package com.norlatro.layout.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.base.BaseFragment2;
import com.norlatro.layout.bean.FloatItemInfo;
import com.norlatro.layout.floatview.LogoFloatView;
import com.norlatro.layout.fragment.CommonWebFragment;
import com.norlatro.layout.fragment.PersonalCenterHostFragment;
import com.norlatro.layout.launcher.ActivityStack;
import com.norlatro.layout.servicecenter.ServiceCenterRouterFragment;

import java.util.ArrayList;

/*
 *  悬浮球菜单：左侧菜单（"menu_item_lists"），每项一个主页面（按 moduleType），主页面之上是子页面栈；
 *  只有当前显示的页面 setUserVisibleHint(true)
 */
public class Float$TransPluginActivity extends FragmentActivity {
    /**
     * indexOf on this list maps a tab's module type back to the shared index.
     */
    private final ArrayList<String> mModuleTypes = new ArrayList<String>();
    private final ArrayList<Fragment> mMainPages = new ArrayList<Fragment>();
    private final ArrayList<View> mTabs = new ArrayList<View>();
    /**
     * Child page stack, bottom first; empty means the current main page is on top.
     */
    private final ArrayList<BaseFragment2> mChildPages = new ArrayList<BaseFragment2>();
    private int mContentId;
    /**
     * Stays -1 until the first showMainPage, which runs only if at least one page was created.
     */
    private int mCurrent = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);// 页面按菜单重建，不恢复旧的 Fragment
        ActivityStack.getInstance().putActivity(Float$TransPluginActivity.class.getName(), this);
        ReflectResource res = ReflectResource.getInstance(this);
        View contentView = res.getLayoutView("mixsdk_activity_float");
        setContentView(contentView);
        mContentId = res.getWidgetView(contentView, "mixsdk_fl_content").getId();
        res.getWidgetView(contentView, "mixsdk_tv_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout menu = (LinearLayout) res.getWidgetView(contentView, "mixsdk_llay_menu");
        // The extra has to be present, or the loop below throws on a null list.
        ArrayList<FloatItemInfo> items = (ArrayList<FloatItemInfo>) getIntent().getSerializableExtra(LogoFloatView.MENU_ITEM_LISTS);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (final FloatItemInfo item : items) {
            // Items with a URL become web pages; the others map by module type, and only types "4"
            // and "6" give a page.
            Fragment page = TextUtils.isEmpty(item.getUrl()) ? createMainPage(item.getModuleType()) : createWebPage(item);
            if (page == null) {
                // Skipped items get no tab and no list entry, so the three lists stay aligned.
                continue;
            }
            // Every page starts hidden and not visible until showMainPage picks one.
            page.setUserVisibleHint(false);
            transaction.add(mContentId, page).hide(page);
            mModuleTypes.add(item.getModuleType());
            mMainPages.add(page);
            TextView tab = new TextView(this);
            tab.setText(item.getName());
            tab.setTextColor(Color.WHITE);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 30, 0, 30);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up by module type, so with duplicate types indexOf finds the first and
                    // a later duplicate's tab opens the first page.
                    selectMainItemPage(item.getModuleType());
                }
            });
            menu.addView(tab);
            mTabs.add(tab);
        }
        // commitNow attaches all pages before showMainPage commits its own transaction against
        // them.
        transaction.commitNow();
        // With no usable items nothing is shown and mCurrent stays -1.
        if (!mMainPages.isEmpty()) {
            showMainPage(0);
        }
    }

    // 菜单类型 -> 主页面："4" 个人中心，"6" 客服（ServiceCenterRouterFragment）；
    // 消息中心（"5"）是个人中心的子页面（返回键回到上一页），不作主页面
    private Fragment createMainPage(String moduleType) {
        if ("4".equals(moduleType)) {
            return new PersonalCenterHostFragment();
        }
        if ("6".equals(moduleType)) {
            return new ServiceCenterRouterFragment();
        }
        return null;
    }

    // 带地址的菜单项为网页（标题为菜单名，from_where 为菜单类型：页面隐藏时上报停留时长）
    private Fragment createWebPage(FloatItemInfo item) {
        Bundle bundle = new Bundle();
        bundle.putString("title", item.getName());
        bundle.putString("url", item.getUrl());
        // The module type has to be a decimal number here; anything else throws
        // NumberFormatException.
        bundle.putInt("from_where", Integer.parseInt(item.getModuleType()));
        Fragment page = new CommonWebFragment();
        page.setArguments(bundle);
        return page;
    }

    // 切到该菜单的主页面（关闭子页面），菜单里没有该类型时返回 false
    public boolean selectMainItemPage(String moduleType) {
        int index = mModuleTypes.indexOf(moduleType);
        if (index < 0) {
            return false;
        }
        showMainPage(index);
        return true;
    }

    private void showMainPage(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (BaseFragment2 child : mChildPages) {
            transaction.remove(child);
        }
        mChildPages.clear();
        for (int i = 0; i < mMainPages.size(); i++) {
            if (i == index) {
                transaction.show(mMainPages.get(i));
            } else {
                transaction.hide(mMainPages.get(i));
            }
            mTabs.get(i).setBackgroundColor(i == index ? 0xFF4894FF : Color.TRANSPARENT);
        }
        transaction.commit();
        mCurrent = index;
        // Only hints that differ are changed, e.g. going from page 0 to page 2 sets 0 to false and
        // 2 to true and leaves page 1 alone.
        for (int i = 0; i < mMainPages.size(); i++) {
            if (mMainPages.get(i).getUserVisibleHint() != (i == index)) {
                mMainPages.get(i).setUserVisibleHint(i == index);
            }
        }
    }

    private Fragment topPage() {
        // Needs a shown main page: with mCurrent at -1 and no children, get(-1) throws.
        return mChildPages.isEmpty() ? mMainPages.get(mCurrent) : mChildPages.get(mChildPages.size() - 1);
    }

    // 打开子页面，盖住当前页面
    public void goChildFragmentForword(BaseFragment2 fragment) {
        // The old top is hidden, not removed, so going back can show it again.
        getSupportFragmentManager().beginTransaction().hide(topPage()).add(mContentId, fragment).commit();
        mChildPages.add(fragment);
        // Only the first child turns the main page's hint off, because deeper children cover pages
        // that are already hidden.
        if (mChildPages.size() == 1) {
            mMainPages.get(mCurrent).setUserVisibleHint(false);
        }
    }

    // 关闭最上层的子页面，回到下一层（或主页面）
    public void goChildFragmentBack() {
        // The stack must not be empty, or remove(-1) throws.
        BaseFragment2 page = mChildPages.remove(mChildPages.size() - 1);
        page.clearInput();
        // topPage is read after the pop, so it gives the page beneath the one removed.
        getSupportFragmentManager().beginTransaction().remove(page).show(topPage()).commit();
        if (mChildPages.isEmpty()) {
            mMainPages.get(mCurrent).setUserVisibleHint(true);
        }
    }

    // 页面自己发起的请求由 super 交回该页面；以本 Activity 发起的交给当前页面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The support FragmentActivity puts a fragment's index in the upper 16 bits of the
        // requests it starts, so code 3 is forwarded while 0x10003 is left to super.
        if (requestCode >> 16 == 0 && mCurrent >= 0) {
            topPage().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(Float$TransPluginActivity.class.getName());
    }
}
