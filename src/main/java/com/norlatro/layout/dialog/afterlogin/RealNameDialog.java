/*
 * Shows a real-name verification form, rejects a blank name or ID number, and sends both with the
 * stored user name through RealNameVerifyRequest. The result is mapped onto session handling and
 * onto the caller's ActionCallBack: 1 after success, 3 when the dialog closes without it. submit
 * keeps the single in-flight request in verifyRequest and replaces it on each press. The type
 * given at construction decides, through isLogin, whether any session restore or clearing is
 * considered. cancelable decides both whether the dialog can be cancelled and whether the close
 * icon is shown.
 */
package com.norlatro.layout.dialog.afterlogin;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.BaseLoginView;
import com.norlatro.layout.bean.RealNameVerifiedInfo;
import com.norlatro.layout.request.RealNameVerifyRequest;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.launcher.DialogManager;
import com.norlatro.layout.helper.AccountHelper;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.util.KeyboardUtils;
import com.norlatro.layout.util.ValidationUtil;

/**
 * @usage 实名认证对话框
 */
public class RealNameDialog extends BaseLoginView {
	public EditText nameEdit, idCardEdit;
	public ImageView closeButton;
	public TextView confirmButton, tipText;
	/**
	 * Set once in the constructor; drives both setCancelable and the close icon's visibility in
	 * initView.
	 */
	public boolean cancelable;
	/**
	 * Types 1, 2, 5 and 6 make isLogin return false, so no session work follows a result.
	 */
	public int type;
	/**
	 * Passed as the last argument of verify; the short constructor leaves it null.
	 */
	public String userName;
	/**
	 * The listeners call this without a null check, so a dialog built with the short constructor
	 * needs setCallback before any button or result fires.
	 */
	public ActionCallBack actionCallback;
	/**
	 * The request in flight, or null after a cancel.
	 */
	RealNameVerifyRequest verifyRequest;

	/**
	 * 真实姓名对话框
	 * @param context  : 上下文环境对象
	 * @param cancelable : 是否可以取消
	 * @param type	：类型
	 * @param userName : 用户名
	 * @param callback :回调函数
	 */
	public RealNameDialog(Context context, boolean cancelable, int type, String userName, final ActionCallBack callback) {
		super(context);
		this.cancelable = cancelable;
		this.type = type;
		this.userName = userName;
		this.actionCallback = callback;

		setCancelable(cancelable);
	}

	// CacheManager 的实名弹窗（登录后，可取消）
	public RealNameDialog(Context context) {
		// Defaults: cancelable, type 0 (so isLogin follows MixSDK.isLogin), no user name and no
		// callback.
		this(context, true, 0, null, null);
	}

	public void setCallback(ActionCallBack callback) {
		this.actionCallback = callback;
	}

	public void release() {
		dismiss();
	}

	private void submit() {
		// 关闭键盘
		try {
			// Hides the keyboard for whichever field has focus; any exception is swallowed so it
			// cannot stop the submit.
			if (idCardEdit.isFocused()) {
				KeyboardUtils.hideKeyboard(mContext, idCardEdit);
			}
			else if (nameEdit.isFocused()) {
				KeyboardUtils.hideKeyboard(mContext, nameEdit);
			}
		} catch (Exception e) {

		}
		// 真实姓名
		String nameStr = nameEdit.getText().toString();
		// A blank name stops here with a toast and sends nothing; the ID field is checked the same
		// way only after the name passes.
		if (!ValidationUtil.isNotBlank(nameStr)) {
			ToastUtils.show("(MixSDK)请输入真实姓名");
			return;
		}
		// 身份证
		String idCardStr = idCardEdit.getText().toString();
		if (!ValidationUtil.isNotBlank(idCardStr)) {
			ToastUtils.show("(MixSDK)请输入成人身份证号");
			return;
		}
		// Cancelling the loading dialog cancels and drops whatever request verifyRequest holds at
		// that moment.
		DialogManager.getInstance().showLoadingDialog(mContext, "加载中...")
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						verifyRequest.cancel();
						verifyRequest = null;
					}
				});
		// The earlier request is cancelled before a new one is built, so at most one verification
		// runs.
		if (verifyRequest != null) {
			verifyRequest.cancel();
			verifyRequest = null;
		}
		verifyRequest = new RealNameVerifyRequest(mContext);
		verifyRequest.verify(new ActionCallBack() {
			@Override
			public void onActionResult(int resultCode, Object obj) {
				DialogManager.getInstance().dismissLoadingDialog();
				// Any code other than 1, 2 or 5 only hides the loading dialog and leaves the form
				// open for another try.
				switch (resultCode) {
					case 1:
						if (isLogin()) {
							// 成功后，如果session未过期，恢复会话
							if (!AccountHelper.isSessionExpired() && UserManager.isRealNameRequired()) {
								AccountHelper.restoreSession(MixSDK.getContext());
							}
						}
						DialogManager.getInstance().closeRealNameDialog();
						actionCallback.onActionResult(1, null);
						break;
					case 2:
						// Marker "1" and a RealNameVerifiedInfo object only run relogin and keep
						// the dialog open; marker "2" also closes it and reports 3; any other
						// object does nothing.
						if (obj != null && "1".equals(obj)) {
							relogin();
							return;
						}
						else if (obj != null && "2".equals(obj)) {
							relogin();
							DialogManager.getInstance().closeRealNameDialog();
							actionCallback.onActionResult(3, null);
							return;
						}
						else if (obj != null && obj instanceof RealNameVerifiedInfo) {
							relogin();
							return;
						}
						return;
					// Code 5 closes the dialog in every branch: when not logged in it reports 1,
					// otherwise it clears an expired session and reports 3.
					case 5:
						DialogManager.getInstance().closeRealNameDialog();
						if (!isLogin()) {
							DialogManager.getInstance().closeRealNameDialog();
							actionCallback.onActionResult(1, null);
							break;
						}
						// 如果session已经过期，清除会话
						if (AccountHelper.isSessionExpired()) {
							AccountHelper.clearSession(MixSDK.getContext());
						}
						DialogManager.getInstance().closeRealNameDialog();
						actionCallback.onActionResult(3, null);
						return;
					default:
						break;
				}
			}
		}, nameStr, idCardStr, userName);
	}

	/**
	 * Clears the stored session only when isLogin holds and the session has expired; otherwise
	 * nothing happens.
	 */
	private void relogin() {
		//需要重新登录账户
		if (isLogin() && AccountHelper.isSessionExpired()) {
			AccountHelper.clearSession(MixSDK.getContext());
		}
	}

	private void initListener() {
		// The close icon reports 3, the same code used by code 5 and marker "2".
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogManager.getInstance().closeRealNameDialog();
				actionCallback.onActionResult(3, null);
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void initView() {
		closeButton = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_real_name_iv_close");
		nameEdit = (EditText) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_real_name_et_name");
		idCardEdit = (EditText) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_real_name_et_idcard");
		confirmButton = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_real_name_tv_confirm");
		tipText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_real_name_tv_tip");

		// 设置输入框过滤
		ValidationUtil.setNoSpaceFilter(nameEdit);
		ValidationUtil.setNoSpaceFilter(idCardEdit);
		if (type != 5) {
		}
		tipText.setText("根据相关规定，网络游戏用户需要进行实名认证，为保障你能顺畅享受游戏，请先进行实名认证！");
		// A non-cancelable dialog hides the icon, leaving confirm as the only button.
		closeButton.setVisibility(cancelable ? View.VISIBLE : View.GONE);
	}

	private boolean isLogin() {
		// Example: type 0 returns MixSDK.isLogin(); type 5 returns false without asking.
		return type != 1 && type != 2 && type != 5 && type != 6 ? MixSDK.isLogin() : false;
	}

	@Override
	public void onPrepare() {
		// initView must run first, since initListener attaches to the widgets it looks up.
		initView();
		initListener();
	}

	@Override
	public View getContentView() {
		return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_real_name");
	}
}
