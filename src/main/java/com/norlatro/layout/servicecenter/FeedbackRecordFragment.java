/*
 * Shows the user's feedback records in a paged pull-to-refresh list, filtered by reply status and
 * sorted by time through two drop-down popups. Every load goes through loadRecords, which sends
 * currentPage, a page size of 20, statusIndex and sortIndex. Its callback either replaces the
 * rows, when the refresh layout is in state 2, or appends to them, and compares against the server
 * total to decide whether more pages remain. Filter changes and pull-down reset paging through the
 * private onRefresh, while pull-up appends only while hasMore is true.
 */
package com.norlatro.layout.servicecenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseFragment2;
import com.norlatro.layout.bean.PullBoxInfo;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.servicecenter.FeedbackRecordBean;
import com.norlatro.layout.bean.servicecenter.FeedbackRecordInfo;
import com.norlatro.layout.request.servicecenter.FeedbackRecordLoader;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.fragment2.OnlineServiceFragment;
import com.norlatro.layout.util.ScreenUtils2;
import com.norlatro.layout.widget.PullBoxLayout;
import com.norlatro.layout.widget.refresh.OnRefreshListener;
import com.norlatro.layout.widget.refresh.PullToRefreshLayout;
import com.norlatro.layout.widget.refresh.PullableListView;
import com.norlatro.layout.widget.refresh.PullableRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own OnRefreshListener, so pull-down and pull-up gestures land in the overrides
 * below; these share the paging fields with the filter callbacks.
 */
public class FeedbackRecordFragment extends BaseFragment2 implements OnRefreshListener {

    private LinearLayout statusLayout;
    private LinearLayout timeLayout;
    private TextView statusText;
    private TextView timeText;
    private PullableRelativeLayout dataLayout;
    private PullableListView listView;
    private PullToRefreshLayout refreshLayout;
    /**
     * Added as a footer once the server total is reached and removed on refresh; while attached,
     * list positions exist past records.size().
     */
    private View noMoreView;

    /**
     * Both popups are created lazily on the first tap of their header and then kept; the click
     * handlers make sure only one of them is open at a time.
     */
    private PullBoxLayout statusPopup;
    private PullBoxLayout timePopup;

    private FeedbackRecordLoader loader;
    /**
     * The adapter holds this same list instance, so it is cleared and appended in place and never
     * reassigned after initData; notifyDataSetChanged then redraws it.
     */
    private List<FeedbackRecordInfo> records;
    private FeedbackRecordAdapter recordAdapter;

    /**
     * hasMore gates onLoadMore; currentPage is the next 1-based page to request and advances by
     * one after each successful response.
     */
    private boolean hasMore = true;
    private int currentPage = 1;
    /**
     * Both indices are sent to the loader as they are, and a picked popup index is compared
     * against them so choosing the active option causes no reload.
     */
    private int statusIndex = 0;  // 记录状态筛选当前选中的 index
    private int sortIndex = 1;    // 记录时间筛选当前选中的 index

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Landscape and portrait inflate different layouts, and both must contain every widget
        // name looked up in initView.
        if (GlobalConfig.screenType == ScreenType.SCREEN_LAND) {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_feedback_record_land");
        } else {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_feedback_record");
        }
        // Order matters: initView must find the widgets before initData binds the adapter and
        // starts loading, and before initListener attaches handlers to them.
        initBaseView();
        initView();
        initData();
        initListener();
        return mContentView;
    }

    private void initView() {
        statusLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_recoil_state_layout");
        timeLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_feedback_time_layout");
        statusText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_recoil_state_text");
        timeText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_feedback_time_text");
        dataLayout = (PullableRelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_rlay_list_body");
        listView = (PullableListView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_problem_list");
        // Load-more starts enabled; it is switched off when the server total is reached and
        // switched back on by each refresh.
        listView.setCanLoadMore(true);
        refreshLayout = (PullToRefreshLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_rlay_refresh_view_body");

        dataLayout.setNoDataViewData("mixsdk_ic_empty_feedback_record", "当前没有反馈记录哦");
        dataLayout.setErrorViewData("mixsdk_ic_empty_feedback_record", "获取反馈记录失败！");

        // Inflated once and reused, so the same view instance is added as a footer and later
        // removed by a refresh.
        noMoreView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_view_bottom_nomore");
    }

    private void initData() {
        currentPage = 1;
        hasMore = true;
        setTitleText("反馈记录");
        records = new ArrayList<>();
        recordAdapter = new FeedbackRecordAdapter(records);
        listView.setVerticalScrollBarEnabled(false);
        listView.setAdapter(recordAdapter);
        // This first load is not a pull-down refresh, so unless the layout already reports state 2
        // the callback appends to the empty list and closes with loadmoreFinish.
        showLoading();
        loadRecords();
    }

    private void initListener() {
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity)getActivity()).goChildFragmentBack();
            }
        });

        setRightTextAndListener("在线客服", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The online service page gets its URL from global config and is asked to show a
                // close button.
                OnlineServiceFragment onlineService = new OnlineServiceFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title", "在线客服");
                bundle.putString("url", GlobalConfig.serviceTypeDesc);
                bundle.putBoolean("is_show_close_btn", true);
                onlineService.setArguments(bundle);
                ((Float$TransPluginActivity)getActivity()).goChildFragmentForword(onlineService);
            }
        });

        // 点击反馈记录
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past records.size() belong to footer views such as the no-more
                // view, which have no record behind them.
                if (position >= records.size()) {
                    return;
                }

                FeedbackDetailFragment feedbackDetailFragment = new FeedbackDetailFragment();
                Bundle bundle = new Bundle();
                // Only the feedback id is passed to the detail page, under the key FEEDBACK_ID.
                bundle.putInt("FEEDBACK_ID", records.get(position).getFeedbackId());
                feedbackDetailFragment.setArguments(bundle);
                ((Float$TransPluginActivity)getActivity()).goChildFragmentForword(feedbackDetailFragment);
            }
        });

        // 下拉刷新，上拉加载
        refreshLayout.setOnRefreshListener(this);

        // 状态筛选
        setupStatusFilter();

        // 时间筛选
        setupTimeFilter();
    }

    /**
     * 状态筛选数据
     */
    private List<PullBoxInfo> buildStatusOptions() {
        List<PullBoxInfo> statusOptions = new ArrayList<>();
        statusOptions.add(new PullBoxInfo("全部", true));
        statusOptions.add(new PullBoxInfo("已回复", false));
        statusOptions.add(new PullBoxInfo("未回复", false));
        return statusOptions;
    }

    /**
     * 时间筛选数据
     */
    private List<PullBoxInfo> buildSortOptions() {
        List<PullBoxInfo> sortOptions = new ArrayList<>();
        sortOptions.add(new PullBoxInfo("时间升序", false));
        sortOptions.add(new PullBoxInfo("时间降序", true));
        return sortOptions;
    }

    /**
     * 状态筛选 item 点击事件
     */
    private void setupStatusFilter() {
        // Built once per setup and captured by the click listener, so the selected flags persist
        // across popup openings and are shown again on each setListData.
        final List<PullBoxInfo> statusOptions = buildStatusOptions();

        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusPopup == null) {
                    statusPopup = new PullBoxLayout(getContext(), false);
                    statusPopup.setOnItemClickListener(new PullBoxLayout.OnItemClickListener() {
                        @Override
                        public void callback(PullBoxInfo option, int index) {
                            statusText.setText(option.getMessage());
                            // Clears every flag and then marks the picked one, keeping exactly one
                            // option selected.
                            for (int i = 0; i < statusOptions.size(); i++) {
                                statusOptions.get(i).setSelect(false);
                            }
                            statusOptions.get(index).setSelect(true);
                            // Re-picking the active status only updates the label; a new index
                            // shows loading, resets to page 1 and reloads with the new filter.
                            if (index != statusIndex) {
                                statusIndex = index;
                                showLoading();
                                onRefresh();
                            }
                        }
                    });
                }

                if (statusPopup.isShow) {
                    statusPopup.dismiss();
                } else {
                    // Opening one popup closes the other so the two never overlap.
                    if (timePopup != null && timePopup.isShow) {
                        timePopup.dismiss();
                    }
                    // The popup width matches the header, and the item height is 40 dp in
                    // landscape and 35 dp otherwise, converted to pixels.
                    statusPopup.setListData(statusOptions, statusLayout.getWidth(), ScreenUtils2.dip2px(getContext(),
                            GlobalConfig.screenType == ScreenType.SCREEN_LAND ? 40.0F : 35.0F));
                    statusPopup.show(statusLayout);
                }
            }
        });
    }

    /**
     * 时间筛选 item 点击事件
     */
    private void setupTimeFilter() {
        final List<PullBoxInfo> sortOptions = buildSortOptions();

        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timePopup == null) {
                    timePopup = new PullBoxLayout(getContext(), false);
                    timePopup.setOnItemClickListener(new PullBoxLayout.OnItemClickListener() {
                        @Override
                        public void callback(PullBoxInfo option, int index) {
                            timeText.setText(option.getMessage());
                            for (int i = 0; i < sortOptions.size(); i++) {
                                sortOptions.get(i).setSelect(false);
                            }
                            sortOptions.get(index).setSelect(true);
                            // Same rule as the status filter: only a changed sort index triggers a
                            // reload from page 1.
                            if (index != sortIndex) {
                                sortIndex = index;
                                showLoading();
                                onRefresh();
                            }
                        }
                    });
                }

                if (timePopup.isShow) {
                    timePopup.dismiss();
                } else {
                    if (statusPopup != null && statusPopup.isShow) {
                        statusPopup.dismiss();
                    }
                    timePopup.setListData(sortOptions, timeLayout.getWidth(), ScreenUtils2.dip2px(getContext(),
                            GlobalConfig.screenType == ScreenType.SCREEN_LAND ? 40.0F : 35.0F));
                    timePopup.show(timeLayout);
                }
            }
        });
    }

    /**
     * An existing loader has its task cancelled before it issues the new request; a loader is
     * created only on the first call or after onDestroy dropped it.
     */
    private void loadRecords() {
        if (loader != null) {
            loader.cancelTask();
        } else {
            loader = new FeedbackRecordLoader(getContext());
        }
        loader.requestFeedbackRecords(currentPage, 20, statusIndex, sortIndex, new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object obj) {
                hideEmptyLayout();

                // state 2: 下拉刷新中
                if(refreshLayout.getState() == 2){
                    // In refresh state the old rows and the no-more footer are dropped first, so
                    // page 1 replaces the list instead of being appended to it.
                    records.clear();
                    recordAdapter.notifyDataSetChanged();
                    listView.removeFooterView(noMoreView);
                }
                if(code == 1){
                    // The counter advances on any success, even an empty page, so the next
                    // load-more asks for the following page.
                    currentPage = currentPage + 1;

                    FeedbackRecordBean feedbackBean = (FeedbackRecordBean)obj;
                    List<FeedbackRecordInfo> feedbackList = feedbackBean.getFeedbackRecordInfoList();
                    if (feedbackList != null && feedbackList.size() > 0) {
                        // Example: 20 rows held, 15 returned and a total of 35 gives 20 + 15 >=
                        // 35, so load-more stops and the footer is added; with a total of 60 it
                        // stays on and the next request asks for the next page.
                        if(records.size() + feedbackList.size() >= feedbackBean.getTotal()) {
                            hasMore = false;
                            listView.setCanLoadMore(false);
                            listView.addFooterView(noMoreView);
                        }
                        records.addAll(feedbackList);
                        recordAdapter.notifyDataSetChanged();
                    } else if(records.size() >= feedbackBean.getTotal()) {
                        //没有更多了
                        hasMore = false;
                        // An empty page with nothing left stops load-more, and the footer appears
                        // only when the server reports at least one record, so a result with no
                        // records shows no footer.
                        listView.setCanLoadMore(false);
                        if(feedbackBean.getTotal() >= 1) {
                            listView.addFooterView(noMoreView);
                        }
                    }

                    // Each gesture is closed by its own kind: state 2 ends the refresh, otherwise
                    // the load-more spinner is finished; 0 reports success.
                    if(refreshLayout.getState() == 2){
                        refreshLayout.refreshFinish(0);
                    } else {
                        refreshLayout.loadmoreFinish(0);
                    }

                    // No rows held shows the no-data view, any rows show the data view.
                    if (records.size() == 0) {
                        dataLayout.showNoDataView(true);
                    } else {
                        dataLayout.showDataView();
                    }
                } else {
                    // On failure obj is cast to the error text. A failed refresh shows the error
                    // view, while a failed load-more only ends its spinner and keeps the rows
                    // shown. currentPage does not advance, so a retry asks for the same page.
                    if(refreshLayout.getState() == 2) {
                        refreshLayout.refreshFinish(1, (String)obj);
                        dataLayout.showErrDataView(true);
                    } else {
                        refreshLayout.loadmoreFinish(1);
                    }
                }
            }
        });
    }

    /**
     * Shared by pull-down and filter changes: forcing state 2 makes the callback clear the old
     * rows, and paging, hasMore and load-more are reset so page 1 is fetched with the current
     * filters.
     */
    private void onRefresh() {
        refreshLayout.setState(2);
        currentPage = 1;
        hasMore = true;
        listView.setCanLoadMore(true);
        dataLayout.showDataView();
        loadRecords();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        onRefresh();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // After the total has been reached a pull-up sends no request.
        if (hasMore) {
            loadRecords();
        }
    }

    /**
     * Reads the fragment's records list by reference, so it reflects the in-place clears and
     * appends.
     */
    private class FeedbackRecordAdapter extends BaseAdapter {

        private final List<FeedbackRecordInfo> records;

        FeedbackRecordAdapter(List<FeedbackRecordInfo> records) {
            this.records = records;
        }

        @Override
        public int getCount() {
            return this.records == null ? 0 : this.records.size();
        }

        @Override
        public Object getItem(int position) {
            return getRecord(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FeedbackRecordViewHolder viewHolder;
            // A new row is inflated in the layout for the current orientation and its holder is
            // stored as the tag; a recycled row reuses the holder from its tag.
            if (convertView == null) {
                if (GlobalConfig.screenType == ScreenType.SCREEN_LAND) {
                    convertView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_item_feedback_record_land");
                } else {
                    convertView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_item_feedback_record");
                }
                viewHolder = new FeedbackRecordViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FeedbackRecordViewHolder) convertView.getTag();
            }

            FeedbackRecordInfo record = getRecord(position);
            viewHolder.titleText.setText(record.getProblemType());
            viewHolder.contentText.setText(record.getProblemContent());
            // Replied and unreplied records get different label text and color resources, matching
            // the status filter labels.
            viewHolder.stateText.setText(record.isRevert() ? "已回复" : "未回复");
            viewHolder.stateText.setTextColor(ReflectResource.getInstance(getContext()).getColor(record.isRevert() ? "mixsdk_color_yellow_ffac60" : "mixsdk_color_green_8dcc42"));
            viewHolder.timeText.setText(record.getFeedbackTime());
            // Only the last row shows its spacer; every other row hides it again, since recycled
            // views keep their earlier visibility.
            viewHolder.divider.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

            return convertView;
        }

        class FeedbackRecordViewHolder {

            TextView stateText;
            TextView timeText;
            TextView titleText;
            TextView contentText;
            Space divider;

            /**
             * Each widget is looked up once per inflated row, so getView only sets values on each
             * bind.
             */
            FeedbackRecordViewHolder(View view) {
                stateText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_state");
                timeText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_feedback_time");
                titleText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_problem_title");
                contentText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_problem_content");
                divider = (Space) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_space");
            }
        }

        public FeedbackRecordInfo getRecord(int position) {
            return this.records.get(position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the loader's task when the fragment is destroyed and drops the loader, so a
        // later loadRecords would build a new one.
        if (loader != null) {
            loader.cancelTask();
            loader = null;
        }
    }

    /**
     * Fragment 界面被覆盖，即用户不可见，隐藏筛选弹框
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the hidden case acts; becoming visible again leaves the popups closed until a
        // header is tapped.
        if (!isVisibleToUser) {
            if (statusPopup != null && statusPopup.isShow) {
                statusPopup.dismiss();
            }

            if (timePopup != null && timePopup.isShow) {
                timePopup.dismiss();
            }
        }
    }
}
