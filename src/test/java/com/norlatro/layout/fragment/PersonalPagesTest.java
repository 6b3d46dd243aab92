/*
 * Drives the float menu's personal-center pages (vouchers, redeem codes, trading records, messages
 * and a web menu page) in Robolectric: each test seeds data on the server objects, then clicks
 * through real views and checks both views and server state. Each test opens the menu through the
 * overridden openMenu, which waits until the nickname seeded in setUp is shown. It then reaches
 * the page under test with top or page, which read the fragment the menu activity added last.
 * Asynchronous loads are awaited by polling view state with await, or by settle where a step
 * leaves nothing visible to wait for.
 */
package com.norlatro.layout.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norlatro.layout.MixTestCase;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.widget.refresh.PullToRefreshLayout;
import com.yzleru.photoalbum_camera.photoalbum.PhotoAlbum$PortPluginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import server.FloatEndpoints;
import server.PageEndpoints;

public class PersonalPagesTest extends MixTestCase {

    /**
     * Float-menu profile of the logged-in player, set in setUp and changed by tests (such as the
     * banned status) before they open the menu.
     */
    private FloatEndpoints.Profile profile;

    @Before
    public void setUp() throws Exception {
        UserManager.setRoleInfo(null); // the game has not reported a role (entered a server) yet
        // computeIfAbsent keeps a profile already held under this user name and otherwise
        // registers a new one, so the nickname set below is the one openMenu waits for.
        profile = server.floatMenu.profiles.computeIfAbsent("player", k -> new FloatEndpoints.Profile());
        profile.nikeName = "Neo";
        // auth runs before logIn here, and the user logged in is the one whose profile was just
        // seeded.
        auth();
        logIn("player");
    }

    /** The float menu, once the personal center shows the user. */
    @Override
    protected Float$TransPluginActivity openMenu() throws Exception {
        Float$TransPluginActivity menu = super.openMenu();
        // Waiting for the nickname makes sure the center's profile load has finished before a test
        // clicks an item, so the clicks don't race that first load.
        await(() -> "Neo".equals(text(center(menu), "mixsdk_tv_nick_name")));
        return menu;
    }

    /**
     * The menu's root content view, which tests search for the personal-center items, counts and
     * red dots.
     */
    private static View center(Float$TransPluginActivity menu) {
        return menu.findViewById(android.R.id.content);
    }

    /** The page on top: the last fragment added to the menu activity. */
    private static <T> T top(Float$TransPluginActivity menu) {
        // Running pending main-looper tasks first lets a fragment transaction started by the
        // preceding click commit; otherwise the previous page would still be last.
        ShadowLooper.idleMainLooper();
        List<?> pages = menu.getSupportFragmentManager().getFragments();
        // The cast is unchecked, so the caller's declared type decides T and a wrong expectation
        // fails at the caller's assignment; with no fragment added, get(-1) throws.
        return (T) pages.get(pages.size() - 1);
    }

    private static View page(Float$TransPluginActivity menu) {
        return ((android.support.v4.app.Fragment) top(menu)).getView();
    }

    /**
     * Gives background work about 200 ms (20 rounds of 10 ms) while running main-looper tasks
     * between sleeps, for steps whose expected result is that nothing changes and so cannot be
     * awaited.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void vouchersAreListedPagedAndTheUnusableOnesShownOnTheirPage() throws Exception {
        // 25 usable vouchers with amounts 1 to 25 and a threshold of 10; the first await shows
        // that a page holds 20, so the first page has v1 to v20 and the next the other 5.
        for (int i = 1; i <= 25; i++) {
            server.pay.addVoucher("player", "v" + i, i, 10, false);
        }
        // The last argument true marks this voucher as unusable: it stays out of the usable list
        // (25 rows plus a footer, not 26) and shows on the unusable page.
        server.pay.addVoucher("player", "old", 5, 0, true);
        Float$TransPluginActivity menu = openMenu();
        find(center(menu), "mixsdk_llay_item_voucher").performClick();
        VoucherFragment vouchers = top(menu);
        ListView list = (ListView) find(vouchers.getView(), "mixsdk_lv_listview");
        // 20 rows and no footer means a full first page arrived, so more can still be loaded.
        await(() -> list.getCount() == 20 && list.getFooterViewsCount() == 0);
        // Row 0 is v1: amount 1 and threshold 10 from addVoucher appear in the name and info
        // texts.
        assertEquals("1元代金券 满10元可用", text(list.getAdapter().getView(0, null, list), "mixsdk_voucher_tv_name") + " "
                + text(list.getAdapter().getView(0, null, list), "mixsdk_voucher_tv_info"));
        // Asks for the next page directly instead of by scrolling; 5 rows plus a footer make 26,
        // and a page shorter than 20 turns isCanLoadMore off.
        vouchers.onLoadMore(null);
        await(() -> list.getCount() == 26 && list.getFooterViewsCount() == 1);
        assertFalse(ReflectionHelpers.getField(list, "isCanLoadMore"));
        // a refresh starts at page 1 again, and paging is on again
        ((PullToRefreshLayout) find(vouchers.getView(), "mixsdk_rlay_refresh_view_body")).autoRefresh();
        await(() -> list.getCount() == 20);
        // The refresh dropped the footer (20 items again) and turned paging back on.
        assertTrue(ReflectionHelpers.getField(list, "isCanLoadMore"));

        // The right title text opens the unusable-voucher page, which becomes the last fragment
        // added.
        find(vouchers.getView(), "mixsdk_tv_right").performClick();
        View unusable = page(menu);
        assertEquals("无效券", text(unusable, "mixsdk_tv_title"));
        ListView old = (ListView) find(unusable, "mixsdk_lv_listview");
        // Two items: the unusable voucher and the footer.
        await(() -> old.getCount() == 2);
        assertEquals("已过期", text(old.getAdapter().getView(0, null, old), "mixsdk_voucher_tv_info"));
        // Back pops the unusable page so the voucher page's right icon can be clicked next; that
        // icon opens the introduction page.
        find(unusable, "mixsdk_iv_back").performClick();
        find(vouchers.getView(), "mixsdk_iv_right").performClick();
        assertEquals("代金券介绍", text(page(menu), "mixsdk_tv_title"));
    }

    @Test
    public void aCodeIsRedeemedWhileAWrongAndAnEmptyCodeAreRefused() throws Exception {
        // The server returns a newly issued code, which redeems as a 10元 voucher and is removed
        // from server.pages.codes once redeemed.
        String code = server.pages.issueCode(10, 50);
        Float$TransPluginActivity menu = openMenu();
        View center = center(menu);
        find(center, "mixsdk_llay_item_voucher").performClick();
        View page = page(menu);
        await(() -> find(page, "mixsdk_lv_listview").getVisibility() == View.GONE);// 当前没有有效代金券
        EditText input = (EditText) find(page, "mixsdk_et_voucher_code");
        // With the input empty the click is refused on the spot: the toast is read without
        // awaiting anything.
        find(page, "mixsdk_btn_act_code_get").performClick();
        assertEquals("(MixSDK)请输入激活码", ShadowToast.getTextOfLatestToast());

        input.setText("VC-WRONG");
        find(page, "mixsdk_btn_act_code_get").performClick();
        // A wrong code leaves the views as they were, so settle is used instead of await;
        // afterwards the latest toast is unchanged and the player has no voucher entry at all
        // (null, not an empty list).
        settle();
        assertEquals("(MixSDK)请输入激活码", ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.pay.vouchers.get("player"));

        input.setText(code);
        find(page, "mixsdk_btn_act_code_get").performClick();
        await(() -> "(MixSDK)领取成功".equals(ShadowToast.getTextOfLatestToast()));
        ListView list = (ListView) find(page, "mixsdk_lv_listview");
        // Count 2 is the new voucher plus the footer; the list becomes visible once it has a row.
        await(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 2);
        assertEquals("10元代金券", text(list.getAdapter().getView(0, null, list), "mixsdk_voucher_tv_name"));
        // the personal center is told and shows the new count
        await(() -> "1".equals(text(center, "mixsdk_tv_voucher_num_new")));
        // Redeeming consumed the code on the server.
        assertTrue(server.pages.codes.isEmpty());
    }

    /** Moves the date shown on the view by whole years in the picker it opens, and confirms. */
    private static void shiftYear(View dateView, int years) {
        // The first four characters of the shown date must be the year; the picker is then set to
        // that year plus years, e.g. years -1 moves it one year back.
        int year = Integer.parseInt(((TextView) dateView).getText().toString().substring(0, 4));
        dateView.performClick();
        // The picker is taken from the most recent dialog, so the click above must show it
        // synchronously.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) first(picker)).setValue(year + years);
        // Confirming applies the choice; the page can refuse it with a toast and keep the old
        // date.
        find(picker, "mixsdk_id_btn_confirm").performClick();
    }

    /**
     * Depth-first search, in child order, for the first NumberPicker, returning null when the
     * subtree has none; shiftYear relies on the year column being the first one found.
     */
    private static View first(View view) {
        if (view instanceof NumberPicker) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = first(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void tradingRecordsAreListedInTheRangeAndAStartAfterTheEndRefused() throws Exception {
        // Epoch seconds, the unit used for the record times below.
        long now = System.currentTimeMillis() / 1000;
        // T1 is 2 days old and T2 10 days old, so only T1 is in the default range covering the
        // last 7 days.
        server.pages.addRecord("player", new PageEndpoints.Record("T1", "月卡", 30, now - 2 * 86400));
        server.pages.addRecord("player", new PageEndpoints.Record("T2", "礼包", 6, now - 10 * 86400));
        Float$TransPluginActivity menu = openMenu();
        find(center(menu), "mixsdk_rlay_item_trading_center").performClick();
        View page = page(menu);
        ListView list = (ListView) find(page, "mixsdk_lv_listview");
        await(() -> list.getCount() == 2);// the last 7 days: one record and the footer
        // A row starts with the name, then the amount as a double (30 shows as 30.0), then the
        // order number on the next line.
        assertTrue(((TextView) list.getAdapter().getView(0, null, list)).getText().toString().startsWith("月卡  30.0元\n订单号：T1"));

        // Moving the start one year back brings T2 into range: 2 records plus the footer.
        shiftYear(find(page, "mixsdk_tv_start_time"), -1);
        await(() -> list.getCount() == 3);
        assertTrue(((TextView) list.getAdapter().getView(1, null, list)).getText().toString().startsWith("礼包"));
        // Moving the end one year back leaves a range ending before both records, so the list is
        // hidden.
        shiftYear(find(page, "mixsdk_tv_end_time"), -1);
        await(() -> list.getVisibility() == View.GONE);// 当前没有交易记录

        // Kept to check that a refused choice leaves the start date unchanged.
        String start = text(page, "mixsdk_tv_start_time");
        // Start now lies one year and 7 days back and end one year back; one year forward puts
        // start 7 days after end, which is refused.
        shiftYear(find(page, "mixsdk_tv_start_time"), 1);
        assertEquals("(MIXSDK)开始时间不能大于结束时间！", ShadowToast.getTextOfLatestToast());
        assertEquals(start, text(page, "mixsdk_tv_start_time"));
        // End one year back plus 2 years lies a year ahead, which is refused as later than now.
        shiftYear(find(page, "mixsdk_tv_end_time"), 2);
        assertEquals("(MIXSDK)选择时间不能大于当前时间！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messagesAreListedAndTheirServiceLinkOpensTheOnlineServicePage() throws Exception {
        server.pages.addMessage("player", new PageEndpoints.Message("5", "2024-05-02 10:00", "", "", "", ""));
        // This message, with a reason, server and role name, is expected as row 0; the first one
        // added, with empty fields, is row 1 and hides its role-name line.
        server.pages.addMessage("player", new PageEndpoints.Message("3", "2024-05-01 10:00", "刷屏", "1服", "战士", ""));
        server.pages.serviceLinkName = "联系客服";
        server.pages.serviceLinkUrl = "http://127.0.0.1/service";
        // A banned profile lights the message red dot; opening the message center clears the dot,
        // sets the stored status to 0 and shows an alert, confirmed before the list is read.
        profile.bannedStatus = "1";
        Float$TransPluginActivity menu = openMenu();
        View center = center(menu);
        assertEquals(View.VISIBLE, find(center, "mixsdk_listitem_right_redpoint_xxzx").getVisibility());
        find(center, "mixsdk_rlay_item_message_center").performClick();
        assertEquals(View.GONE, find(center, "mixsdk_listitem_right_redpoint_xxzx").getVisibility());
        assertEquals("0", UserManager.getUserInfo().getBannedStatus());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        View messages = page(menu);
        ListView list = (ListView) find(messages, "mixsdk_message_center_list");
        // Two messages plus the footer.
        await(() -> list.getCount() == 3);
        View mute = list.getAdapter().getView(0, null, list);
        assertEquals("角色禁言通知 战士 刷屏 永久封禁", text(mute, "mixsdk_message_title") + " " + text(mute, "mixsdk_role_name_text") + " "
                + text(mute, "mixsdk_banned_reason_text") + " " + text(mute, "mixsdk_expire_time_text"));
        View cancelled = list.getAdapter().getView(1, null, list);
        assertEquals("销号申请通过通知", text(cancelled, "mixsdk_message_title"));
        assertEquals(View.GONE, find(cancelled, "mixsdk_role_name_text").getVisibility());

        // The right title text opens the page named and loaded from serviceLinkName and
        // serviceLinkUrl.
        find(messages, "mixsdk_tv_right").performClick();
        View service = page(menu);
        assertEquals("联系客服", text(service, "mixsdk_tv_title"));
        assertEquals("http://127.0.0.1/service", shadowOf((WebView) find(service, "mixsdk_common_web")).getLastLoadedUrl());
    }

    @Test
    public void aWebMenuPageHandsWeChatLinksToTheAppLoadsOthersWithTheRefererAndUploadsAPickedImage() throws Exception {
        String url = server.url() + "mix/page/forum";
        // A menu entry with id 7, title and url, whose page shows the url in the common web view.
        server.floatMenu.menu.add(new String[]{"7", "论坛", url});
        Float$TransPluginActivity menu = openMenu();
        assertTrue(menu.selectMainItemPage("7"));
        View page = page(menu);
        assertEquals("论坛", text(page, "mixsdk_tv_title"));
        WebView web = (WebView) find(page, "mixsdk_common_web");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A weixin link is consumed and handed to an ACTION_VIEW intent instead of being loaded in
        // the view.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        Intent wechat = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " weixin://wap/pay?prepayid=1", wechat.getAction() + " " + wechat.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/forum/2"));
        assertEquals("http://127.0.0.1/forum/2", shadowOf(web).getLastLoadedUrl());
        assertEquals("http://127.0.0.1", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        // a failed load shows the error page, whose reload loads the page again
        client.onReceivedError(web, -2, "offline", "http://127.0.0.1/forum/2");
        assertEquals("file:///android_asset/NorlaTroWebError.html", shadowOf(web).getLastLoadedUrl());
        // The error page calls back through the JavaScript interface named obj; its reloadURL
        // loads the failed url again.
        ReflectionHelpers.callInstanceMethod(shadowOf(web).getJavascriptInterface("obj"), "reloadURL");
        assertEquals("http://127.0.0.1/forum/2", shadowOf(web).getLastLoadedUrl());

        // A one-slot array, because the lambda cannot assign a local variable.
        final Uri[][] picked = {null};
        // FileChooserParams is abstract, so an anonymous subclass asks for one image in MODE_OPEN;
        // the callback stores the picked Uris.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs the posted work that starts the album activity.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(PhotoAlbum$PortPluginActivity.class.getName(), pick.intent.getComponent().getClassName());
        File photo = new File(menu.getCacheDir(), "album_1.png");
        // The result carries code 2000 and the picked file's path under extra_result_items; the
        // page turns that path into a file Uri for the callback.
        shadowOf(menu).receiveResult(pick.intent, 2000, new Intent().putExtra("extra_result_items", photo.getPath()));
        assertEquals(Uri.fromFile(photo), picked[0][0]);

        // leaving the page reports its stay time
        menu.selectMainItemPage("4");
        // Polled because the stay report reaches the server asynchronously after page 4 replaces
        // this one.
        await(() -> server.floatMenu.stays.stream().anyMatch(s -> s.startsWith("player/6/")));
    }
}
