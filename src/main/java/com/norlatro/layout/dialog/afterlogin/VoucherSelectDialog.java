/*
 * Lets the user pick one voucher for an order of the given amount, or platform coin instead, and
 * reports the choice through SelectVoucherCallBack. It then closes itself after 250 ms. Selection
 * lives in two places kept in step: each voucher's isSelect flag ("1" or "0") and selectedIndex,
 * where -1 means the coin option. initView seeds selectedIndex from the first voucher already
 * flagged "1" and builds the adapter. The handlers in initListener then move the flag, refresh the
 * adapter and report the result.
 */
package com.norlatro.layout.dialog.afterlogin;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.adapter.VoucherAdapter;
import com.norlatro.layout.base.BaseDialog;
import com.norlatro.layout.bean.PayVoucher;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.callback.function.SelectVoucherCallBack;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.launcher.DialogManager;
import com.norlatro.layout.util.MathUtils;
import com.norlatro.layout.util.ScreenUtils2;

import java.util.ArrayList;

public class VoucherSelectDialog extends BaseDialog {
	private CheckBox coinCheckBox; // 平台币选择框
	private ListView voucherListView; // 代金券列表
	private View coinLayout, noDataView, finalPriceView;// 平台币支付布局,无数据布局,最终价格
	/**
	 * Index of the voucher flagged "1", or -1 for the coin option; the constructor starts it at
	 * -1.
	 */
	private int selectedIndex; // 当前选择的位置
	/**
	 * Order total compared against each voucher's minimum spend.
	 */
	private double amount; // 总价
	private ArrayList<PayVoucher> vouchers; // 代金卷数据
	private SelectVoucherCallBack selectCallback; // 选择代金券回调

	public VoucherSelectDialog(Context context, ArrayList<PayVoucher> vouchers, double amount, SelectVoucherCallBack callBack) {
		super(context);
		// The fullscreen flag is added in the constructor, before show.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		selectedIndex = -1;
		this.vouchers = vouchers;
		this.amount = amount;
		this.selectCallback = callBack;
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		/* 点击返回键 */
		setBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogManager.getInstance().dismissDialog();
			}
		});
		coinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unflags the previous voucher only when the index is in range, then selects coin
				// with -1 and reports null.
				if (selectedIndex >= 0 && vouchers != null && vouchers.size() > 0 && selectedIndex < vouchers.size()) {
					vouchers.get(selectedIndex).setIsSelect("0");
				}
				selectedIndex = -1;
				if (!coinCheckBox.isChecked()) {
					coinCheckBox.setChecked(true);
				}
				((VoucherAdapter) voucherListView.getAdapter()).notifyDataSetChanged();
				if (selectCallback != null) {
					selectCallback.onSelectDataResult(null);
				}
				// Dismissal waits 250 ms after the callback, so the new check state stays on
				// screen briefly.
				mContentView.postDelayed(new Runnable() {
					@Override
					public void run() {
						DialogManager.getInstance().dismissDialog();
					}
				}, 250);
			}
		});
		voucherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions past the end of vouchers are rejected with a toast and change nothing.
				if (position >= vouchers.size()) {
					ToastUtils.show("(MixSDK)列表数据异常请重新发起订单");
					return;
				}
				// Status "0" marks an unusable voucher: its reason text is toasted if present, and
				// the selection stays as it was.
				if ("0".equals(vouchers.get(position).getVoucher_use_status())) {
					// 提示不能用的原因
					String info = vouchers.get(position).getVoucher_pInfo();
					if (!TextUtils.isEmpty(info)) {
						ToastUtils.show(info);
					}
					return;
				}
				// The minimum is parsed as a double and only a larger minimum is refused. Example:
				// minimum "50" with amount 30.0 is refused; with amount 50.0 it passes.
				if (Double.parseDouble(vouchers.get(position).getType_Minimum()) > amount) {
					ToastUtils.show("(MixSDK)此代金券满" + vouchers.get(position).getType_Minimum() + "元可用,当前订单不满足使用门槛");
					return;

				}
				if (coinCheckBox.isChecked()) {
					coinCheckBox.setChecked(false);
				}
				// The old choice is unflagged before the new one is flagged, keeping selectedIndex
				// and the flags in step.
				if (selectedIndex >= 0 && selectedIndex < vouchers.size()) {
					vouchers.get(selectedIndex).setIsSelect("0");
				}
				vouchers.get(position).setIsSelect("1");
				selectedIndex = position;
				((VoucherAdapter) voucherListView.getAdapter()).notifyDataSetChanged();
				// 回调选择的代金券
				if (selectCallback != null) {
					selectCallback.onSelectDataResult(vouchers.get(position));
				}
				mContentView.postDelayed(new Runnable() {
					@Override
					public void run() {
						DialogManager.getInstance().dismissDialog();
					}
				}, 250);
			}
		});
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		coinLayout = ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_pay_layout_coin");
		coinCheckBox = (CheckBox) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_pay_cb_coin_select");
		voucherListView = (ListView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_pay_lv_voucher");
		noDataView = ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_pay_layout_nodata");
		finalPriceView = ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_pay_tv_final");
		// With vouchers, the list, coin row and final price are shown. Otherwise only the no-data
		// view shows and no adapter is set.
		if (vouchers != null && vouchers.size() != 0) {
			noDataView.setVisibility(View.GONE);
			voucherListView.setVisibility(View.VISIBLE);
			coinLayout.setVisibility(View.VISIBLE);
			finalPriceView.setVisibility(View.VISIBLE);
			// Only the first voucher flagged "1" counts as the current choice; if none is flagged,
			// the coin box starts checked.
			for (int i = 0; i < vouchers.size(); i++) {
				if ("1".equals(vouchers.get(i).getIsSelect())) {
					selectedIndex = i;
					break;
				}
			}
			if (selectedIndex >= 0) {
				coinCheckBox.setChecked(false);
			}
			else {
				coinCheckBox.setChecked(true);
			}
			voucherListView.setAdapter(new VoucherAdapter(vouchers, mContext));
		}
		else {
			noDataView.setVisibility(View.VISIBLE);
			voucherListView.setVisibility(View.GONE);
			coinLayout.setVisibility(View.GONE);
			finalPriceView.setVisibility(View.GONE);
		}
		setTitleText("选择代金券");
		// The right-hand title action opens the unusable-voucher list through
		// DialogManager.showUnusedVoucherDialog.
		setRightTextAndListener("无效券", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogManager.getInstance().showUnusedVoucherDialog(mContext);
			}
		});
	}

	@Override
	public void onPrepare() {
		initView();
		initListener();
	}

	@Override
	public View getContentView() {
		if (GlobalConfig.screenType == ScreenType.SCREEN_LAND) {
			return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_pay_select_voucher_land");
		}
		else {
			return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_pay_select_voucher");
		}
	}

	@Override
	public void show() {
		super.show();
		Window window = getWindow();
		// 左下角
		window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager.LayoutParams params = window.getAttributes();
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
		int resid = Resources.getSystem().getIdentifier("Animation.SubMenuPanel", "style", "android");
		window.setWindowAnimations(resid);
	}

}
