/*
 * Robolectric tests run the SDK's pay flow (the native screen and the web cashier), the pay pages'
 * JavaScript bridges, the heartbeat and a few helpers against a local HTTP server that is started
 * fresh for each test. Each test drives the SDK from a bare Activity and points it at that server
 * through manifest meta-data. It then reads what the SDK reports through one ICallback, which
 * appends "code:msg" strings to results. Helpers capture the pay page the SDK started and look up
 * the server's record of that order. They also pump the main looper until a report arrives, so
 * each test checks codes in the order they came.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import prj.iyinghun.platform.sdk.buy.BuyActivity;
import prj.iyinghun.platform.sdk.buy.PayManager;
import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.DeviceInfo;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.statistics.HeartBeatManager;
import prj.iyinghun.platform.sdk.test.TestRegView;
import prj.iyinghun.platform.sdk.ui.webview.BuyJSInterface;
import prj.iyinghun.platform.sdk.ui.webview.BuyWebViewActivity;
import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;
import prj.iyinghun.platform.sdk.ui.webview.WebViewActivity;
import server.StandInServer;

/** The YH part: pay (native screen and web cashier), the pay pages' JS bridges, heartbeat, helpers. */
@RunWith(RobolectricTestRunner.class)
public class YhTest {

    private StandInServer server;
    private Activity game;
    /**
     * Filled by callback and drained by result(), which removes the oldest entry, so each test
     * must consume reports in arrival order. An empty list at a check means nothing was reported.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * A report of code 37 whose data has msg "x" becomes "37:x". Null data, or data without msg,
     * gives "37:".
     */
    private final ICallback callback = (code, data) -> results.add(code + ":" + (data == null ? "" : data.optString("msg")));

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port. Its url() becomes the SDK's base URL, so
        // requests reach this test's instance.
        server = new StandInServer(0).start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        setting("YH_BASE_URL", server.url());
        setting("YH_BUY_ACTIVITY", "true");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes into the meta-data of the package info held by Robolectric's package manager, where
     * the SDK reads its settings. It has to run before the SDK call that reads the key.
     */
    private void setting(String key, String value) throws Exception {
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData.putString(key, value);
    }

    /**
     * Amount is in the smallest unit. 600 shows as "6.0" on the native screen and reaches the
     * server as "600". A non-integer such as "6.5" makes the order fail.
     */
    private HashMap<String, Object> order(Object amount) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("amount", amount);
        map.put("product_name", "Gems");
        map.put("product_id", "gems.60");
        map.put("product_count", 1);
        map.put("role_id", "r1");
        map.put("server_id", "s1");
        map.put("cp_order_id", "cp-1");
        return map;
    }

    /**
     * startBuy only records the started activity, so the screen is built from the captured intent
     * and taken through setup() here.
     */
    private ActivityController<BuyActivity> buyScreen(Object amount) {
        PayManager.getInstance().startBuy(game, order(amount), callback);
        return Robolectric.buildActivity(BuyActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    private ActivityController<WebViewActivity> cashier() throws Exception {
        setting("YH_BUY_ACTIVITY", "false");
        PayManager.getInstance().startBuy(game, order(600), callback);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Pins the exact cashier URL built from the base URL, the order's amount and the product
        // name.
        assertEquals(server.url() + "yh/buy?total_fee=600&product=Gems", intent.getStringExtra("PARAM_URL"));
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    private static WebView webView(Activity activity) {
        // The SDK's WebView is expected as the first child of the content view; the cast fails
        // otherwise.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The pay page the SDK opened from activity once the server made the order. */
    private Intent payPage(Activity activity) throws InterruptedException {
        Intent page = null;
        // Order creation finishes off the main thread, so this polls up to 500 times, about 5
        // seconds, running queued main-thread work each time. If no page was started, page stays
        // null and getComponent() fails.
        for (int i = 0; i < 500 && page == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            page = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(BuyWebViewActivity.class.getName(), page.getComponent().getClassName());
        return page;
    }

    private Map<String, String> serverOrder(Intent page) {
        String url = page.getStringExtra("PARAM_URL");
        // The server keys orders by everything after "order_id=", skipping those 9 characters. For
        // example, "...&order_id=42" looks up "42".
        return server.yh.orders.get(url.substring(url.indexOf("order_id=") + 9));
    }

    private String result(Duration wait) throws InterruptedException {
        // Advancing the fake clock first fires delayed main-thread work such as timeouts and
        // timers. The loop then waits up to about 7 seconds for a report from a background thread.
        // remove(0) throws if none came.
        shadowOf(Looper.getMainLooper()).idleFor(wait);
        for (int i = 0; i < 700 && results.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return results.remove(0);
    }

    @Test
    public void payThroughTheNativeScreenAsksTheServerOnReturn() throws Exception {
        ActivityController<BuyActivity> buy = buyScreen(600);
        BuyActivity screen = buy.get();
        assertEquals("6.0", ((TextView) screen.findViewById(UIManager.getID(screen, "iyh_tv_product_amount"))).getText().toString());
        screen.findViewById(UIManager.getID(screen, "iyh_btn_ok")).performClick();
        Map<String, String> order = serverOrder(payPage(screen));
        assertEquals("600", order.get("amount"));
        // The native screen sends pay type 1000, while the cashier's bridge passes its own (2000
        // below).
        assertEquals("1000", order.get("payType"));
        assertEquals("cp-1", order.get("cpOrderId"));
        // Pausing and resuming acts as the user returning from the pay page. On resume the SDK
        // asks the server about the order, and because its status was left unset the game gets 37.
        buy.pause().resume();
        assertEquals("37:支付关闭,结果以游戏币到账为准", result(Duration.ofSeconds(2)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void payThroughTheWebCashierPaidIs32() throws Exception {
        ActivityController<WebViewActivity> web = cashier();
        WebView view = webView(web.get());
        // Robolectric's WebView loads no page, so the page-finished callback is fired by hand
        // before the bridge is used.
        view.getWebViewClient().onPageFinished(view, "");
        JavaInterface js = (JavaInterface) shadowOf(view).getJavascriptInterface("android");
        assertEquals("3001", js.getAppID());
        assertEquals("2001", js.getGameID());
        assertEquals("yh-demo-pay-key", js.getPaySign());
        js.startOpenUrl("{\"shareUrl\":\"http://127.0.0.1/share\"}");
        Intent share = shadowOf(web.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1/share", share.getAction() + " " + share.getDataString());
        js.invokePay(2000, js.getPayParams());
        Map<String, String> order = serverOrder(payPage(web.get()));
        assertEquals("2000", order.get("payType"));
        // Status 2 on the server's order makes the check on resume report paid, which reaches the
        // game as 32.
        order.put("status", "2");
        web.pause().resume();
        assertEquals("32:支付成功", result(Duration.ofSeconds(2)));
        assertTrue(web.get().isFinishing());
    }

    @Test
    public void payPagesAnswerThroughTheirJsBridges() throws Exception {
        ActivityController<BuyActivity> buy = buyScreen(600);
        buy.get().findViewById(UIManager.getID(buy.get(), "iyh_btn_ok")).performClick();
        BuyWebViewActivity page = Robolectric.buildActivity(BuyWebViewActivity.class, payPage(buy.get())).setup().get();
        BuyJSInterface bridge = (BuyJSInterface) shadowOf(webView(page)).getJavascriptInterface("android");
        // Status 3 from the pay page reaches the game as 34 only when the native screen resumes.
        bridge.buyCallBack(3);
        bridge.back2Game();
        assertTrue(page.isFinishing());
        buy.pause().resume();
        assertEquals("34:支付取消", result(Duration.ZERO));

        ActivityController<WebViewActivity> web = cashier();
        ((JavaInterface) shadowOf(webView(web.get())).getJavascriptInterface("android")).showPayQuitDialog();
        ShadowLooper.idleMainLooper();
        // Confirming the quit dialog cancels the payment and closes the cashier.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("34:支付取消", result(Duration.ZERO));
        assertTrue(web.get().isFinishing());
        // Destroying the cashier before its load timeout fires shows that the timeout then reports
        // nothing.
        web.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the closed cashier's load timeout
        assertTrue(results.isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        BuyWebViewActivity other = Robolectric.buildActivity(BuyWebViewActivity.class).setup().get();
        webView(other).getWebViewClient().onPageStarted(webView(other), "app://pay", null); // no app here takes it
        assertTrue(other.isFinishing());
    }

    @Test
    public void failuresReachTheGame() throws Exception {
        // The bad amount is refused before any request, and the screen finishes at once.
        assertTrue(buyScreen("6.5").get().isFinishing());
        assertEquals("33:创建订单失败,订单数据异常", result(Duration.ZERO));

        // After the server's key for app 3001 is changed, order creation fails and is reported as
        // 33.
        server.yh.apps.put("3001", "another-key");
        BuyActivity screen = buyScreen(600).get();
        screen.findViewById(UIManager.getID(screen, "iyh_btn_ok")).performClick();
        assertEquals("33:创建订单失败", result(Duration.ZERO));
        assertTrue(screen.isFinishing());

        // The server holds order creation for 5.5 seconds, long enough for the SDK to give up and
        // report 36.
        server.on("/yh/order/create", r -> {
            Thread.sleep(5500);
            return StandInServer.Reply.status(200);
        });
        ActivityController<WebViewActivity> web = cashier();
        WebView view = webView(web.get());
        view.getWebViewClient().onPageFinished(view, "");
        JavaInterface js = (JavaInterface) shadowOf(view).getJavascriptInterface("android");
        js.invokePay(1000, js.getPayParams());
        assertEquals("36:下单请求超时", result(Duration.ZERO));

        // This cashier never gets onPageFinished, so after 10 seconds of fake time its load
        // timeout reports 33 and closes it.
        web = cashier();
        assertEquals("33:打开支付界面失败", result(Duration.ofSeconds(10)));
        assertTrue(web.get().isFinishing());
    }

    @Test
    public void heartbeatTellsTheGameWhenTheServerLoggedTheUserOut() throws Exception {
        TestRegView reg = new TestRegView(game);
        reg.show(callback); // the game's login callback
        ((ViewGroup) reg.getChildAt(3)).getChildAt(0).performClick();
        assertEquals("0:", result(Duration.ZERO));
        String uid = UserInfo.getInstance().getUid();
        AtomicInteger beats = new AtomicInteger();
        // Each heartbeat hits /yh/kick. The server answers 403 for a uid in loggedOut and 200
        // otherwise, and beats counts the requests.
        server.on("/yh/kick", r -> {
            beats.incrementAndGet();
            return StandInServer.Reply.status(server.yh.loggedOut.contains(r.get("uid")) ? 403 : 200);
        });
        HeartBeatManager.getInstance().init(game);
        HeartBeatManager.getInstance().startKickTimer();
        // Five minutes pass while the user is still logged in. There is no report and the uid is
        // kept. The short sleep lets a background request finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(results.isEmpty());
        assertEquals(uid, UserInfo.getInstance().getUid());

        server.yh.loggedOut.add(uid);
        // The next beat gets 403, which reports 6 and clears the stored uid.
        assertEquals("6:用户信息异常, 请尝试重新登陆", result(Duration.ofMinutes(5)));
        assertEquals("", UserInfo.getInstance().getUid());
        // Ten more minutes must add no request. That leaves two beats in all: one in each of the
        // first two five-minute spans.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Thread.sleep(300);
        assertEquals(2, beats.get()); // no beat after the forced logout
    }

    @Test
    public void helpersSortEncodeAndHash() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("b", 5);
        map.put("B", null);
        map.put("a", "x y&z");
        // Keys come out sorted in String order, uppercase before lowercase, and every value, null
        // included, becomes a string. The URL-encode variant form-encodes values, so a space
        // becomes + and & becomes %26.
        assertEquals("{\"B\":\"null\",\"a\":\"x y&z\",\"b\":\"5\"}", HttpParam.map2JsonString(map));
        assertEquals("{\"B\":\"null\",\"a\":\"x+y%26z\",\"b\":\"5\"}", HttpParam.map2JsonURLEncodeString(map));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Cryptography.md5("abc"));
        assertTrue(Cryptography.sha256("abc").startsWith("ba7816bf8f01cfea"));
        setting("X_CHANNEL", "YH_abc");
        // "YH_abc" gives "abc", and a key that is not set gives "" rather than null.
        assertEquals("abc", SdkInfo.getInstance().getChannelXml(game, "X_CHANNEL"));
        assertEquals("", SdkInfo.getInstance().getChannelXml(game, "NOT_SET"));
        WifiManager wifi = (WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The local address is taken from the Wi-Fi connection info.
        shadowOf(wifi.getConnectionInfo()).setInetAddress(InetAddress.getByName("192.168.1.5"));
        assertEquals("192.168.1.5", DeviceInfo.getInstance(game).getLocalIpAddress());
    }

    @Test
    @Config(instrumentedPackages = "prj.iyinghun.platform.sdk.common") // TimeUtil then reads the test's clock
    public void yesterdayIsFoundAcrossTheNewYear() {
        SystemClock.setCurrentTimeMillis(1735732800000L); // 2025-01-01 12:00 UTC
        // The clock is on the first day of a year, so the previous day must be matched across the
        // year boundary.
        assertTrue(TimeUtil.isYesterday("2024-12-31", false));
    }
}
