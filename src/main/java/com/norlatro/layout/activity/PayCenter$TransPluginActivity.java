/*
 * Shows a pre-placed order with its product, amount and pay ways, lets the player pick a voucher,
 * and opens the chosen way's pay page. The voucher choice is held in a field and read both by the
 * price line and by the pay URL. The paying flag links the two halves of the flow: pay sets it and
 * starts the pay page. The next onResume clears it and queries the order once. Every ending
 * reports to the shared PayCallBack and then finishes.
 */
package com.norlatro.layout.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.bean.PayVoucher;
import com.norlatro.layout.bean.PreOrderInfo;
import com.norlatro.layout.callback.PayCallBack;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.SelectVoucherCallBack;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.launcher.ActivityStack;
import com.norlatro.layout.launcher.CallbackManager;
import com.norlatro.layout.launcher.DialogManager;
import com.norlatro.layout.launcher.MenuActivityLauncher;
import com.norlatro.layout.request.sdk.SdkPayChannel;

/*
 *  支付中心：显示预下单的订单和支付方式，可选代金券，经所选方式的支付页（网页/扫码）支付；
 *  从支付页回来时查询订单：已支付告知 onPaySuccess，否则 onPayFailed；关闭告知 onPayCancel
 */
public class PayCenter$TransPluginActivity extends Activity {
    /**
     * Read once from the intent in onCreate and used for the rest of the activity's life. It
     * supplies the product, amount, vouchers, pay ways and order number.
     */
    private PreOrderInfo preOrderInfo;
    private PayVoucher voucher;// 选中的代金券，null 为不使用
    private boolean paying;// 已打开支付页，回来时查询订单
    /**
     * Kept in a field so onBackPressed can cancel a query that is still running before it reports
     * the cancel.
     */
    private SdkPayChannel orderQuery;
    private TextView voucherText;
    private TextView priceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered under the class name so it can be found through ActivityStack, and removed
        // under the same key in onDestroy.
        ActivityStack.getInstance().putActivity(PayCenter$TransPluginActivity.class.getName(), this);
        // The intent must carry a serialized PreOrderInfo under "pre_order_info", because every
        // view set up below reads from it.
        preOrderInfo = (PreOrderInfo) getIntent().getSerializableExtra("pre_order_info");
        ReflectResource res = ReflectResource.getInstance(this);
        View content = res.getLayoutView("mixsdk_activity_pay_center");
        setContentView(content);
        ((TextView) res.getWidgetView(content, "mixsdk_pay_tv_product")).setText(preOrderInfo.getProductName());
        ((TextView) res.getWidgetView(content, "mixsdk_pay_tv_amount")).setText(preOrderInfo.getAmount() + "元");
        voucherText = (TextView) res.getWidgetView(content, "mixsdk_pay_tv_voucher");
        priceText = (TextView) res.getWidgetView(content, "mixsdk_pay_tv_price");
        // The first call runs with voucher still null, so the screen opens with the "no voucher"
        // text and the full amount.
        showPrice();
        res.getWidgetView(content, "mixsdk_pay_layout_voucher").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the order amount along with the vouchers, and the selection comes back
                // through the callback, which refreshes the price.
                DialogManager.getInstance().showVoucherSelectDialog(PayCenter$TransPluginActivity.this, preOrderInfo.getVouchers(), preOrderInfo.getAmount(), new SelectVoucherCallBack() {
                    @Override
                    public void onSelectDataResult(PayVoucher selected) {
                        voucher = selected;
                        showPrice();
                    }
                });
            }
        });
        res.getWidgetView(content, "mixsdk_pay_iv_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through onBackPressed, so it cancels any running query and reports
                // onPayCancel just like the back key.
                onBackPressed();
            }
        });
        LinearLayout ways = (LinearLayout) res.getWidgetView(content, "mixsdk_pay_layout_ways");
        // Adds one button per pay way, in list order. Each listener captures its own final way.
        for (final PreOrderInfo.PayWay way : preOrderInfo.getPayList()) {
            Button button = new Button(this);
            button.setText(way.getName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay(way);
                }
            });
            ways.addView(button);
        }
    }

    private void showPrice() {
        voucherText.setText(voucher == null ? "不使用代金券" : voucher.getVoucher_name());
        // The price is the amount minus the voucher value, clamped at zero. For example, 30 - 5
        // shows "25.0元" and 10 - 20 shows "0.0元". Because price is a double, the text always has a
        // decimal part.
        double price = preOrderInfo.getAmount() - (voucher == null ? 0 : voucher.getVoucher_amount());
        priceText.setText(Math.max(price, 0) + "元");
    }

    // 打开所选方式的支付页，代金券随支付页地址带上
    private void pay(PreOrderInfo.PayWay way) {
        // With a voucher, "&voucher_id=<id>" is added to the way's URL. Without one, the URL is
        // used unchanged.
        String url = way.getUrl() + (voucher == null ? "" : "&voucher_id=" + voucher.getVoucher_id());
        // Set before the page starts so the onResume that follows the return from the pay page
        // knows to query.
        paying = true;
        // Type "qr" opens the QR page. Any other type, including null, opens the web pay page with
        // GlobalConfig.FULL_SCREEN.
        if ("qr".equals(way.getType())) {
            MenuActivityLauncher.startQRWebActivity(this, way.getName(), url, preOrderInfo.getOrderNo());
        } else {
            MenuActivityLauncher.startWebPayActivity(this, way.getName(), url, GlobalConfig.FULL_SCREEN, preOrderInfo.getOrderNo());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first display and after other interruptions, and paying is false
        // then, so no query is made.
        if (paying) {
            // Cleared before the query starts so that a later resume does not query the same order
            // again.
            paying = false;
            orderQuery = new SdkPayChannel(this);
            orderQuery.queryOrder(preOrderInfo.getOrderNo(), new ActionCallBack() {
                @Override
                public void onActionResult(int result, Object data) {
                    PayCallBack callBack = CallbackManager.getInstance().getPayCallBack();
                    // Success needs both a result of 1 and a returned order status of "1". Any
                    // other result or status reports onPayFailed.
                    if (result == 1 && "1".equals(((PreOrderInfo) data).getStatus())) {
                        callBack.onPaySuccess();
                    } else {
                        callBack.onPayFailed();
                    }
                    // The activity finishes after either outcome, so each query ends the pay
                    // center.
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (orderQuery != null) {
            orderQuery.cancel();
        }
        // Cancel is reported even when a pay page was opened, as long as the player leaves before
        // the query calls back.
        CallbackManager.getInstance().getPayCallBack().onPayCancel();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(PayCenter$TransPluginActivity.class.getName());
    }

    // 小程序支付返回："..._pay_success" 告知成功，否则失败
    public void JumpToWXMiniProgramOverOrPayCallback(String result) {
        PayCallBack callBack = CallbackManager.getInstance().getPayCallBack();
        if (callBack != null) {
            // Only the ending matters here. For example, "x_pay_success" reports success, and any
            // other string reports failure.
            if (result.endsWith("pay_success")) {
                callBack.onPaySuccess();
            } else {
                callBack.onPayFailed();
            }
        }
        finish();
    }
}
