/*
 * Lists the player's valid vouchers in a pull-to-refresh list with paged loading and lets the
 * player redeem an activation code. Refresh and load-more both start a VoucherListLoader for the
 * login server with currentPage and pageSize. Both share one callback that merges results into
 * voucherList, advances currentPage, and decides from the response total whether more pages exist.
 * The same callback switches the body between data, no-data and error views. The refresh layout's
 * state tells the callback whether a refresh (2) or a load-more produced the result. The header's
 * right text opens UnusedVoucherFragment and its right icon opens VoucherIntroFragment.
 */
package com.norlatro.layout.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.adapter.VoucherAdapter2;
import com.norlatro.layout.base.BaseFragment2;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.VoucherInfo;
import com.norlatro.layout.bean.response.VoucherListResponse;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.loader.VoucherBindLoader;
import com.norlatro.layout.loader.VoucherListLoader;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.util.event.ReportHelper;
import com.norlatro.layout.widget.refresh.OnRefreshListener;
import com.norlatro.layout.widget.refresh.PullToRefreshLayout;
import com.norlatro.layout.widget.refresh.PullableListView;
import com.norlatro.layout.widget.refresh.PullableRelativeLayout;

import java.util.ArrayList;

public class VoucherFragment extends BaseFragment2 implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnRefreshListener {

    /**
     * Shared by refresh and load-more; a new request always cancels the previous one first.
     */
    private VoucherListLoader loader;
    private VoucherBindLoader bindLoader;
    private VoucherAdapter2 adapter;
    /**
     * Pages accumulate here, and the adapter is handed this same list on each update.
     */
    private ArrayList<VoucherInfo> voucherList;


    /**
     * 当前页码
     */
    private int currentPage = 1;
    /**
     * 每页条数
     */
    private int pageSize;
    /**
     * 刷新控件
     */
    private PullToRefreshLayout refreshLayout;
    /**
     * 数据布局
     */
    private PullableRelativeLayout dataLayout;
    /**
     * ListView
     */
    private PullableListView listView;
    /**
     * 是否有下一页数据
     */
    private boolean hasMore = true;
    /**
     * 底部无更多提示
     */
    private View footerView;
    /**
     * 激活码EditText
     */
    private EditText codeInput;
    /**
     * 获取按钮
     */
    private Button codeButton;
    /**
     * 介绍点击区域
     */
    private LinearLayout introLayout;
    /**
     * The one callback for every list request.
     */
    private ActionCallBack callback;

    public VoucherFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (GlobalConfig.screenType == ScreenType.SCREEN_LAND) {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView(
                    "mixsdk_fragment_my_voucher_land");
        } else {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView(
                    "mixsdk_fragment_my_voucher");
        }

        adapter = new VoucherAdapter2(new ArrayList<VoucherInfo>(), getContext());

        initBaseView();

        initView();

        initData();

        initListener();

        return mContentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling matters: initData only auto-refreshes when loader is null, so a re-created view
        // loads its list again.
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
    }

    @Override
    public void clearInput() {
        super.clearInput();
        // Empties the activation-code box when the base class clears input.
        if (codeInput != null) {
            codeInput.setText("");
        }
    }

    private void initData() {
        // Resets paging to page 1 with 20 items per page and an empty list bound to a fresh
        // adapter.
        currentPage = 1;
        pageSize = 20;
        hasMore = true;
        adapter = new VoucherAdapter2(new ArrayList<VoucherInfo>(), getContext());
        voucherList = new ArrayList<VoucherInfo>();
        listView.setAdapter(adapter);

        // Skips the automatic first load when a loader already exists.
        if (loader == null) {
            if (refreshLayout != null) {
                refreshLayout.autoRefresh();
            }
        }
    }

    private void initListener() {
        refreshLayout.setOnRefreshListener(this);

        callback = new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                // State 2 is a refresh: old entries and the footer are dropped so the first page
                // replaces the list, on failure as well.
                if (refreshLayout.getState() == 2) {// 刷新状态
                    voucherList.clear();
                    adapter.notifyDataSetChanged();
                    listView.removeFooterView(footerView);
                }
                if (code == 1) {
                    // Advances even when the page came back empty.
                    currentPage++;
                    VoucherListResponse response = ((VoucherListResponse) data);
                    ArrayList<VoucherInfo> dataList = response.getVouDataList();
                    if (dataList != null && dataList.size() > 0) {
                        // With total 45 and 20 per page, the third page brings 5 to the 40 held;
                        // 45 >= 45 stops paging and adds the footer.
                        if (voucherList.size() + dataList.size() >= response.getTotal()) {
                            hasMore = false;
                            listView.setCanLoadMore(false);
                            listView.addFooterView(footerView);
                        }
                        voucherList.addAll(dataList);
                        adapter.setData(voucherList);
                    } else {
                        // An empty page also ends paging once everything is held; the footer
                        // appears only if total is at least 1, so an empty account shows just the
                        // no-data view.
                        if (voucherList.size() >= response.getTotal()) {
                            hasMore = false;
                            listView.setCanLoadMore(false);
                            if (response.getTotal() >= 1) {
                                listView.addFooterView(footerView);
                            }
                        }
                    }
                    // Ends whichever gesture started the load; 0 reports success.
                    if (refreshLayout.getState() == 2) {
                        refreshLayout.refreshFinish(0);
                    } else {
                        refreshLayout.loadmoreFinish(0);
                    }
                    if (voucherList == null || voucherList.size() == 0) {
                        // 显示暂无数据界面
                        dataLayout.showNoDataView(false);
                    } else {
                        // 显示数据界面
                        dataLayout.showDataView();
                    }
                } else {
                    // A failed refresh shows the error view, with data cast to a message String; a
                    // failed load-more only ends the gesture and keeps the items shown.
                    if (refreshLayout.getState() == 2) {
                        refreshLayout.refreshFinish(1,
                                (String) data);
                        dataLayout.showErrDataView(true);
                    } else {
                        refreshLayout.loadmoreFinish(1);
                    }
                }
            }
        };

        codeButton.setOnClickListener(this);
        introLayout.setOnClickListener(this);
        mIvRight.setOnClickListener(this);
    }

    private void initView() {
        codeInput = (EditText) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_et_voucher_code");
        codeButton = (Button) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_btn_act_code_get");

        introLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_llay_introduction");

        dataLayout = (PullableRelativeLayout) ReflectResource.getInstance(getContext())
                .getWidgetView(mContentView, "mixsdk_rlay_list_body");

        listView = (PullableListView) ReflectResource.getInstance(getContext()).getWidgetView(
                mContentView, "mixsdk_lv_listview");
        // Paging starts enabled and is switched off in the callback once the total is reached.
        listView.setCanLoadMore(true);

        refreshLayout = (PullToRefreshLayout) ReflectResource.getInstance(getContext())
                .getWidgetView(mContentView, "mixsdk_rlay_refresh_view_body");
        listView.setOnItemClickListener(this);

        // Image and text for the empty and failed states of the list body.
        dataLayout.setNoDataViewData("mixsdk_bg_voucher_nodata", "当前没有有效代金券哦");
        dataLayout.setErrorViewData("mixsdk_bg_voucher_nodata", "获取有效代金券失败");

        footerView = ReflectResource.getInstance(getContext()).getLayoutView(
                "mixsdk_view_bottom_nomore");

        setBackOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });
        setTitleText("我的代金券");
        // The right text opens UnusedVoucherFragment as a child screen.
        setRightTextAndListener("无效券", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UnusedVoucherFragment unusedFragment = new UnusedVoucherFragment();
                ((Float$TransPluginActivity) getActivity())
                        .goChildFragmentForword(unusedFragment);
            }
        });
        // The right icon's click is handled in onClick, which opens the introduction screen.
        mIvRight.setVisibility(View.VISIBLE);
        mIvRight.setImageDrawable(ReflectResource.getInstance(getContext()).getDrawable("mixsdk_ic_what"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Does nothing once hasMore is false, so the list stops requesting past the total.
        if (hasMore) {
            if (loader != null) {
                loader.cancel();
            }
            loader = new VoucherListLoader(getContext());
            loader.load(callback, UserManager.getCurrentUser().getServerId(),
                    currentPage, pageSize);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A refresh restarts at page 1 and shows the data view before loading.
        currentPage = 1;
        hasMore = true;
        listView.setCanLoadMore(true);
        dataLayout.showDataView();
        if (loader != null) {
            loader.cancel();
        }
        loader = new VoucherListLoader(getContext());
        loader.load(callback, UserManager.getCurrentUser().getServerId(),
                currentPage, pageSize);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (codeButton.getId() == id) {
            String code = codeInput.getText().toString();
            // An empty code shows a toast and sends no request.
            if (TextUtils.isEmpty(code)) {
                ToastUtils.show("(MixSDK)请输入激活码");
                return;
            }
            // Only the newest bind request is kept.
            if (bindLoader != null) {
                bindLoader.cancel();
            }
            bindLoader = new VoucherBindLoader(getContext());
            bindLoader.bind(new ActionCallBack() {
                @Override
                public void onActionResult(int code, Object data) {
                    if (code == 1) {
                        ToastUtils.show("(MixSDK)领取成功");
                        // After a successful bind the list reloads, but only if a list loader
                        // exists; the report is sent only in that case, and a failed bind shows
                        // nothing.
                        if (loader != null && refreshLayout != null) {
                            refreshLayout.autoRefresh();
                            ReportHelper.getInstance().report("success");
                        }
                    }
                }

            }, code);
        } else if (introLayout.getId()==id) {


        } else if (mIvRight.getId()==id) {
            // Opens VoucherIntroFragment as a child screen of the host activity.
            VoucherIntroFragment introFragment = new VoucherIntroFragment();
            ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(introFragment);
        }
    }
}
