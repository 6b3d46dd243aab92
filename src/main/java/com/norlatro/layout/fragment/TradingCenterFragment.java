/*
 * Lists the user's trading records for a chosen day range, with pull-to-refresh and paged loading.
 * initData sets a default range covering the last seven days, shows it in two text views and
 * starts an automatic refresh. Tapping either text view opens a shared date picker, whose callback
 * checks the chosen day and refreshes again. onRefresh and onLoadMore both rebuild the range in
 * seconds from the displayed text and send a TradingRecordRequest. The single actionCallBack
 * merges each result into rechargesList, advances currentPage and switches between the data, empty
 * and error views. Only one request is kept at a time, and each new one cancels the previous.
 */
package com.norlatro.layout.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pudding.log.Logger;
import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.adapter.TradingListAdapter;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseFragment2;
import com.norlatro.layout.bean.RechargesInfo;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.response.TradingCenterResponse;
import com.norlatro.layout.request.TradingRecordRequest;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.util.DataTimeSelectUtil;
import com.norlatro.layout.util.DateUtil;
import com.norlatro.layout.widget.refresh.OnRefreshListener;
import com.norlatro.layout.widget.refresh.PullToRefreshLayout;
import com.norlatro.layout.widget.refresh.PullableListView;
import com.norlatro.layout.widget.refresh.PullableRelativeLayout;

import java.util.ArrayList;

/**
 * 交易中心
 */

public class TradingCenterFragment extends BaseFragment2 implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener {

    /**
     * 选择时间布局
     */
    DataTimeSelectUtil dataTimeSelectUtil;

    /**
     * Current request; it is cancelled and replaced by each refresh or load-more, and cancelled
     * and cleared on detach.
     */
    TradingRecordRequest tradingRecordRequest;

    TradingListAdapter tradingListAdapter;

    /**
     * 数据
     */
    ArrayList<RechargesInfo> rechargesList;

    private PullableRelativeLayout pullableRelativeLayout;
    private PullableListView pullableListView;
    private PullToRefreshLayout pullToRefreshLayout;

    private TextView startTimeView, endTimeView;

    private long startLong, endLong;
    /**
     * currentPage is the next page to ask for; it starts at 1 and is advanced only after a
     * successful response.
     */
    private int currentPage = 1, pageSize = 20;
    /**
     * Cleared once the loaded rows reach the server's total; onLoadMore sends nothing while it is
     * false.
     */
    private boolean hasMore = true;
    /**
     * Tells the shared picker callback whether the chosen day replaces the start or the end of the
     * range.
     */
    private boolean selectingStartTime = true;
    /**
     * Shown under the list once no more pages remain, and removed again at the start of each
     * refresh response.
     */
    private View footerView;

    /**
     * Shared by refresh and load-more requests; it tells them apart by the refresh layout's state.
     */
    ActionCallBack actionCallBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = GlobalConfig.screenType == ScreenType.SCREEN_LAND ? ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_trading_center_land") : ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_trading_center");

        initBaseView();
        initView();
        initListener();
        initData();

        return mContentView;
    }

    /**
     * 初始化数据
     */
    private void initData() {

        currentPage = 1;
        hasMore = true;

        // 设置默认的开始时间，7天前
        long now = System.currentTimeMillis() / 1000l;
        // 7 * 86400 = 604800 seconds, so the range starts at the same time of day one week ago.
        startLong = now - (7 * 86400);
        endLong = now;

        // The bounds are kept in seconds, but the views show only the day, and it is this text
        // that later requests read back.
        String startTimeStr = DateUtil.formatDay(startLong);
        String endTimeStr = DateUtil.formatDay(endLong);

        startTimeView.setText(startTimeStr);
        endTimeView.setText(endTimeStr);

        // The adapter starts with its own empty list and is handed rechargesList once the first
        // page arrives.
        tradingListAdapter = new TradingListAdapter(new ArrayList<>(), getContext());
        rechargesList = new ArrayList<>();

        pullableListView.setAdapter(tradingListAdapter);

        // On first creation no request exists yet, so the list is filled by an automatic refresh;
        // initListener has already registered this fragment as the refresh listener.
        if (tradingRecordRequest == null) {

            if (pullToRefreshLayout != null) {
                pullToRefreshLayout.autoRefresh();
            }
        }

        dataTimeSelectUtil = new DataTimeSelectUtil(getContext());
        dataTimeSelectUtil.setSelectCallback(new DataTimeSelectUtil.SelectCallback() {
            @Override
            public void selectAddress(String address) {

            }

            @Override
            public void selectTime(String timeStr) {

                long timeNow = System.currentTimeMillis() / 1000l;//s
                // Both times are compared in seconds.
                long selectTime = DateUtil.parseDateMillis(timeStr) / 1000l;

                // A start later than now or later than the current end is refused with a toast and
                // leaves the range unchanged; a start equal to the end is allowed, giving a
                // one-day range.
                if (selectingStartTime) {

                    if (selectTime > timeNow) {
                        ToastUtils.show("(MIXSDK)选择时间不能大于当前时间！");
                        return;
                    }

                    if (selectTime > endLong) {
                        ToastUtils.show("(MIXSDK)开始时间不能大于结束时间！");
                        return;
                    }

                    startLong = selectTime;

                    Logger.i("tiemNow=" + timeNow + "&startLong=" + selectTime);

                    startTimeView.setText(timeStr);
                    // The refresh only runs once a first request has been made, so a pick before
                    // that only updates the view.
                    if (tradingRecordRequest != null && pullToRefreshLayout != null) {
                        pullToRefreshLayout.autoRefresh();
                    }

                } else {
                    if (selectTime > timeNow) {
                        ToastUtils.show("(MIXSDK)选择时间不能大于当前时间！");
                        return;
                    }

                    // The end is compared with startLong, which is the start of the chosen start
                    // day, so picking the same day as the start is accepted.
                    if (selectTime < startLong) {
                        ToastUtils.show("(MIXSDK)结束时间不能小于开始时间！");
                        return;
                    }

                    endLong = selectTime;

                    Logger.i("tiemNow=" + timeNow + "&endLong=" + selectTime);

                    endTimeView.setText(timeStr);
                    if (tradingRecordRequest != null && pullToRefreshLayout != null) {
                        pullToRefreshLayout.autoRefresh();
                    }
                }
            }
        });

    }


    /**
     * 初始化监听器
     */
    private void initListener() {

        pullToRefreshLayout.setOnRefreshListener(this);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);

        // 回调函数
        actionCallBack = new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {

                // 状态 2 表示正在刷新
                if (pullToRefreshLayout.getState() == 2) {
                    // A refresh response replaces the list: the old rows and the footer are
                    // removed before the new page is added, whether or not the request succeeded.
                    rechargesList.clear();
                    tradingListAdapter.notifyDataSetChanged();
                    pullableListView.removeFooterView(footerView);
                }

                if (code == 1) {

                    // Advanced before the rows are checked, so the next load-more asks for the
                    // following page even if this one came back empty.
                    currentPage++;

                    TradingCenterResponse tradingCenterResponse = (TradingCenterResponse) data;

                    // 设置内容
                    ArrayList<RechargesInfo> dataList = tradingCenterResponse.getList();

                    if (dataList != null && dataList.size() > 0) {

                        // Example with a total of 45 and 20 rows per page: after page one 20 < 45,
                        // after page two 40 < 45, and page three brings 5 rows, so 40 + 5 >= 45,
                        // loading stops and the footer is added.
                        if ((rechargesList.size() + dataList.size()) >= tradingCenterResponse.getTotal()) {

                            hasMore = false;
                            pullableListView.setCanLoadMore(false);
                            pullableListView.addFooterView(footerView);
                        }

                        rechargesList.addAll(dataList);
                        tradingListAdapter.setDataList(rechargesList);

                    } else {

                        // An empty page ends loading only if the rows already held reach the
                        // total; the footer is skipped when the total is 0, so an empty result
                        // shows only the no-data view.
                        if (rechargesList.size() >= tradingCenterResponse.getTotal()) {

                            hasMore = false;
                            pullableListView.setCanLoadMore(false);

                            if (tradingCenterResponse.getTotal() >= 1) {
                                pullableListView.addFooterView(footerView);
                            }

                        }
                    }

                    // 0 表示成功
                    if (pullToRefreshLayout.getState() == 2) {
                        // Ends whichever gesture started the request, judged by the same state
                        // check as above.
                        pullToRefreshLayout.refreshFinish(0);
                    } else {
                        pullToRefreshLayout.loadmoreFinish(0);
                    }

                    // The view is chosen from the accumulated list rather than this page, so an
                    // empty later page keeps earlier rows on screen.
                    if (rechargesList != null && rechargesList.size() != 0) {

                        pullableRelativeLayout.showDataView();

                    } else {

                        pullableRelativeLayout.showNoDataView(true);
                    }
                } else {

                    // 1 表示失败
                    if (pullToRefreshLayout.getState() == 2) {

                        //获取数据失败
                        pullToRefreshLayout.refreshFinish(1, ((String) data));

                        // On failure, data carries the message text. The error view replaces the
                        // list only when a refresh fails.
                        pullableRelativeLayout.showErrDataView(true);
                    } else {

                        // A failed load-more keeps the rows already shown and leaves currentPage
                        // unchanged, so the next attempt asks for the same page.
                        pullToRefreshLayout.loadmoreFinish(1);

                    }
                }
            }
        };

    }


    /**
     * 初始化控件
     */
    private void initView() {

        pullableRelativeLayout = (PullableRelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_rlay_list_body");
        pullableListView = (PullableListView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_lv_listview");
        // Loading more is allowed from the start; a success response switches it off once the
        // total is reached, and onRefresh switches it back on.
        pullableListView.setCanLoadMore(true);
        pullToRefreshLayout = (PullToRefreshLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_rlay_refresh_view_body");

        pullableListView.setOnItemClickListener(this);

        pullableRelativeLayout.setNoDataViewData("mixsdk_bg_trading_nodata", "当前没有交易记录哦");
        pullableRelativeLayout.setErrorViewData("mixsdk_bg_trading_nodata", "获取交易记录失败");

        startTimeView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_tv_start_time");
        endTimeView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_tv_end_time");

        // Inflated once and reused; each refresh response removes it before it may be added again.
        footerView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_view_bottom_nomore");


        //关闭界面
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });
        //设置标题
        setTitleText("交易记录");

    }


    @Override
    public void onDetach() {
        super.onDetach();

        // Releases the picker created in initData, then cancels any pending request and drops the
        // reference.
        dataTimeSelectUtil.destroy();

        if (tradingRecordRequest != null) {
            tradingRecordRequest.cancel();
            tradingRecordRequest = null;
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();

        DataTimeSelectUtil picker;
        long pickerTime = 0;

        // Both text views share one picker; the flag set here decides which bound the callback
        // updates, and the picker opens on that bound's current day.
        if (id == startTimeView.getId()) { //选择开始时间

            selectingStartTime = true;
            picker = dataTimeSelectUtil;
            pickerTime = startLong;

        } else if (id == endTimeView.getId()) { //选择结束时间

            selectingStartTime = false;
            picker = dataTimeSelectUtil;
            pickerTime = endLong;

        } else {

            // Clicks from any other view are ignored.
            return;
        }

        String pickerTimeStr = DateUtil.formatDay(pickerTime);

        picker.showTimePicker(pickerTimeStr);
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A refresh starts again from page one and re-enables loading more; the old rows are
        // cleared only when the response arrives.
        currentPage = 1;
        hasMore = true;
        pullableListView.setCanLoadMore(true);

        pullableRelativeLayout.showDataView();

        // Cancels any request still running, so only this one's response is awaited.
        if (tradingRecordRequest != null) {
            tradingRecordRequest.cancel();
        }

        String startTimeStr = startTimeView.getText().toString();
        String endTimeStr = endTimeView.getText().toString();

        // The range is re-read from the displayed day text, so any time of day is dropped.
        long startMillis = DateUtil.parseDateMillis(startTimeStr);
        long endMillis = DateUtil.parseDateMillis(endTimeStr);

        long startSeconds = startMillis / 1000l;
        // 86399 is one second short of a day, so the range covers the whole end day: an end day
        // parsed to 1,000,000 s gives 1,086,399 s.
        long endSeconds = endMillis / 1000l + 86399l;

        Logger.i("startStr=" + startTimeStr + "&endStr=" + endTimeStr);
        Logger.i("startLong=" + startSeconds + "&endLong=" + endSeconds);

        tradingRecordRequest = new TradingRecordRequest(getContext());
        // currentPage is 1 here; the callback advances it on success.
        tradingRecordRequest.requestRecords(actionCallBack, String.valueOf(startSeconds), String.valueOf(endSeconds), currentPage, pageSize);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        // Uses the same range as onRefresh and the page advanced by the last successful response;
        // once hasMore is false, no request is sent.
        if (hasMore) {

            if (tradingRecordRequest != null) {
                tradingRecordRequest.cancel();
            }

            String startTimeStr = startTimeView.getText().toString();
            String endTimeStr = endTimeView.getText().toString();

            long startMillis = DateUtil.parseDateMillis(startTimeStr);
            long endMillis = DateUtil.parseDateMillis(endTimeStr);

            long startSeconds = startMillis / 1000l;
            long endSeconds = endMillis / 1000l + 86399l;

            Logger.i("startStr=" + startTimeStr + "&endStr=" + endTimeStr);
            Logger.i("startLong=" + startSeconds + "&endLong=" + endSeconds);

            tradingRecordRequest = new TradingRecordRequest(getContext());
            tradingRecordRequest.requestRecords(actionCallBack, String.valueOf(startSeconds), String.valueOf(endSeconds), currentPage, pageSize);
        }
    }
}
