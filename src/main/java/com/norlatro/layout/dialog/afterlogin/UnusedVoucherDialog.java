/*
 * Lists the current user's unusable vouchers in a pull-to-refresh list that loads pages from
 * VoucherRequest. onPrepare looks up the widgets, resets paging state, requests an automatic
 * refresh and builds the shared actionCallback. onRefresh and onLoadMore each cancel the previous
 * request and send a new one for the current server with currentPage and pageSize. The callback
 * merges each page into unusedVouchers, advances currentPage, and sets hasMore by comparing the
 * rows held with the server total. It then finishes the refresh or load-more gesture and switches
 * between the data, empty and error views. Cancelling the dialog cancels any request in flight.
 */
package com.norlatro.layout.dialog.afterlogin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.adapter.UnusedVoucherAdapter;
import com.norlatro.layout.base.BaseDialog;
import com.norlatro.layout.bean.PayVoucher;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.response.PayVoucherListResponse;
import com.norlatro.layout.request.VoucherRequest;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.launcher.DialogManager;
import com.norlatro.layout.util.MathUtils;
import com.norlatro.layout.util.ScreenUtils2;
import com.norlatro.layout.widget.refresh.OnRefreshListener;
import com.norlatro.layout.widget.refresh.PullToRefreshLayout;
import com.norlatro.layout.widget.refresh.PullableListView;
import com.norlatro.layout.widget.refresh.PullableRelativeLayout;

import java.util.ArrayList;

/**
 * @usage 显示无效代金券的Dialog
 */
public class UnusedVoucherDialog extends BaseDialog implements DialogInterface.OnCancelListener, View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener {
	private UnusedVoucherAdapter voucherAdapter; // 代金券列表
	private PullableRelativeLayout pullableLayout;
	private PullableListView listView;
	private View noMoreFooter; // 无更多提示底部
	private PullToRefreshLayout refreshLayout;// 刷新控件
	/**
	 * Accumulates every page loaded since the last refresh; the adapter is given this list after
	 * each non-empty page.
	 */
	private ArrayList<PayVoucher> unusedVouchers;// 当前无效卷数据
	/**
	 * Latest request; each refresh or load-more cancels it before building the next.
	 */
	private VoucherRequest voucherRequest; // 请求代金券实例
	private ActionCallBack actionCallback;
	/**
	 * Next page to ask for; reset to 1 by refresh and incremented on every successful response,
	 * empty pages included.
	 */
	private int currentPage = 1;// 当前操作的分页
	/**
	 * initData overwrites this with 30, so requests ask for 30 rows per page.
	 */
	private int pageSize = 20;// 每页显示多少条
	/**
	 * Cleared once the rows held reach the server total; onLoadMore sends nothing while it is
	 * false.
	 */
	private boolean hasMore = true;// 是否有更多

	/**
	 * 创建无效代金券Dialog
	 * @param context
	 */
	public UnusedVoucherDialog(Context context) {
		super(context);
	}

	/**
	 * Resets paging and installs a fresh empty adapter; autoRefresh is asked for only while no
	 * request has yet been created.
	 */
	private void initData() {
		currentPage = 1;
		pageSize = 30;
		hasMore = true;
		voucherAdapter = new UnusedVoucherAdapter(new ArrayList<PayVoucher>(), mContext);
		unusedVouchers = new ArrayList<PayVoucher>();
		listView.setAdapter(voucherAdapter);
		if (voucherRequest == null && refreshLayout != null) {
			refreshLayout.autoRefresh();
		}
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		// 设置按下返回键监听器
		setBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogManager.getInstance().dismissUnusedVoucherDialog();
			}
		});
		// 设置Dialog监听器
		setOnCancelListener(this);
		// 设置刷新监听器
		refreshLayout.setOnRefreshListener(this);
		// 请求网络回调
		actionCallback = new ActionCallBack() {
			@Override
			public void onActionResult(int resultCode, Object obj) {
				// 移除无更多提示
				if (refreshLayout.getState() == 2) {
					unusedVouchers.clear();
					voucherAdapter.notifyDataSetChanged();
					listView.removeFooterView(noMoreFooter);
				}
				if (resultCode == 1) {
					// 成功
					currentPage++;
					PayVoucherListResponse responseVo = (PayVoucherListResponse) obj;
					ArrayList<PayVoucher> list = responseVo.getList();
					if (null != list && list.size() > 0) {
						// Example: 20 rows held, 10 arrive, total 30: 30 >= 30 ends paging. The
						// footer is added only when the total is at least 1.
						if (unusedVouchers.size() + list.size() >= responseVo.getTotal()) {
							hasMore = false;
							listView.setCanLoadMore(false);
							// 增加无更多数据
							if (responseVo.getTotal() >= 1) {
								listView.addFooterView(noMoreFooter);
							}
						}
						unusedVouchers.addAll(list);
						// 重新设置数据
						voucherAdapter.setData(unusedVouchers);
					}
					else if (unusedVouchers.size() >= responseVo.getTotal()) {
						hasMore = false;
						listView.setCanLoadMore(false);
						// 增加无更多数据
						if (responseVo.getTotal() >= 1) {
							listView.addFooterView(noMoreFooter);
						}
					}
					// Ends whichever gesture started the load; the success path passes 0 and the
					// failure path passes 1.
					if (refreshLayout.getState() == 2) {
						refreshLayout.refreshFinish(0);
					}
					else {
						refreshLayout.loadmoreFinish(0);
					}
					// 空直接是空界面
					if (unusedVouchers == null || unusedVouchers.size() == 0) {
						pullableLayout.showNoDataView();
					}
					else {
						pullableLayout.showDataView();
					}
				}
				else {
					// 失败
					if (refreshLayout.getState() == 2) {
						refreshLayout.refreshFinish(1, (String) obj);
						pullableLayout.showErrDataView();
					}
					else {
						refreshLayout.loadmoreFinish(1);
					}
				}
			}
		};
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 查找控件
		pullableLayout = (PullableRelativeLayout) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_pay_unuse_list_body");
		listView = (PullableListView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_pay_unuse_lv_listview");
		// Load-more starts enabled; it is turned off when the total is reached and back on by
		// onRefresh.
		listView.setCanLoadMore(true);
		refreshLayout = (PullToRefreshLayout) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_pay_unuse_refresh_view_body");
		// 设置点击监听器
		listView.setOnItemClickListener(this);
		pullableLayout.setNoDataViewData("mixsdk_bg_voucher_nodata", "你当前没有无效代金券哦");
		pullableLayout.setErrorViewData("mixsdk_bg_voucher_nodata", "获取不可用代金券失败");
		// The footer is inflated once and reused, added when paging ends and removed when a
		// refresh result arrives.
		noMoreFooter = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_view_bottom_nomore");

		setTitleText("无效券");
	}

	@Override
	public void onPrepare() {
		// 初始化代金券列表
		voucherAdapter = new UnusedVoucherAdapter(new ArrayList<PayVoucher>(), mContext);
		initView();
		initData();
		initListener();
	}

	@Override
	public View getContentView() {
		if (GlobalConfig.screenType == ScreenType.SCREEN_LAND) {
			return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_dialog_pay_select_voucher_unuse_land");
		}
		else {
			return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_dialog_pay_select_voucher_unuse");
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (voucherRequest != null) {
			// Cancels the request in flight when the dialog is cancelled.
			voucherRequest.cancel();
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// A load-more gesture sends a request only while hasMore holds.
		if (hasMore) {
			// 获取更多
			if (voucherRequest != null) {
				voucherRequest.cancel();
			}
			voucherRequest = new VoucherRequest(getContext());
			voucherRequest.requestVouchers(actionCallback, UserManager.getCurrentUser().getServerId(), currentPage, pageSize);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Resets paging and shows the data view before asking again. Old rows are cleared in the
		// callback, not here, so they stay visible until the response arrives.
		currentPage = 1;
		hasMore = true;
		listView.setCanLoadMore(true);
		pullableLayout.showDataView();
		if (voucherRequest != null) {
			voucherRequest.cancel();
		}
		voucherRequest = new VoucherRequest(getContext());
		voucherRequest.requestVouchers(actionCallback, UserManager.getCurrentUser().getServerId(), currentPage, pageSize);
	}

	@Override
	public void show() {
		super.show();
		Window window = getWindow();
		if (window != null) {
			// 左下角
			window.setGravity(Gravity.BOTTOM | Gravity.START);
			WindowManager.LayoutParams params = window.getAttributes();
			// Sizes by the shorter and longer screen edges. Example in portrait mode, 1080x1920:
			// width 1080*5/6 = 900, height 1920*5/6 = 1600. If the screen reports 1920x1080 the
			// edges swap, giving the same 900x1600.
			if (GlobalConfig.screenType == ScreenType.SCREEN_PORT) {
				int width = ScreenUtils2.getScreenWidth(mContext);
				int height = ScreenUtils2.getScreenHeight(mContext);
				if (width > height) {
					params.width = (int) MathUtils.divide(MathUtils.multiply(height, 5.0), 6.0);
					params.height = (int) MathUtils.divide(MathUtils.multiply(width, 5.0), 6.0);
				}
				else {
					params.width = (int) MathUtils.divide(MathUtils.multiply(width, 5.0), 6.0);
					params.height = (int) MathUtils.divide(MathUtils.multiply(height, 5.0), 6.0);
				}
			}
			else {
				// Landscape mode uses three quarters of the longer edge, e.g. 1920*3/4 = 1440,
				// with full height.
				int width = ScreenUtils2.getScreenWidth(mContext);
				int height = ScreenUtils2.getScreenHeight(mContext);
				if (width > height) {
					params.width = (int) MathUtils.divide(MathUtils.multiply(width, 3.0), 4.0);
				}
				else {
					params.width = (int) MathUtils.divide(MathUtils.multiply(height, 3.0), 4.0);
				}
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
			}
			window.setAttributes(params);
			// The platform style is looked up by name; getIdentifier returns 0 when no such
			// resource exists.
			int resid = Resources.getSystem().getIdentifier("Animation.SubMenuPanel", "style", "android");
			window.setWindowAnimations(resid);
		}
	}

}
