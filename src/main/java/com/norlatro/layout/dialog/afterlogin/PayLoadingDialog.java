/*
 * Shows a small loading dialog and drives a payment request to its first result. After onPrepare,
 * a 100 ms timer hands control to the main thread. For a logged-in user with a valid session, it
 * then fetches user info to check real-name status, possibly passing through real-name and
 * phone-binding dialogs, before showLoadingAndPay. Payment goes either through the web channel,
 * whose created order feeds the SDK channel, or straight to the SDK channel, whose pre-order
 * result opens the pay center. Outcomes go to payCallback as 1 or 3, and cancelling stops
 * whichever channel or login request was started.
 */
package com.norlatro.layout.dialog.afterlogin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.BaseLoginView;
import com.norlatro.layout.bean.PayOrderInfo;
import com.norlatro.layout.bean.PreOrderInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.response.DeepCreateResponse;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.SdkConstants;
import com.norlatro.layout.dialog.TipDialog;
import com.norlatro.layout.helper.AccountHelper;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.launcher.CacheManager;
import com.norlatro.layout.launcher.CallbackManager;
import com.norlatro.layout.launcher.DialogManager;
import com.norlatro.layout.launcher.FloatViewManager;
import com.norlatro.layout.launcher.MenuActivityLauncher;
import com.norlatro.layout.request.LoginFlow;
import com.norlatro.layout.request.sdk.SdkPayChannel;
import com.norlatro.layout.request.web.WebPayChannel;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.util.ScreenUtils2;

import java.util.Timer;
import java.util.TimerTask;

public class PayLoadingDialog extends BaseLoginView implements DialogInterface.OnCancelListener {
    private TextView messageText;
    private View loadingContent;
    /**
     * Window size in dp, applied in show.
     */
    private final int loadingWidth = 260;
    private final int loadingHeight = 80;

    // 商品信息
    private PayOrderInfo orderInfo;

    /**
     * Receives 1 when a pay list is ready and the pay center is being opened, and 3 on any
     * failure, refusal or cancel.
     */
    private ActionCallBack payCallback;

    /**
     * Both callbacks are built in initCallBack, which onPrepare runs before the delayed start that
     * leads to the pay methods.
     */
    private ActionCallBack createOrderCallback;
    private ActionCallBack preOrderCallback;

    private WebPayChannel webPayChannel;
    private SdkPayChannel sdkPayChannel;

    private LoginFlow loginFlow;

    public PayLoadingDialog(Context context, PayOrderInfo orderInfo, ActionCallBack callBack) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // With the back key and outside touches disabled, onCancel runs only through an explicit
        // cancel() call.
        setOnCancelListener(this);
        this.mContext = context;
        // Later setOrder and setUserName calls go to this new PayOrderInfo, not to the caller's
        // object.
        this.orderInfo = new PayOrderInfo(orderInfo);
        this.payCallback = callBack;
    }

    private void verifyIdentityThenPay() {
        // Without a logged-in user and a valid session, the identity check is skipped and payment
        // starts at once.
        if (UserManager.isLoggedIn() && UserManager.isSessionValid()) {
            // Kept in a field so onCancel can cancel this request.
            loginFlow = new LoginFlow(mContext);
            loginFlow.requestUserInfo(null, new ActionCallBack() {
                @Override
                public void onActionResult(int resultCode, Object data) {
                    if (resultCode == 1) {
                        UserInfo userInfo = (UserInfo) data;
                        String isIdVerified = userInfo.getIsIdVerified();

                        // For "1", the real-name monitor is started if not running and payment
                        // goes ahead. Otherwise the monitor is stopped: for "0" and "3" a tip leads
                        // to the real-name form, any other value shows a tip and then reports 3.
                        if ("1".equals(isIdVerified)) {
                            if (!AccountHelper.isRunning() && UserManager.isLoggedIn()) {
                                AccountHelper.startRealNameMonitor(MixSDK.getContext());
                            }
                            showLoadingAndPay();
                        } else if ("0".equals(isIdVerified) || "3".equals(isIdVerified)) {
                            if (AccountHelper.isRunning()) {
                                AccountHelper.clearCache(MixSDK.getContext());
                            }
                            // A one-element array lets the click listener, created before the
                            // dialog exists, reach the dialog to dismiss it.
                            final TipDialog[] dialogHolder = {null};
                            dialogHolder[0] = new TipDialog(mContext, "提示", "您需要完成实名认证才可以继续支付", "", "知道了", null, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogHolder[0].dismiss();
                                    showRealNameDialog();
                                }
                            });
                            dialogHolder[0].setCancelable(false);
                            dialogHolder[0].show();
                        } else {
                            if (AccountHelper.isRunning()) {
                                AccountHelper.clearCache(MixSDK.getContext());
                            }
                            final TipDialog[] dialogHolder = {null};
                            dialogHolder[0] = new TipDialog(mContext, "提示", "您当前实名认证尚未通过，无法发起支付", "", "知道了", null, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogHolder[0].dismiss();
                                    // Reports failure directly; no payment is attempted for this
                                    // status.
                                    payCallback.onActionResult(3, null);
                                }
                            });
                            dialogHolder[0].setCancelable(false);
                            dialogHolder[0].show();
                        }
                    } else {
                        // Any non-1 result from the login flow falls back to the real-name form.
                        showRealNameDialog();
                    }
                }
            });
        } else {
            showLoadingAndPay();
        }
    }

    private void showRealNameDialog() {
        // INVISIBLE hides the spinner and text while keeping the dialog's layout size.
        loadingContent.setVisibility(View.INVISIBLE);
        DialogManager.getInstance().showRealNameDialog(mContext, true, 8, null, new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object data) {
                if (resultCode == 1) {
                    // A user with no bound phone must bind one first; when there is no user info
                    // at all, the phone check is skipped and payment starts.
                    if (UserManager.getUserInfo() != null && TextUtils.isEmpty(UserManager.getUserInfo().getBindingPhone())) {
                        showBindPhoneDialog();
                    } else {
                        showLoadingAndPay();
                    }
                } else {
                    // Failure or cancel closes this dialog and is reported through the global
                    // pay callback's onPayCancel, not through payCallback.
                    DialogManager.getInstance().dismissLoginDialog();
                    DialogManager.getInstance().dismissPayDialog();
                    if (CallbackManager.getInstance().getPayCallBack() != null) {
                        CallbackManager.getInstance().getPayCallBack().onPayCancel();
                    }
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the real-name dialog takes the same path as a failed result.
                DialogManager.getInstance().dismissLoginDialog();
                DialogManager.getInstance().dismissPayDialog();
                if (CallbackManager.getInstance().getPayCallBack() != null) {
                    CallbackManager.getInstance().getPayCallBack().onPayCancel();
                }
            }
        });
    }

    /**
     * Pre-orders with orderInfo; preOrderCallback receives the pay list.
     */
    private void payBySdkChannel() {
        sdkPayChannel = new SdkPayChannel(mContext);
        sdkPayChannel.pay(orderInfo, preOrderCallback);
    }

    /**
     * Creates an aggregate order first; createOrderCallback then passes the order id on to the SDK
     * channel.
     */
    private void payByWebChannel() {
        webPayChannel = new WebPayChannel(mContext);
        webPayChannel.pay(orderInfo, createOrderCallback);
    }

    private void showBindPhoneDialog() {
        // Payment resumes on any dismissal of the bind-phone dialog, whether or not a phone was
        // bound.
        DialogManager.getInstance().showBindPhone(mContext, UserManager.getUserInfo(), true).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                DialogManager.getInstance().clearBindPhoneDialog();
                showLoadingAndPay();
            }
        });
    }

    private void showLoadingAndPay() {
        loadingContent.setVisibility(View.VISIBLE);
        // The flag chooses between the two routes, and both end in payBySdkChannel.
        if (SdkConstants.aggregatePayEnabled) {
            payByWebChannel();
        } else {
            payBySdkChannel();
        }
    }

    private void initCallBack() {
        createOrderCallback = new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object obj) {
                // The loading dialog held by DialogManager is closed on both outcomes.
                DialogManager.getInstance().dismissLoadingDialog();
                if (resultCode == 1) {
                    DeepCreateResponse response = (DeepCreateResponse) obj;
                    // The server order id and the current user name go into orderInfo before the
                    // SDK pre-order.
                    orderInfo.setOrder(response.getOrderid());
                    if (UserManager.getUserInfo() != null) {
                        orderInfo.setUserName(UserManager.getUserInfo().getUserName());
                    }
                    payBySdkChannel();
                } else {
                    // On failure obj is read as an error message; a null or empty message shows
                    // the default text.
                    String err = (String) obj;
                    if (TextUtils.isEmpty(err)) {
                        ToastUtils.show("(MixSDK)聚合下单失败，请稍候重试");
                    } else {
                        ToastUtils.show(err);
                    }
                    payCallback.onActionResult(3, null);
                }
            }
        };

        preOrderCallback = new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object data) {
                // Success needs a non-null result with at least one pay method; a result with an
                // empty pay list still ends in code 3.
                if (resultCode == 1) {
                    PreOrderInfo preOrderInfo = (PreOrderInfo) data;
                    if (preOrderInfo == null) {
                        ToastUtils.show("(MixSDK)预下单失败-1");
                        payCallback.onActionResult(3, null);
                    } else if (preOrderInfo.getPayList() == null || preOrderInfo.getPayList().size() == 0) {
                        ToastUtils.show("(MixSDK)支付列表为空，请稍候重试");
                        payCallback.onActionResult(3, null);
                    } else {
                        // Success is reported before the pay center starts. The cast requires this
                        // dialog to have been created with an Activity context.
                        payCallback.onActionResult(1, null);
                        MenuActivityLauncher.startPayCenterActivity((Activity) mContext, preOrderInfo);
                    }
                } else {
                    // A failed pre-order also closes the login dialog and hides the floating view
                    // before reporting 3.
                    DialogManager.getInstance().dismissLoginDialog();
                    FloatViewManager.getInstance().hide();
                    ToastUtils.show("(MixSDK)预下单失败-2");
                    payCallback.onActionResult(3, null);
                }
            }
        };
    }

    private void initView() {
        // showLoadingAndPay and showRealNameDialog toggle this view's visibility.
        loadingContent = ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_laoding_content");
        messageText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_loading_tv_msg");
        messageText.setText("订单加载中...");
    }

    @Override
    public void onPrepare() {
        initView();
        initCallBack();
        // Runs synchronously, before the delayed payment flow begins.
        CacheManager.getInstance().init(mContext);

        // verifyIdentityThenPay touches views and opens dialogs, so it runs on the main looper.
        // The Timer thread only posts the message after 100 ms, then ends.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                verifyIdentityThenPay();
            }
        };

        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                timer.cancel();
            }
        };
        timer.schedule(task, 100);
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_loading");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only channels and requests that were started are non-null and cancelled; loginFlow is
        // cleared so a repeated cancel skips it.
        if (sdkPayChannel != null) {
            sdkPayChannel.cancel();
        }
        if (webPayChannel != null) {
            webPayChannel.cancel();
        }
        if (loginFlow != null) {
            loginFlow.cancel();
            loginFlow = null;
        }
        DialogManager.getInstance().dismissLoginDialog();
        FloatViewManager.getInstance().hide();
        ToastUtils.show("(MixSDK)退出支付");
        // A cancel is reported as code 3, the same as a failure.
        payCallback.onActionResult(3, null);
    }

    @Override
    public void show() {
        super.show();
        // Sizing happens after super.show(); the window becomes 260 by 80 dp, converted to pixels
        // by dip2px and centred on screen.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = ScreenUtils2.dip2px(mContext, loadingWidth);
            wlp.height = ScreenUtils2.dip2px(mContext, loadingHeight);
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
        }
    }
}
