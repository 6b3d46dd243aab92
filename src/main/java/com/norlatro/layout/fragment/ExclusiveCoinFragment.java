/*
 * Shows the current game's icon and name, the player's exclusive-coin balance for it, and a grid
 * of further coin entries taken from the response's other-coin list. onCreateView inflates a
 * landscape or portrait layout and binds widgets by resource name. It then builds the result
 * callback and starts an ExclusiveCoinLoader with it. The callback fills the balance and grid on
 * success, or swaps them for a no-data hint or a network-error view. The loader field is shared by
 * initData and onDetach, so a pending request is cancelled when the fragment leaves its activity.
 */
package com.norlatro.layout.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.adapter.CoinListAdapter;
import com.norlatro.layout.base.BaseFragment2;
import com.norlatro.layout.bean.ExclusiveCoinInfo;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.response.ExclusiveCoinResponse;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.loader.ExclusiveCoinLoader;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.widget.GridViewWithHandF;

import java.util.ArrayList;

public class ExclusiveCoinFragment extends BaseFragment2 {

    CoinListAdapter adapter;
    ExclusiveCoinLoader loader;
    /**
     * Created in initListener and handed to the loader in initData, so initListener must run first
     * or load receives null.
     */
    ActionCallBack callback;

    /**
     * 游戏Logo
     */
    ImageView gameIconView;
    /**
     * 游戏名
     */
    TextView mTvGameName;
    /**
     * 专属币名称
     */
    TextView coinNameView;
    /**
     * 游戏专属币
     */
    TextView coinNumView;
    /**
     * 其他专属币
     */
    TextView otherTipView;
    /**
     * GridView
     */
    GridViewWithHandF coinGrid;

    /**
     * 其他底部标签
     */
    private View footerView;

    public ExclusiveCoinFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both layouts must hold the same widget names, because initView looks every widget up by
        // name whichever layout was chosen.
        if (GlobalConfig.screenType == ScreenType.SCREEN_LAND) {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView(
                    "mixsdk_fragment_exclusive_coin_land");
        } else {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView(
                    "mixsdk_fragment_exclusive_coin");
        }

        initBaseView();

        initView();

        // Must stay before initData, which passes callback to the loader.
        initListener();

        initData();

        return mContentView;
    }

    private void initView() {
        gameIconView = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(
                mContentView, "mixsdk_iv_game_icon");
        mTvGameName = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_tv_game_name");
        coinNameView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(
                mContentView, "mixsdk_tv_game_coin_name");
        coinNumView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(
                mContentView, "mixsdk_tv_game_coin_num");
        otherTipView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(
                mContentView, "mixsdk_tv_excoin_other");
        coinGrid = (GridViewWithHandF) ReflectResource.getInstance(getContext()).getWidgetView(
                mContentView, "mixsdk_gridview");
        // Inflated on its own and attached to the grid only when the other-coin list has entries.
        footerView = ReflectResource.getInstance(getContext()).getLayoutView(
                "mixsdk_view_bottom_nomore");

        // The cast assumes the fragment is hosted by Float$TransPluginActivity; back pops this
        // child fragment there.
        setBackOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });
        setTitleText("专属币");
    }

    private void initData() {
        // getAppIcon returns null on any lookup failure, which leaves the image view empty.
        gameIconView.setImageDrawable(getAppIcon(getContext(), getContext().getPackageName()));
        // Prefers the game name from the user info and falls back to the installed app's label, or
        // an empty string if the package is not found.
        mTvGameName.setText((UserManager.getUserInfo().getGameName() != null) ? UserManager
                .getUserInfo().getGameName() : getAppName(getContext(), getContext().getPackageName()));
        coinNameView.setText("专属币");

        // Cancels any earlier request so only the newest loader reports into callback.
        if (loader != null) {
            loader.cancel();
        }
        showLoading();
        loader = new ExclusiveCoinLoader(getContext());
        loader.load(callback);
    }

    private void initListener() {

        callback = new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                // Every result first restores the grid and tip, so an earlier no-data or error
                // state does not linger.
                hideEmptyLayout();
                coinGrid.setVisibility(View.VISIBLE);
                otherTipView.setVisibility(View.VISIBLE);
                // 1 is success; every other code is shown as a network error.
                if (code == 1) {
                    // Removed before it may be added again below, so repeated results never stack
                    // two footers.
                    coinGrid.removeFooterView(footerView);
                    ExclusiveCoinResponse coinResponse = (ExclusiveCoinResponse) data;
                    ArrayList<ExclusiveCoinInfo> dataList = coinResponse.getOtherCoinNumList();
                    // The balance is padded with one space on each side; a balance of 25 shows as
                    // " 25 ".
                    coinNumView.setText(" " + coinResponse.getSelfCoinNum() + " ");

                    // A null or empty list hides the grid and tip and shows the no-data hint
                    // instead.
                    if (dataList != null && dataList.size() > 0) {
                        coinGrid.addFooterView(footerView);
                        // A fresh adapter replaces the previous contents rather than appending to
                        // them.
                        adapter = new CoinListAdapter(getContext(), dataList);
                        coinGrid.setAdapter(adapter);
                    } else {
                        coinGrid.setVisibility(View.GONE);
                        otherTipView.setVisibility(View.GONE);
                        showNoData("专属币仅用于该游戏内充值哦",
                                ReflectResource.getInstance(getContext())
                                        .getDrawable("mixsdk_bg_exclusive_nodate"));
                    }

                } else {
                    coinGrid.setVisibility(View.GONE);
                    otherTipView.setVisibility(View.GONE);
                    showNetError();
                }
            }
        };
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Stops a pending load so its callback does not touch views after detach.
        if (loader != null) {
            loader.cancel();
        }
    }



    /**
     * Returns null for a null package name or for any exception during the lookup or icon load.
     */
    public static Drawable getAppIcon(Context context, String pacName) {
        if (pacName == null) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pacName, 0);
            return applicationInfo.loadIcon(packageManager);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Returns an empty string when the package is not installed; only NameNotFoundException is
     * caught.
     */
    public String getAppName(Context context, String pacName) {
        String retName = "";
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(pacName, 0);
            retName = applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return retName;
    }
}
