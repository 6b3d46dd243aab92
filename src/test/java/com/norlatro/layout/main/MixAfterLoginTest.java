/*
 * Drives MixSDK through its after-login features under Robolectric: role reporting, the logout and
 * exit dialogs, the notice list and the top warning banner. Each test checks both the on-screen
 * views and what the server object recorded. A test starts from loggedIn or from a saved account,
 * acts through MixSDK or DialogManager, then finds the dialog it expects with shown and reads its
 * views by resource name through view. The results list records what the logout and exit callbacks
 * report, so its printed form shows their order and count. tearDown puts the static aggregation
 * flag and DialogManager's dialogs back so that one test's state does not reach the next.
 */
package com.norlatro.layout.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norlatro.layout.MixTestCase;
import com.norlatro.layout.activity.H5Activity$TransPluginActivity;
import com.norlatro.layout.bean.RoleInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.constant.SdkConstants;
import com.norlatro.layout.data.PreferenceHelper;
import com.norlatro.layout.data.UserDatabase;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.dialog.afterlogin.ExitGameDialog;
import com.norlatro.layout.dialog.afterlogin.LogoutDialog;
import com.norlatro.layout.dialog.afterlogin.NoticeListDialog;
import com.norlatro.layout.floatview.TopWarnFloatView;
import com.norlatro.layout.launcher.DialogManager;
import com.norlatro.layout.widget.VerticalViewPager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.LoginEndpoints;

/** Role report, logout, exit, notices after login, the H5 page and the top banner against the stand-in server. */
public class MixAfterLoginTest extends MixTestCase {

    /**
     * Holds the strings the logout and exit callbacks add, so an assertion such as "[logout]"
     * checks both which callback ran and that it ran exactly once. JUnit creates a new test
     * instance for each test method, so the list starts empty in every test.
     */
    private final List<String> results = new ArrayList<>();

    @After
    public void tearDown() {
        // IS_JH_CHANNEL is static and roleReportedByThePlayerAndTheAggregationChannel sets it to
        // true. Without this reset, later tests in the same JVM would still take the
        // aggregation-channel path.
        SdkConstants.IS_JH_CHANNEL = false;
        // DialogManager is reached through getInstance, so its state outlives the test instance;
        // closing what a test left open keeps it from counting as showing in the next test.
        DialogManager.getInstance().dismissAllDialogs();
    }

    /** The logged-in player. */
    private void loggedIn() throws Exception {
        // auth gets the screen-type setting before player1 logs in. The logout callback is
        // registered after that, and it is how the logout test sees "logout" appear in results.
        auth("Screentype", "2");
        logIn("player1");
        MixSDK.registerLogoutCallBack(() -> results.add("logout"));
    }

    /**
     * Returns the showing dialog whose class is exactly cls; getClass is compared with ==, so
     * subclasses do not match. When several dialogs match, the first in getShownDialogs order
     * wins. The search runs again after await because the callable keeps no result between calls.
     */
    private <T extends Dialog> T shown(Class<T> cls) throws Exception {
        Callable<T> find = () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // getShownDialogs keeps dialogs that were shown earlier and have since been
                // dismissed. The isShowing check is what makes a second logout call find the new
                // LogoutDialog rather than the closed one.
                if (dialog.getClass() == cls && dialog.isShowing()) {
                    return cls.cast(dialog);
                }
            }
            return null;
        };
        await(() -> find.call() != null);
        return find.call();
    }

    private View view(View parent, String id) {
        // Resolves the id name with getIdentifier against the app's own package, so tests can use
        // the layout's id names as plain strings.
        return parent.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    private View view(Dialog dialog, String id) {
        // Searches the window's decor view, so everything in the dialog's window is covered, not
        // just its content layout.
        return view(dialog.getWindow().getDecorView(), id);
    }

    @Test
    public void roleReportedByThePlayerAndTheAggregationChannel() throws Exception {
        loggedIn();
        RoleInfo role = new RoleInfo();
        role.setRoleId("r-7");
        role.setRoleName("Hero");
        role.setLevel(50);
        role.setServerId("s1");
        role.setServerName("Server 1");
        // The await on the next line gives the report time to reach server.role.roles before its
        // JSON is compared.
        MixSDK.submitUserGameRole(game, role);
        await(() -> server.role.roles.containsKey("player1"));
        // The level is set as the int 50 but recorded as the string "50". The keys follow the
        // order role_id, role_name, level, server_id, server_name.
        assertEquals("{\"role_id\":\"r-7\",\"role_name\":\"Hero\",\"level\":\"50\",\"server_id\":\"s1\",\"server_name\":\"Server 1\"}",
                server.role.roles.get("player1").toString());
        // IS_JH_CHANNEL is still false here, so nothing has reached the aggregation-channel map.
        assertTrue(server.role.jhRoles.isEmpty());

        // An aggregation channel also reports the role under its own user; a level-up replaces the role.
        SdkConstants.IS_JH_CHANNEL = true;
        // The channel user is named player1, the same as the game user, with the token jh-token;
        // that name is the key jhRoles is checked under.
        UserManager.setJuheUserInfo(new UserInfo("player1", "jh-token"));
        role.setLevel(51);
        MixSDK.submitUserGameRole(game, role);
        await(() -> server.role.jhRoles.containsKey("player1"));
        // The plain map already holds player1 from the first report. The test therefore waits for
        // its level to read "51" rather than for the key, to know the second report has replaced
        // the first.
        await(() -> "51".equals(server.role.roles.get("player1").get("level").getAsString()));
        assertEquals("51", server.role.jhRoles.get("player1").get("level").getAsString());
    }

    @Test
    public void logoutDialogAdContinueAndLogout() throws Exception {
        loggedIn();
        // Puts an advert under the key "0" as an array of title, image and link. The link is the
        // server's own url plus "ad", which the H5 page is later checked to load.
        server.login.adverts.put("0", new String[]{"周年庆", "logout-ad.png", server.url() + "ad"});
        DialogManager.getInstance().logout(game);
        LogoutDialog dialog = shown(LogoutDialog.class);
        // Once the advert view is VISIBLE, the label beside it is expected to be INVISIBLE: with
        // an advert, the two do not show together.
        await(() -> view(dialog, "mixsdk_iv_gif_logout_ad").getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, view(dialog, "mixsdk_tv_lable_logout").getVisibility());

        // The ad reports event 9 and opens its link in the H5 page.
        view(dialog, "mixsdk_iv_gif_logout_ad").performClick();
        // The click closes the dialog at once, but the event report reaches server.role.events
        // later, so the next line waits for exactly one event ending in ":9".
        assertFalse(dialog.isShowing());
        await(() -> server.role.events.size() == 1 && server.role.events.get(0).endsWith(":9"));
        // Robolectric only records the intent the dialog asked for. The test builds
        // H5Activity$TransPluginActivity from that intent itself and runs it through setup.
        Intent intent = shadowOf(game).getNextStartedActivity();
        H5Activity$TransPluginActivity page = Robolectric.buildActivity(H5Activity$TransPluginActivity.class, intent).setup().get();
        assertEquals("周年庆", ((TextView) view(page.getWindow().getDecorView(), "mixsdk_h5_tv_title")).getText().toString());
        assertEquals(server.url() + "ad", shadowOf((WebView) view(page.getWindow().getDecorView(), "mixsdk_h5_web")).getLastLoadedUrl());
        // On this page the close icon is GONE and the orientation is portrait, so the back icon is
        // the control the test uses to leave; it finishes the activity.
        assertEquals(View.GONE, view(page.getWindow().getDecorView(), "mixsdk_h5_iv_close").getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        view(page.getWindow().getDecorView(), "mixsdk_h5_iv_back").performClick();
        assertTrue(page.isFinishing());

        // Continue keeps the player logged in.
        DialogManager.getInstance().logout(game);
        view(shown(LogoutDialog.class), "mixsdk_tv_continue").performClick();
        // Continue closes the dialog without logging out, and DialogManager reports no dialog at
        // all as showing.
        assertFalse(DialogManager.getInstance().isDialogShowing());
        assertTrue(MixSDK.isLogin());

        // Logout turns auto login off, clears the user and tells the game.
        DialogManager.getInstance().logout(game);
        view(shown(LogoutDialog.class), "mixsdk_tv_exit").performClick();
        // results holds exactly one "logout", which shows that the continue path above did not
        // fire the callback.
        assertEquals("[logout]", results.toString());
        assertFalse(MixSDK.isLogin());
        // The default passed to loadBooleanKey is true, so this assertion fails if the key is
        // missing; the logout must have stored false explicitly.
        assertFalse(PreferenceHelper.getInstance(app).loadBooleanKey(PreferenceHelper.KEY_AUTO_LOGIN, true));
    }

    @Test
    public void exitDialogWithoutAdvertContinueThenExit() throws Exception {
        loggedIn();
        // The exit callback is supplied with each exit call. results stays empty until an exit
        // button is pressed.
        MixSDK.exit(game, () -> results.add("exit"));
        ExitGameDialog dialog = shown(ExitGameDialog.class);
        // No advert at position 6: the message shows instead.
        await(() -> view(dialog, "mixsdk_iv_gif_logout_ad").getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, view(dialog, "mixsdk_tv_msg_info").getVisibility());
        view(dialog, "mixsdk_tv_continue").performClick();
        assertFalse(dialog.isShowing());
        // Continue closes the dialog, runs no callback and keeps the session.
        assertTrue(results.isEmpty());
        assertTrue(MixSDK.isLogin());

        // A second exit call opens a fresh ExitGameDialog. Exiting this time runs the callback
        // once and also logs the player out.
        MixSDK.exit(game, () -> results.add("exit"));
        view(shown(ExitGameDialog.class), "mixsdk_tv_exit").performClick();
        assertEquals("[exit]", results.toString());
        assertFalse(MixSDK.isLogin());
        assertFalse(DialogManager.getInstance().isDialogShowing());
    }

    @Test
    public void noticesAndTopBannerAfterLogin() throws Exception {
        // Sets up a returning player instead of calling loggedIn. player9 has agreed, the server
        // maps the token saved-9 to player9, and the same token is saved in UserDatabase, so the
        // login below can use the saved account.
        LoginEndpoints.User user = new LoginEndpoints.User();
        user.password = "secret9";
        user.agreed = true;
        server.login.users.put("player9", user);
        server.login.tokens.put("saved-9", "player9");
        UserInfo saved = new UserInfo("player9", "saved-9");
        saved.setAccount("player9");
        UserDatabase userDatabase = new UserDatabase(app);
        userDatabase.saveUser(saved);
        // The test closes its own database handle once the user is saved, before the SDK runs.
        userDatabase.close();
        // Three notices, each a title and a body. The first and third are later seen loading id=1
        // and id=3.
        server.role.notices.add(new String[]{"维护公告", "今晚维护"});
        server.role.notices.add(new String[]{"新服公告", "新服开启"});
        server.role.notices.add(new String[]{"活动公告", "充值有礼"});
        // topMessage supplies the text of the banner that appears after the notice dialog.
        server.role.topMessage = "服务器将于 23:00 维护";
        // The banner is added as a window overlay, so overlay permission is granted through the
        // Settings shadow first.
        ShadowSettings.setCanDrawOverlays(true);
        // The banner animates itself as a window's root view, which only real view animations handle.
        ShadowView.setUseRealViewAnimations(true);
        auth("Switch", "false");
        MixSDK.login(game, null);

        // Landscape: a menu of the notice titles beside a vertical pager, one page per notice.
        NoticeListDialog dialog = shown(NoticeListDialog.class);
        ViewGroup menu = (ViewGroup) view(dialog, "mixsdk_noticelist_menuitem_body");
        ViewPager pager = (ViewPager) view(dialog, "mixsdk_noticelist_view_pager");
        assertTrue(pager instanceof VerticalViewPager);
        // One menu row per notice: three notices give three children.
        assertEquals(3, menu.getChildCount());
        // loaded finds a page by its title text rather than by index, since a ViewPager's child
        // order is not its item order.
        assertEquals(server.url() + "mix/notice/page?id=1", loaded(pager, "维护公告"));
        ((ViewGroup) menu.getChildAt(2)).getChildAt(0).performClick();
        // Clicking the text of the third menu row (index 2) moves the pager to item 2. That row's
        // text turns WHITE, and the first row's text takes some other colour.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(server.url() + "mix/notice/page?id=3", loaded(pager, "活动公告"));
        assertEquals(Color.WHITE, ((TextView) ((ViewGroup) menu.getChildAt(2)).getChildAt(0)).getCurrentTextColor());
        assertFalse(Color.WHITE == ((TextView) ((ViewGroup) menu.getChildAt(0)).getChildAt(0)).getCurrentTextColor());
        view(dialog, "mixsdk_title_iv_close").performClick();
        assertFalse(dialog.isShowing());

        // The top banner: a short drag keeps it, swiping it up dismisses it.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The banner is attached through the window manager, not a dialog, so the test looks for
        // it among the shadow window manager's views.
        await(() -> banner(windows) != null);
        View banner = banner(windows);
        assertEquals("服务器将于 23:00 维护", ((TextView) ((ViewGroup) banner).getChildAt(0)).getText().toString());
        // A drag from y 100 to 95 moves it 5 pixels up and leaves it attached. A drag from 100 to
        // 40 moves it 60 pixels up and detaches it, so the dismiss distance lies between those
        // two.
        swipe(banner, 100, 95);
        assertTrue(banner(windows) != null);
        swipe(banner, 100, 40);
        assertNull(banner(windows));
    }

    /** The URL the page of the notice with this title has loaded. */
    private String loaded(ViewPager pager, String title) {
        // Treats each pager child as a page whose child 0 is the title TextView and child 1 the
        // WebView. Returns null when no page has that title.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            if (title.equals(((TextView) page.getChildAt(0)).getText().toString())) {
                return shadowOf((WebView) page.getChildAt(1)).getLastLoadedUrl();
            }
        }
        return null;
    }

    private static View banner(ShadowWindowManagerImpl windows) {
        for (View view : windows.getViews()) {
            // Requiring a parent means a banner that has been detached counts as gone, even while
            // the window manager still lists the view.
            if (view instanceof TopWarnFloatView && view.getParent() != null) {
                return view;
            }
        }
        return null;
    }

    private static void swipe(View view, float fromY, float toY) {
        // Sends one complete gesture at x 50: down at fromY, then a move and an up at toY, 10 and
        // 20 ms after now. All three go through dispatchTouchEvent, so the view's own touch
        // handling sees them in order.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, toY, 0));
    }
}
