/*
 * Exercises MixSDK.pay end to end under Robolectric: the checks that refuse an order, the
 * real-name gate, the pay center with its vouchers and pay methods, and results coming in through
 * payResultFromWechat. Every test starts from setUp's verified, logged-in player1 with aggregate
 * pay off. Each pay outcome lands in the single result field through callBack, so a test clears it
 * before a pay whose outcome it wants to see. Robolectric only records the activities the SDK asks
 * for, so payCenter and the tests build them from those intents. Views are then found by resource
 * name with id or by exact text with labelled, and text flattens a view tree for substring checks.
 */
package com.norlatro.layout.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlatro.layout.MixTestCase;
import com.norlatro.layout.activity.PayCenter$TransPluginActivity;
import com.norlatro.layout.activity.QRWebActivity$TransPluginActivity;
import com.norlatro.layout.activity.WebPayActivity$TransPluginActivity;
import com.norlatro.layout.bean.PayOrderInfo;
import com.norlatro.layout.bean.PreOrderInfo;
import com.norlatro.layout.callback.PayCallBack;
import com.norlatro.layout.constant.SdkConstants;
import com.norlatro.layout.data.ConfigStore;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.dialog.BindPhoneDialog;
import com.norlatro.layout.dialog.TipDialog;
import com.norlatro.layout.dialog.afterlogin.RealNameDialog;
import com.norlatro.layout.dialog.afterlogin.UnusedVoucherDialog;
import com.norlatro.layout.helper.AccountHelper;
import com.norlatro.layout.launcher.CallbackManager;
import com.norlatro.layout.launcher.DialogManager;
import com.norlatro.layout.widget.refresh.PullToRefreshLayout;
import com.norlatro.layout.widget.refresh.PullableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MixPayTest extends MixTestCase {

    /**
     * The last outcome callBack reported: "success", "failed" or "cancel". It is null until a
     * report arrives, and each report overwrites the previous one.
     */
    private String result;
    /**
     * The same instance is passed to every pay call and to CallbackManager, so whichever path
     * reports, the outcome ends up in result.
     */
    private final PayCallBack callBack = new PayCallBack() {
        @Override
        public void onPaySuccess() {
            result = "success";
        }

        @Override
        public void onPayFailed() {
            result = "failed";
        }

        @Override
        public void onPayCancel() {
            result = "cancel";
        }
    };

    @Before
    public void setUp() throws Exception {
        // aggregatePayEnabled is static and aggregatePayCreatesTheAggregateOrderBeforeThePreOrder
        // turns it on, so it is forced off before every test.
        SdkConstants.aggregatePayEnabled = false;
        auth("Screentype", "2");
        // A logged-in, verified player.
        server.pay.idVerified.put("player1", "1");
        // idVerified "1" is set before the login. realNameForm later changes it to "0", and the
        // refused case changes it to "2".
        logIn("player1");
    }

    @After
    public void tearDown() {
        // DialogManager's singleton state would otherwise carry a tip, real-name or voucher dialog
        // into the next test.
        DialogManager.getInstance().dismissAllDialogs();
    }

    /**
     * Builds an order for player1 with fixed product and role fields; only the game's order number
     * and the amount vary. The tests use amounts of 60, 6 and 0.5.
     */
    private static PayOrderInfo order(String cpOrder, double amount) {
        PayOrderInfo order = new PayOrderInfo();
        order.setUserName("player1");
        order.setAmount(amount);
        order.setOrder(cpOrder);
        order.setPlayerName("hero");
        order.setPlayerId("r1");
        order.setProductName("60 gems");
        order.setServerNum("s1");
        order.setExtra("x");
        return order;
    }

    /** Pays and starts the pay center the SDK asked for. */
    private ActivityController<PayCenter$TransPluginActivity> payCenter(PayOrderInfo order) throws Exception {
        // result is cleared first, so the awaits after a later pause and resume see only this
        // order's outcome.
        result = null;
        MixSDK.pay(game, order, callBack);
        // The pay center starts only after the pre-order exchange, so the test waits until an
        // intent is recorded. peek leaves the intent queued for getNextStartedActivity to take on
        // the next line.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(PayCenter$TransPluginActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    private static String text(View v) {
        // Walks the tree depth first. Each TextView, buttons included, adds its text followed by
        // "|", and containers add nothing of their own. The result is the labels in tree order,
        // such as "60 gems|关闭|60.0元|".
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static View labelled(View v, String label) {
        // Matches the whole text exactly and returns the first match in depth-first order. With no
        // match the result is null, so click then throws a NullPointerException.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = labelled(((ViewGroup) v).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(Activity activity, String label) {
        labelled(activity.getWindow().getDecorView(), label).performClick();
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    @Test
    public void verifiedPlayerPaysInThePayCenterAndHearsFailedWhileUnpaidAndSuccessOncePaid() throws Exception {
        ActivityController<PayCenter$TransPluginActivity> center = payCenter(order("cp-1", 60));
        // The product, the close label, the amount, the voucher row with no voucher chosen, the
        // amount again, then the two pay methods. The amount 60 prints as 60.0 because it is a
        // double.
        assertTrue(text(center.get().getWindow().getDecorView()).contains("60 gems|关闭|60.0元|代金券|不使用代金券|60.0元|网页支付|扫码支付|"));
        // The pre-order the server received carries the game's order number cp-1 in its order
        // field.
        assertEquals("cp-1", server.pay.orders.values().iterator().next().get("order"));
        click(center.get(), "网页支付");
        Intent page = shadowOf(center.get()).getNextStartedActivity();
        assertEquals(WebPayActivity$TransPluginActivity.class.getName(), page.getComponent().getClassName());
        WebPayActivity$TransPluginActivity web = Robolectric.buildActivity(WebPayActivity$TransPluginActivity.class, page).setup().get();
        // The web page loads exactly the URL the pay center put into KEY_URL.
        assertEquals(page.getStringExtra("KEY_URL"), shadowOf((WebView) web.findViewById(id("mixsdk_web_webview"))).getLastLoadedUrl());
        // Pausing and resuming the pay center is the player coming back from the page. The order
        // is not in server.pay.paid, so the outcome is failed and the center finishes.
        center.pause().resume();
        await(() -> result != null);
        assertEquals("failed", result);
        assertTrue(center.get().isFinishing());

        // A second order, cp-2. payCenter clears result before paying, so the earlier "failed"
        // cannot satisfy the await.
        center = payCenter(order("cp-2", 60));
        click(center.get(), "扫码支付");
        page = shadowOf(center.get()).getNextStartedActivity();
        assertEquals(QRWebActivity$TransPluginActivity.class.getName(), page.getComponent().getClassName());
        // Marking the KEY_ORDER order as paid before the resume turns the same resume into
        // success.
        server.pay.paid.add(page.getStringExtra("KEY_ORDER"));
        center.pause().resume();
        await(() -> result != null);
        assertEquals("success", result);
    }

    @Test
    public void orderRefusedByTheChecksOrTheServerIsCancelled() throws Exception {
        // An amount of 0.5 is refused before any request: result is already cancel, without any
        // await.
        MixSDK.pay(game, order("cp-1", 0.5), callBack);
        assertEquals("cancel", result);

        // The first cp-1 order at 6 goes through and creates the one server order. Paying cp-1
        // again is refused by the server, giving cancel and a toast ending in -2, and the order
        // count stays at 1.
        payCenter(order("cp-1", 6));
        result = null;
        MixSDK.pay(game, order("cp-1", 6), callBack);
        await(() -> result != null);
        assertEquals("cancel", result);
        assertEquals("(MixSDK)预下单失败-2", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.pay.orders.size());
    }

    @Test
    public void aggregatePayCreatesTheAggregateOrderBeforeThePreOrder() throws Exception {
        SdkConstants.aggregatePayEnabled = true;
        // With aggregate pay on, the server first records a deep order that maps its own id to
        // cp-1. The pre-order then carries that id instead of cp-1, and the pay center intent
        // holds a PreOrderInfo for 6.0.
        Intent started = payCenter(order("cp-1", 6)).getIntent();
        String deepOrder = server.pay.deepOrders.keySet().iterator().next();
        assertEquals("cp-1", server.pay.deepOrders.get(deepOrder));
        assertEquals(deepOrder, server.pay.orders.values().iterator().next().get("order"));
        assertEquals(6.0, ((PreOrderInfo) started.getSerializableExtra("pre_order_info")).getAmount(), 0);
    }

    /** A player who must pass real-name first: the tip, then the real-name form. */
    private RealNameDialog realNameForm() throws Exception {
        // idVerified "0" makes the pay stop at a tip instead of opening the pay center.
        server.pay.idVerified.put("player1", "0");
        MixSDK.pay(game, order("cp-1", 6), callBack);
        await(() -> ShadowDialog.getLatestDialog() instanceof TipDialog);
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.onBackPressed(); // only its button answers
        assertTrue(tip.isShowing() && text(tip.getWindow().getDecorView()).contains("您需要完成实名认证才可以继续支付"));
        labelled(tip.getWindow().getDecorView(), "知道了").performClick();
        // Pressing the tip's button replaces the tip with the form, which then becomes the latest
        // dialog.
        RealNameDialog form = (RealNameDialog) ShadowDialog.getLatestDialog();
        idle();
        // 300 pixels equals 300dp only at a density of 1.0, which is Robolectric's default mdpi
        // unless a test sets another.
        assertEquals(300, form.mContentView.getWidth()); // its layout's 300dp
        return form;
    }

    @Test
    public void aPlayerVerifiedThroughTheRealNameFormGoesOnToThePayCenter() throws Exception {
        RealNameDialog form = realNameForm();
        // After confirm, the server marks player1 verified and the SDK offers to bind a phone
        // before paying.
        form.nameEdit.setText("张三");
        form.idCardEdit.setText("110101199003078013");
        form.confirmButton.performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof BindPhoneDialog);
        assertTrue(server.login.users.get("player1").idVerified);
        ShadowDialog.getLatestDialog().cancel(); // no phone bound: the pay goes on
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(PayCenter$TransPluginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playerWhoClosesTheRealNameFormOrWasRefusedGetsNoOrder() throws Exception {
        // Closing the form ends the pay with cancel and leaves no dialog showing.
        realNameForm().closeButton.performClick();
        assertEquals("cancel", result);
        assertFalse(DialogManager.getInstance().isDialogShowing());

        // a refused player: the real-name monitor stops, the player stays logged in
        ConfigStore.getInstance().setString("REPORT_BEHAVIOR_LOGIN", server.url() + "realname/behavior/login");
        AccountHelper.startRealNameMonitor(app);
        await(() -> server.login.centreReports.contains("login:player1"));
        result = null;
        // "2" is the refused state, which is different from the "0" that opens the form.
        server.pay.idVerified.put("player1", "2");
        MixSDK.pay(game, order("cp-1", 6), callBack);
        await(() -> text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("尚未通过"));
        // As with the first tip, back is ignored and only the button closes it.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        labelled(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了").performClick();
        assertEquals("cancel", result);
        assertFalse(DialogManager.getInstance().isDialogShowing());
        // No pre-order reached the server, the refusal stopped the monitor, and the session is
        // kept.
        assertTrue(server.pay.orders.isEmpty());
        assertFalse(AccountHelper.isRunning());
        assertTrue(MixSDK.isLogin());
    }

    @Test
    public void playerChoosesAVoucherSeesTheUnusableOnesAndClosesThePayCenter() throws Exception {
        // v5 is worth 5 and needs 30, v20 is worth 20 and needs 100, and old is worth 8 with its
        // last argument true. For an order of 60, v5 can be used, v20 cannot because 100 > 60, and
        // old appears only in the unusable list.
        server.pay.addVoucher("player1", "v5", 5, 30, false);
        server.pay.addVoucher("player1", "v20", 20, 100, false);
        server.pay.addVoucher("player1", "old", 8, 0, true);
        UserManager.setRoleInfo(null); // no role reported yet
        PayCenter$TransPluginActivity center = payCenter(order("cp-1", 60)).get();
        center.findViewById(id("mixsdk_pay_layout_voucher")).performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        ListView list = select.findViewById(id("mixsdk_pay_lv_voucher"));
        // Row 1 (v20) is refused with a toast quoting its 100 threshold, and the list stays open.
        // Row 0 (v5) is then chosen.
        list.performItemClick(null, 1, 1);
        assertEquals("订单满100元可用", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 0, 0);
        // idleFor moves the main looper clock 250 ms ahead, so the delayed close of the list runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));// the choice closes the voucher list
        // 60 minus the 5 voucher gives 55.0.
        assertTrue(text(center.getWindow().getDecorView()).contains("5元代金券|55.0元|"));
        click(center, "网页支付");
        // The chosen voucher reaches the pay URL as the last parameter, voucher_id=v5.
        assertTrue(shadowOf(center).getNextStartedActivity().getStringExtra("KEY_URL").endsWith("&voucher_id=v5"));

        center.findViewById(id("mixsdk_pay_layout_voucher")).performClick();// the player opens it again
        // The unusable tab opens a separate UnusedVoucherDialog whose list loads from the server.
        labelled(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "无效券").performClick();
        final Dialog unused = ShadowDialog.getLatestDialog();
        assertTrue(unused instanceof UnusedVoucherDialog);
        final ListView unusedList = unused.findViewById(id("mixsdk_pay_unuse_lv_listview"));
        await(() -> unusedList.getAdapter().getCount() > 0);
        assertTrue(text(unusedList.getAdapter().getView(0, null, unusedList)).contains("8元代金券|已过期|"));
        // Thirty more unusable vouchers are added after the first load, making 31. A refresh that
        // shows exactly 30 therefore shows a first page of 30, not the whole list.
        for (int i = 0; i < 30; i++) {
            server.pay.addVoucher("player1", "old" + i, 8, 0, true);
        }
        ((PullToRefreshLayout) unused.findViewById(id("mixsdk_pay_unuse_refresh_view_body"))).autoRefresh();// the player pulls down
        await(() -> unusedList.getAdapter().getCount() == 30);
        // Selecting row 29, the last, and idling puts the list at its end, where canPullUp is
        // expected to be true.
        unusedList.setSelection(29);
        idle();
        assertTrue(((PullableListView) unusedList).canPullUp());// and, at the end, can pull up for the next page

        // Closing the pay center directly reports cancel and finishes the activity.
        click(center, "关闭");
        assertEquals("cancel", result);
        assertTrue(center.isFinishing());
    }

    @Test
    public void wechatPayResultReachesThePayCenterOrTheGame() throws Exception {
        // With no pay center open, payResultFromWechat reaches the callback registered in
        // CallbackManager: 123004 gives success and 123005 gives failed.
        CallbackManager.getInstance().setPayCallBack(callBack);
        MixSDK.payResultFromWechat(123004);
        assertEquals("success", result);
        MixSDK.payResultFromWechat(123005);
        assertEquals("failed", result);

        PayCenter$TransPluginActivity center = payCenter(order("cp-1", 6)).get();
        // With a pay center open, 123006 is reported as failed and the center finishes.
        MixSDK.payResultFromWechat(123006);
        assertEquals("failed", result);
        assertTrue(center.isFinishing());
    }
}
