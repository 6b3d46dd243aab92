/*
 * Lists account and role notices that are fetched page by page, with pull-down refresh and pull-up
 * load-more. onCreateView inflates the layout for the current orientation, finds the widgets,
 * registers the fragment as the refresh listener and starts an automatic refresh. Both refresh and
 * load-more end in loadPage, which keeps only one request in flight. Its callback updates the
 * shared message list, the paging state, the footer, the empty or error view and an optional
 * customer-service button. MessageAdapter draws each notice with fields chosen by its status code.
 */
package com.norlatro.layout.fragment2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Space;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseFragment2;
import com.norlatro.layout.bean.BannedMessageBean;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.request.MessageRequest;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.widget.refresh.OnRefreshListener;
import com.norlatro.layout.widget.refresh.PullToRefreshLayout;
import com.norlatro.layout.widget.refresh.PullableListView;
import com.norlatro.layout.widget.refresh.PullableRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterFragment extends BaseFragment2 implements OnRefreshListener {

    /**
     * The same list object is handed to MessageAdapter, so changes made here appear after
     * notifyDataSetChanged.
     */
    private List<BannedMessageBean.BannedMessageInfo> messages;
    private MessageAdapter adapter;
    /*可上拉下拉的总布局*/
    private PullToRefreshLayout refreshLayout;
    /*内容*/
    private PullableRelativeLayout contentLayout;
    private PullableListView listView;
    /**
     * Added below the last row once every message is loaded, and removed again when a refresh
     * answer arrives.
     */
    private View footerView;

    /**
     * Next page to request, starting at 1; it advances only after a successful response.
     */
    private int currentPage = 1;
    /**
     * Set to false once the loaded count reaches the server total; onLoadMore does nothing while
     * it is false.
     */
    private boolean hasMore = true;

    /**
     * The request in flight, kept so that a newer load or onDestroy can cancel it.
     */
    private MessageRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(GlobalConfig.screenType == ScreenType.SCREEN_LAND){
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_message_center_land");
        } else {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_message_center");
        }
        initBaseView();
        initView();
        initListener();
        initData();
        return mContentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending page request when the fragment is destroyed.
        if(request != null){
            request.cancel();
        }
    }

    private void initView() {
        contentLayout = (PullableRelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_rlay_list_body");
        listView = (PullableListView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_message_center_list");
        listView.setCanLoadMore(true);
        refreshLayout = (PullToRefreshLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_rlay_refresh_view_body");
        // Icon and text for the empty list and for a failed refresh.
        contentLayout.setNoDataViewData("mixsdk_ic_message_nodata", "当前没有消息哦");
        contentLayout.setErrorViewData("mixsdk_ic_message_nodata", "获取消息失败！");
        footerView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_view_bottom_nomore");
        // The back button always returns to the previous child fragment of the host activity.
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });
        setTitleText("消息中心");
    }

    private void initListener() {
        refreshLayout.setOnRefreshListener(this);
    }

    private void initData() {
        // Resets paging and gives the adapter a new empty list before the first load.
        currentPage = 1;
        hasMore = true;
        messages = new ArrayList<>();
        adapter = new MessageAdapter(messages);
        listView.setAdapter(adapter);
        // The first load runs only when no request exists yet. It goes through the refresh layout,
        // whose listener initListener has just set.
        if(request == null && refreshLayout != null){
            refreshLayout.autoRefresh();
        }
    }

    private void loadPage(){
        // Cancelling first means only the latest page request delivers results. The page size is
        // fixed at 20.
        if(request != null){
            request.cancel();
        }
        request = new MessageRequest(getContext());
        request.requestMessages(currentPage, 20, new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object data) {
                // State 2 is handled as a pull-down refresh. The old rows are dropped only when
                // the answer arrives, so the previous list stays on screen in the meantime. The
                // footer is removed so it can be added again at the end.
                if (refreshLayout.getState() == 2) {
                    messages.clear();
                    adapter.notifyDataSetChanged();
                    listView.removeFooterView(footerView);
                }
                // A resultCode of 1 means success and data holds a BannedMessageBean; any other
                // code carries an error message string in data.
                if (resultCode == 1) {
                    currentPage++;
                    BannedMessageBean messageBean = (BannedMessageBean)data;
                    final BannedMessageBean.CustomerService customerService = messageBean.getCustomerService();
                    List<BannedMessageBean.BannedMessageInfo> messageInfos = messageBean.getBannedMessageInfoList();
                    if (messageInfos != null && messageInfos.size() > 0) {
                        // Paging stops when this page reaches the server total. Example with a
                        // total of 45: pages of 20 bring the list to 20 and then 40, both below
                        // the total. The third page adds 5, and 40 + 5 = 45, so load-more is
                        // disabled and the footer is added.
                        if(messages.size() + messageInfos.size() >= messageBean.getTotal()){
                            hasMore = false;
                            listView.setCanLoadMore(false);
                            listView.addFooterView(footerView);
                        }
                        messages.addAll(messageInfos);
                        adapter.notifyDataSetChanged();
                    } else if(messages.size() >= messageBean.getTotal()) {
                        hasMore = false;
                        listView.setCanLoadMore(false);
                        if(messageBean.getTotal() >= 1){
                            listView.addFooterView(footerView);
                        }
                    }
                    // The customer-service button in the header appears only when a link name is
                    // given and at least one message is shown.
                    if (customerService != null && !TextUtils.isEmpty(customerService.getLinkName()) && messages != null && messages.size() > 0) {
                        setRightTextAndListener(customerService.getLinkName(), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the service page with a close button but without
                                // from_where, so OnlineServiceFragment skips its visible-time
                                // report.
                                OnlineServiceFragment fragment = new OnlineServiceFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("title", customerService.getLinkName());
                                bundle.putString("url", customerService.getUrlLink());
                                bundle.putBoolean("is_show_close_btn", true);
                                fragment.setArguments(bundle);
                                ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(fragment);
                            }
                        });
                    }
                    // Ends whichever gesture started this load, with 0 as the success result.
                    if (refreshLayout.getState() == 2) {
                        refreshLayout.refreshFinish(0);
                    } else {
                        refreshLayout.loadmoreFinish(0);
                    }
                    // If the list is still empty after a success, the no-data view replaces it.
                    if (messages == null || messages.size() == 0) {
                        contentLayout.showNoDataView();
                    } else {
                        contentLayout.showDataView();
                    }
                } else {
                    // A failed refresh shows the error text and the error view. A failed load-more
                    // only ends the gesture, which keeps the rows already shown and the current
                    // page number.
                    if (refreshLayout.getState() == 2) {
                        refreshLayout.refreshFinish(1, (String)data);
                        contentLayout.showErrDataView();
                    } else {
                        refreshLayout.loadmoreFinish(1);
                    }
                }
            }
        });
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Ignored once all messages are loaded.
        if(hasMore) {
            loadPage();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Starts again at page 1 and re-enables load-more; the old rows are cleared later, in the
        // loadPage callback.
        currentPage = 1;
        hasMore = true;
        listView.setCanLoadMore(true);
        contentLayout.showDataView();
        loadPage();
    }

    /**
     * Reads straight from the fragment's message list; positions index into that list, and
     * getItemId always returns 0.
     */
    private class MessageAdapter extends BaseAdapter {
        private final List<BannedMessageBean.BannedMessageInfo> items;

        MessageAdapter(List<BannedMessageBean.BannedMessageInfo> items) {
            this.items = items;
        }

        BannedMessageBean.BannedMessageInfo getBannedInfo(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getBannedInfo(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated for the current orientation, and its card background and view
            // holder are set up once. Recycled rows reuse the holder stored in the view's tag.
            if (convertView == null) {
                if(GlobalConfig.screenType == ScreenType.SCREEN_LAND){
                    convertView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_item_message_center_land");
                } else {
                    convertView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_item_message_center");
                }

                View v = ReflectResource.getInstance(getContext()).getWidgetView(convertView, "mixsdk_message_center_layout");
                v.setBackground(ReflectResource.getInstance(getContext()).getDrawable("mixsdk_background_white_radius_5"));
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            BannedMessageBean.BannedMessageInfo item = getBannedInfo(position);

            holder.timeText.setText(item.getBannedTime());
            // Only the last row shows the trailing spacer.
            holder.spacer.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

            // Statuses "4", "5" and "6" are account-cancellation notices: rejected with a reason,
            // approved, and withdrawn. Every branch sets the visibility of every optional field,
            // because rows are recycled and would otherwise keep the layout of an earlier status.
            if ("4".equals(item.getBannedStatus())) {
                holder.serviceNameText.setVisibility(View.GONE);
                holder.serviceNameHint.setVisibility(View.GONE);
                holder.roleNameText.setVisibility(View.GONE);
                holder.roleNameHint.setVisibility(View.GONE);
                holder.expireText.setVisibility(View.GONE);
                holder.expireHint.setVisibility(View.GONE);
                holder.reasonText.setVisibility(View.VISIBLE);
                holder.reasonHint.setVisibility(View.VISIBLE);
                holder.reasonHint.setText("未通过原因：");
                holder.reasonText.setText(item.getBannedReason());
                holder.titleText.setText("销号申请未通过通知");
                holder.contentText.setText("你提交的销号审核未通过");

            } else if ("5".equals(item.getBannedStatus())) {
                holder.serviceNameText.setVisibility(View.GONE);
                holder.serviceNameHint.setVisibility(View.GONE);
                holder.roleNameText.setVisibility(View.GONE);
                holder.roleNameHint.setVisibility(View.GONE);
                holder.expireText.setVisibility(View.GONE);
                holder.expireHint.setVisibility(View.GONE);
                holder.reasonText.setVisibility(View.GONE);
                holder.reasonHint.setVisibility(View.GONE);
                holder.titleText.setText("销号申请通过通知");
                holder.contentText.setText("你提交的销号审核已通过");

            } else if ("6".equals(item.getBannedStatus())) {
                holder.serviceNameText.setVisibility(View.GONE);
                holder.serviceNameHint.setVisibility(View.GONE);
                holder.roleNameText.setVisibility(View.GONE);
                holder.roleNameHint.setVisibility(View.GONE);
                holder.expireText.setVisibility(View.GONE);
                holder.expireHint.setVisibility(View.GONE);
                holder.reasonText.setVisibility(View.GONE);
                holder.reasonHint.setVisibility(View.GONE);
                holder.titleText.setText("销号申请撤销通知");
                holder.contentText.setText("你提交的销号申请已撤销");

            } else {
                // Any other status is a role mute notice, which shows the server, role, reason and
                // expiry.
                holder.serviceNameText.setVisibility(View.VISIBLE);
                holder.serviceNameHint.setVisibility(View.VISIBLE);
                holder.roleNameText.setVisibility(View.VISIBLE);
                holder.roleNameHint.setVisibility(View.VISIBLE);
                holder.expireText.setVisibility(View.VISIBLE);
                holder.expireHint.setVisibility(View.VISIBLE);
                holder.reasonText.setVisibility(View.VISIBLE);
                holder.reasonHint.setVisibility(View.VISIBLE);
                holder.serviceNameText.setText(item.getServiceName());
                holder.roleNameText.setText(item.getRoleName());
                holder.reasonText.setText(item.getBannedReason());
                holder.titleText.setText("角色禁言通知");
                holder.contentText.setText("你有一个角色被禁言，请知晓");
                holder.reasonHint.setText("禁言原因：");

                // Status "3" shows the permanent-ban text in place of an expiry time.
                holder.expireText.setText(item.getBannedStatus().equals("3") ? "永久封禁" : item.getExpireTime());
            }
            return convertView;
        }

        /**
         * Holds the row's widgets, which are looked up by resource name once per inflated row.
         */
        class ViewHolder {
            TextView titleText, contentText, timeText, serviceNameText, serviceNameHint, roleNameText, roleNameHint, reasonText, reasonHint, expireText, expireHint;
            Space spacer;

            ViewHolder(View view) {
                titleText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_message_title");;
                contentText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_message_content");
                timeText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_banned_time");
                spacer = (Space) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_space");

                serviceNameText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_service_name_text");
                serviceNameHint = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_service_name_hint");
                roleNameText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_role_name_text");
                roleNameHint = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_role_name_hint");
                reasonText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_banned_reason_text");
                reasonHint = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_banned_reason_hint");
                expireText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_expire_time_text");
                expireHint = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_expire_time_hint");
            }
        }
    }
}
