/*
 * Shows the player's unusable vouchers as a paged list that supports pull-to-refresh and
 * load-more. onRefresh and onLoadMore each cancel any running VoucherRequest and start a new one
 * for the current page. Both feed the single requestCallback, which appends the page to the shared
 * vouchers list. The callback also decides from the server total whether more pages exist, and
 * picks the data, no-data or error view. currentPage, hasMore and vouchers are shared between
 * these paths, and onRefresh resets them before its request goes out.
 */
package com.norlatro.layout.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.adapter.UnusedVoucherAdapter;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseFragment2;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.PayVoucher;
import com.norlatro.layout.bean.response.PayVoucherListResponse;
import com.norlatro.layout.request.VoucherRequest;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.widget.refresh.OnRefreshListener;
import com.norlatro.layout.widget.refresh.PullToRefreshLayout;
import com.norlatro.layout.widget.refresh.PullableListView;
import com.norlatro.layout.widget.refresh.PullableRelativeLayout;

import java.util.ArrayList;

public class UnusedVoucherFragment extends BaseFragment2
    implements View.OnClickListener, OnRefreshListener, AdapterView.OnItemClickListener {
  /**
   * Switches between the list, the no-data view and the error view; its texts are set in initView.
   */
  private PullableRelativeLayout stateLayout;
  private PullableListView listView;
  private PullToRefreshLayout refreshLayout;
  /**
   * Inflated once in initView; it is added to the list when the last page is reached and removed
   * again on refresh.
   */
  private View noMoreFooter;

  /**
   * Cleared by the callback once the loaded count reaches the server total; onRefresh and initData
   * set it back to true.
   */
  private boolean hasMore = true; // 是否还有代金券可获取
  private VoucherRequest voucherRequest;
  private ActionCallBack requestCallback;
  private UnusedVoucherAdapter adapter;
  private ArrayList<PayVoucher> vouchers;

  /**
   * The page number sent with the next request, starting at 1; the callback increments it only
   * after a successful response, so a failed load retries the same page.
   */
  private int currentPage = 1;
  private int pageSize;

  @Override public void onClick(View v) {

  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  }

  /**
   * When hasMore is false the pull is ignored, and no request is made.
   */
  @Override public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    if (hasMore) {
      if (voucherRequest != null) {
        // Only one request is kept at a time, so an older request is cancelled before it can
        // deliver a late page into the same list.
        voucherRequest.cancel();
      }
      voucherRequest = new VoucherRequest(getContext());
      voucherRequest.requestVouchers(requestCallback, UserManager.getCurrentUser().getServerId(), currentPage, pageSize);
    }
  }

  @Override public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
    // Resets paging so page 1 is fetched again; the old entries stay in vouchers until the
    // callback clears them for this state.
    currentPage = 1;
    hasMore = true;
    listView.setCanLoadMore(true);
    stateLayout.showDataView();
    if (voucherRequest != null) {
      voucherRequest.cancel();
    }
    voucherRequest = new VoucherRequest(getContext());
    voucherRequest.requestVouchers(requestCallback, UserManager.getCurrentUser().getServerId(), currentPage, pageSize);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (GlobalConfig.screenType == ScreenType.SCREEN_LAND) {
      mContentView =
          ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_my_voucher_unuse_land");
    } else {
      mContentView =
          ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_my_voucher_unuse");
    }
    adapter = new UnusedVoucherAdapter(new ArrayList<PayVoucher>(), getContext());
    initBaseView();
    initView();
    initData();
    initListener();
    return mContentView;
  }

  /**
   * Sets the page size to 20 and installs the adapter the list actually uses, with an empty
   * vouchers list.
   */
  private void initData() {
    // 变量初始化
    currentPage = 1;
    pageSize = 20;
    hasMore = true;
    adapter = new UnusedVoucherAdapter(new ArrayList<PayVoucher>(), getContext());
    vouchers = new ArrayList<>();
    listView.setAdapter(adapter);

    // A request exists only if one was started and not cleared by onDetach, so the automatic first
    // refresh runs only when no earlier request is still held.
    if (voucherRequest == null) {
      if (refreshLayout != null) {
        refreshLayout.autoRefresh();
      }
    }
  }

  private void initListener() {
    refreshLayout.setOnRefreshListener(UnusedVoucherFragment.this);

    // Handles both refresh and load-more results, telling them apart by the refresh layout's
    // state.
    requestCallback = new ActionCallBack() {
      @Override public void onActionResult(int code, Object data) {
        // State 2 is the case finished with refreshFinish, so the list is emptied here and the
        // page replaces the old entries instead of being appended to them.
        if (refreshLayout.getState() == 2) {
          vouchers.clear();
          adapter.notifyDataSetChanged();
          listView.removeFooterView(noMoreFooter);
        }
        // Code 1 is the only branch that treats data as a PayVoucherListResponse; otherwise data is
        // cast to the error message String.
        if (code == 1) {
          currentPage++;
          PayVoucherListResponse voucherListResponse = (PayVoucherListResponse) data;
          ArrayList<PayVoucher> pageVouchers = voucherListResponse.getList();
          if (pageVouchers != null && pageVouchers.size() > 0) {
            // With total 45 and page size 20: pages 1 and 2 bring the count to 20 and then 40,
            // both below 45, and page 3 adds 5 to reach 45, so loading stops and the footer is
            // shown.
            if (vouchers.size() + pageVouchers.size() >= voucherListResponse.getTotal()) {
              hasMore = false;
              listView.setCanLoadMore(false);
              listView.addFooterView(noMoreFooter);
            }

            vouchers.addAll(pageVouchers);
            adapter.setData(vouchers);
          } else {
            // An empty page also ends loading once the count already covers the total; the footer
            // is added only if the total is at least 1, so an empty account gets the no-data view
            // alone.
            if (vouchers.size() >= voucherListResponse.getTotal()) {
              hasMore = false;
              listView.setCanLoadMore(false);
              if (voucherListResponse.getTotal() >= 1) {
                listView.addFooterView(noMoreFooter);
              }
            }
          }
          if (refreshLayout.getState() == 2) {
            refreshLayout.refreshFinish(0);
          } else {
            refreshLayout.loadmoreFinish(0);
          }
          if (vouchers == null || vouchers.size() == 0) {
            stateLayout.showNoDataView();
          } else {
            stateLayout.showDataView();
          }
        } else {
          // A failed refresh shows the error view, while a failed load-more keeps the entries
          // already shown.
          if (refreshLayout.getState() == 2) {
            refreshLayout.refreshFinish(1, (String) data);
            stateLayout.showErrDataView();
          } else {
            refreshLayout.loadmoreFinish(1);
          }
        }
      }
    };
  }

  private void initView() {
    stateLayout = ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_rlay_list_body");
    listView = ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_lv_listview");
    listView.setCanLoadMore(true);
    refreshLayout = ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_rlay_refresh_view_body");
    listView.setOnItemClickListener(this);
    stateLayout.setNoDataViewData("mixsdk_bg_voucher_nodata", "当前没有不可用代金券哦");
    stateLayout.setErrorViewData("mixsdk_bg_voucher_nodata", "获取不可用代金券失败");
    noMoreFooter = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_view_bottom_nomore");
    this.setBackOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
      }
    });
    this.setTitleText("无效券");
  }

  /**
   * Cancelling and clearing the request here means that when the view is built again, initData
   * sees no request and starts a fresh automatic refresh.
   */
  @Override
  public void onDetach() {
    super.onDetach();
    if (voucherRequest != null) {
      voucherRequest.cancel();
      voucherRequest = null;
    }
  }
}
