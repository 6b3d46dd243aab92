/*
 * Drives the float menu's customer-service area against the local server. Each test first sets the
 * data in server.floatMenu or server.service. It then opens the menu through openService or
 * openFaq and reads the page on top with page(), which idles the main looper and takes the last
 * fragment added. The service type on the server decides what the service item opens: a web chat,
 * an email page with a copy button, a QR code page, or, for type 0, the FAQ centre. The FAQ centre
 * leads on to the feedback form, the paged and filtered record list, and the record detail. Tests
 * that change the type close the menu and ball between cases, so that the next ball loads the new
 * data.
 */
package com.norlatro.layout.servicecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlatro.layout.MixTestCase;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.widget.plugin.tablayout.YLTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.ServiceEndpoints;

public class ServiceCenterTest extends MixTestCase {

    @Before
    public void setUp() throws Exception {
        // The token registered on the server matches the one put in UserManager below, so requests
        // made as player carry a token the server knows.
        server.login.tokens.put("tok-1", "player");
        UserManager.setUserInfo(new UserInfo("player", "tok-1"));
        // Overlay drawing is allowed before auth() runs, and the user and token are already in
        // place when it does.
        ShadowSettings.setCanDrawOverlays(true);
        auth();
    }

    /**
     * Finds the page's common web view by resource name and answers the URL it last loaded; a view
     * of another type there throws ClassCastException.
     */
    private static String loaded(View page) {
        return shadowOf((WebView) find(page, "mixsdk_common_web")).getLastLoadedUrl();
    }

    /** Opens the float menu and taps the personal centre's customer-service item. */
    private Float$TransPluginActivity openService() throws Exception {
        Float$TransPluginActivity menu = openMenu();
        find(menu.findViewById(android.R.id.content), "mixsdk_rlay_item_service_center").performClick();
        return menu;
    }

    /** The page on top: the last fragment added to the menu activity (a child page or the service page). */
    private static View page(Float$TransPluginActivity menu) {
        // Idling first lets the fragment transactions from the last click commit, so the list
        // includes the page just opened; with no fragments at all, get(-1) throws.
        ShadowLooper.idleMainLooper();
        List<Fragment> pages = menu.getSupportFragmentManager().getFragments();
        return pages.get(pages.size() - 1).getView();
    }

    @Test
    public void theOnlineServiceEmailAndQrCodeTypesOpenTheirPages() throws Exception {
        // Type 1 makes the service item open the online chat page at the address given in
        // serviceTypeDesc.
        server.floatMenu.serviceType = "1";
        server.floatMenu.serviceTypeDesc = server.url() + "chat";
        Float$TransPluginActivity menu = openService();
        View web = page(menu);
        assertEquals("在线客服", text(web, "mixsdk_tv_title"));
        assertEquals(server.url() + "chat", loaded(web));
        menu.selectMainItemPage("4");// leaving the page reports its stay (module "6")
        // Stays are recorded as user/module/…, so the prefix player/6/ matches the stay reported
        // for this page.
        await(() -> server.floatMenu.stays.stream().anyMatch(s -> s.startsWith("player/6/")));
        closeMenuAndBall(); // the next ball loads the new service data

        // Type 2 shows the description as an email address with a copy button that puts it on the
        // clipboard.
        server.floatMenu.serviceType = "2";
        server.floatMenu.serviceTypeDesc = "help@example.com";
        View email = page(openService());
        assertEquals("help@example.com", text(email, "mixsdk_tv_email"));
        find(email, "mixsdk_btn_copy").performClick();
        assertEquals("help@example.com", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        closeMenuAndBall(); // the next ball loads the new service data

        // Type 3 opens the QR code page with its image view visible.
        server.floatMenu.serviceType = "3";
        server.floatMenu.serviceTypeDesc = server.url() + "qr.png";
        View qr = page(openService());
        assertEquals("客服二维码", text(qr, "mixsdk_tv_title"));
        assertEquals(View.VISIBLE, find(qr, "mixsdk_iv_qr_code").getVisibility());
    }

    /**
     * Type 0 opens the FAQ centre. Each faqs entry maps a category to question pairs of title and
     * URL: the first category has two questions and the second has one. The chat address still
     * backs the centre's online-service button.
     */
    private Float$TransPluginActivity openFaq() throws Exception {
        server.floatMenu.serviceType = "0";
        server.floatMenu.serviceTypeDesc = server.url() + "chat";
        server.floatMenu.faqs.put("账号", Arrays.asList(new String[]{"忘记密码", server.url() + "faq/1"}, new String[]{"换绑手机", server.url() + "faq/2"}));
        server.floatMenu.faqs.put("充值", Collections.singletonList(new String[]{"充值未到账", server.url() + "faq/3"}));
        return openService();
    }

    /** A press on the tab strip from x 10 through the given points, lifted after 110 ms. */
    private static void press(View strip, float... moves) throws Exception {
        // Events go straight to the strip's own touch listener, so its drag handling is exercised
        // without dispatch; every event has down time 0 and y 5.
        View.OnTouchListener listener = shadowOf(strip).getOnTouchListener();
        listener.onTouch(strip, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        for (float x : moves) {
            listener.onTouch(strip, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 5, 0));
        }
        // The lift comes 110 ms after the down, at the last move's x. The moves must hold at least
        // one point, or moves[moves.length - 1] throws.
        Thread.sleep(110);
        listener.onTouch(strip, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, moves[moves.length - 1], 5, 0));
    }

    @Test
    public void shortPressesOnTheTabStripAreNoDrag() throws Exception {
        // Eight categories put before the two from openFaq give ten tabs in all.
        for (int i = 1; i <= 8; i++) {
            server.floatMenu.faqs.put("分类" + i, Collections.singletonList(new String[]{"问题" + i, server.url() + "faq/" + i}));
        }
        // The strip and the pager are both found in the FAQ centre's view, the page on top after
        // openFaq.
        View center = page(openFaq());
        View strip = find(center, "mixsdk_scrollview");
        press(strip, 22);// 12 px
        press(strip, 12, 14, 16, 18, 20, 22);// another 12 px, in small steps
        ((ViewPager) find(center, "mixsdk_viewpager")).setCurrentItem(1);
        idle();
        strip.computeScroll();// the strip draws a frame of any smooth scroll
        assertEquals(0, strip.getScrollX());// the second tab is in sight: the strip stays
    }

    @Test
    public void theFaqHasATabPerCategoryAndAQuestionOpensItsPage() throws Exception {
        Float$TransPluginActivity menu = openFaq();
        View center = page(menu);
        assertEquals("客服中心", text(center, "mixsdk_tv_title"));
        YLTabLayout tabs = (YLTabLayout) find(center, "mixsdk_tablayout");
        // One tab per category, in the order openFaq put them, so tab 1 is the second category.
        assertEquals(2, tabs.getChildCount());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) tabs.getChildAt(1).getLayoutParams()).getMarginEnd());// none after the last tab
        assertTrue(tabs.getChildAt(0).isSelected());
        tabs.getChildAt(1).performClick();
        ViewPager pager = (ViewPager) find(center, "mixsdk_viewpager");
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());
        // Idling lets the pager build its page fragments, so instantiateItem below returns
        // fragments that already have views.
        ShadowLooper.idleMainLooper();

        // instantiateItem answers the fragment for a position; the first category's list holds its
        // two questions.
        ListView first = (ListView) find(((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView(), "mixsdk_problem_list");
        assertEquals(2, first.getAdapter().getCount());
        ListView list = (ListView) find(((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView(), "mixsdk_problem_list");
        assertEquals("充值未到账", text(list.getAdapter().getView(0, null, list), "mixsdk_problem_text"));
        // Clicking the only question of the second category opens the detail page at faq/3.
        list.performItemClick(null, 0, 0);
        View question = page(menu);
        assertEquals("问题详情", text(question, "mixsdk_tv_title"));
        assertEquals(server.url() + "faq/3", loaded(question));

        // Back returns to the FAQ centre, whose online-service button opens the chat at
        // serviceTypeDesc even with type 0.
        find(question, "mixsdk_iv_back").performClick();
        find(center, "mixsdk_online_service").performClick();
        View chat = page(menu);
        assertEquals("在线客服", text(chat, "mixsdk_tv_title"));
        assertEquals(server.url() + "chat", loaded(chat));
    }

    /** The feedback records page, reached from the FAQ page's feedback button. */
    private View records(Float$TransPluginActivity menu) {
        // Each click adds a page, so page(menu) is read again after each one to reach the new top:
        // first the feedback form, then the records.
        find(page(menu), "mixsdk_feedback").performClick();
        find(page(menu), "mixsdk_tv_right").performClick();
        return page(menu);
    }

    /**
     * Builds the row view for the position and joins its content and state texts with a space, as
     * in "第1条 已回复".
     */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return text(row, "mixsdk_problem_content") + " " + text(row, "mixsdk_state");
    }

    @Test
    public void anEmptyFeedbackIsRefusedAndASentOneIsListedWithItsReply() throws Exception {
        Float$TransPluginActivity menu = openFaq();
        find(page(menu), "mixsdk_feedback").performClick();
        View form = page(menu);
        // Submitting with no content shows a toast, and the form stays on screen.
        find(form, "mixsdk_btn_submit").performClick();
        assertEquals("(MixSDK)请填写反馈内容", ShadowToast.getTextOfLatestToast());

        ((Spinner) find(form, "mixsdk_sp_problem_type")).setSelection(1);
        ((EditText) find(form, "mixsdk_et_feedback_content")).setText("  充值没到账 ");
        // The spinner's item 1 gives the type, and the content reaches the server trimmed. The
        // form clears its field after the server accepts it, and the await waits for that.
        find(form, "mixsdk_btn_submit").performClick();
        await(() -> "".equals(text(form, "mixsdk_et_feedback_content")));
        assertEquals(1, server.service.feedbacks.size());
        ServiceEndpoints.Feedback sent = server.service.feedbacks.get(0);
        assertEquals("player 充值问题 充值没到账", sent.user + " " + sent.type + " " + sent.content);
        // The reply is set on the server's stored record, so the record list and detail loaded
        // next show it.
        sent.reply = "已补发";

        find(form, "mixsdk_tv_right").performClick();
        View records = page(menu);
        ListView list = (ListView) find(records, "mixsdk_problem_list");
        await(() -> list.getAdapter().getCount() == 2);// the record and the no-more footer
        assertEquals("充值没到账 已回复", row(list, 0));
        // Opening a record shows its detail; the reply text arrives after a load, hence the await.
        list.performItemClick(null, 0, 0);
        View detail = page(menu);
        await(() -> "已补发".equals(text(detail, "mixsdk_tv_revert")));
        assertEquals("充值问题", text(detail, "mixsdk_problem_title"));

        find(detail, "mixsdk_iv_back").performClick();
        find(records, "mixsdk_tv_right").performClick();// online service, at the service data's address
        assertEquals(server.url() + "chat", loaded(page(menu)));
    }

    /** Opens a filter's drop-down, picks an option and returns the options as they were shown. */
    private ViewGroup pick(View header, int option) {
        // The click opens a PopupWindow, whose content view holds one child per option. The
        // options returned are these views as they were before the pick.
        header.performClick();
        ViewGroup options = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        options.getChildAt(option).performClick();
        return options;
    }

    @Test
    public void recordsArePagedAndTheFiltersChangeTheRequest() throws Exception {
        // There are 21 records of player and one of another user. Only player's are listed, 20 per
        // page.
        for (int i = 1; i <= 21; i++) {
            server.service.feedbacks.add(new ServiceEndpoints.Feedback(i, "player", "其他问题", "第" + i + "条"));
        }
        server.service.feedbacks.add(new ServiceEndpoints.Feedback(22, "other", "其他问题", "别人的"));
        // Only record 1 has a reply.
        server.service.feedbacks.get(0).reply = "好的";
        Float$TransPluginActivity menu = openFaq();
        View records = records(menu);
        ListView list = (ListView) find(records, "mixsdk_problem_list");
        await(() -> list.getAdapter().getCount() == 20);
        assertEquals("第21条 未回复", row(list, 0));// newest first
        ((FeedbackRecordFragment) menu.getSupportFragmentManager().getFragments().get(menu.getSupportFragmentManager().getFragments().size() - 1)).onLoadMore(null);
        await(() -> list.getAdapter().getCount() == 22);// page 2 and the no-more footer
        // Position 20 is the first row of page 2, the oldest record, which has the reply.
        assertEquals("第1条 已回复", row(list, 20));

        // Option 0 of the time filter switches to ascending order. The options came up with child
        // 1 in the highlight colour, marking the newest-first order in use.
        ViewGroup sorts = pick(find(records, "mixsdk_feedback_time_layout"), 0);
        assertEquals(0xFF4894FF, ((TextView) sorts.getChildAt(1)).getCurrentTextColor());// the list came newest first
        // A new order starts again at page 1: 20 rows, oldest first.
        await(() -> list.getAdapter().getCount() == 20 && "第1条 已回复".equals(row(list, 0)));
        assertEquals("时间升序", text(records, "mixsdk_feedback_time_text"));
        // State option 1 keeps replied records only: record 1 and the footer.
        pick(find(records, "mixsdk_recoil_state_layout"), 1);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("第1条 已回复", row(list, 0));
        // Option 2 keeps unreplied records: records 2 to 21 in ascending order, 20 rows with the
        // footer.
        pick(find(records, "mixsdk_recoil_state_layout"), 2);
        await(() -> list.getAdapter().getCount() == 21 && "第2条 未回复".equals(row(list, 0)));// all 20 and the footer
    }
}
