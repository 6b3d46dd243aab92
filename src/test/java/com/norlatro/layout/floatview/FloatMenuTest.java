/*
 * Tests the float ball and the menu it opens, driven through the SDK's public calls and simulated
 * taps under Robolectric, against the base class's local server. setUp puts a player with token
 * tok-1 directly into UserManager and the server, and gives the server a Profile. The tests set
 * that Profile's fields before opening the menu and read them after saves. setUp also grants the
 * overlay permission and runs auth. The tests then move from ball to tap to the menu activity to
 * pages pushed as fragments, idling the main looper or awaiting conditions while network answers
 * arrive.
 */
package com.norlatro.layout.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norlatro.layout.MixTestCase;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.data.ConfigStore;
import com.norlatro.layout.data.PreferenceHelper;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.launcher.ActivityStack;
import com.norlatro.layout.launcher.DialogManager;
import com.norlatro.layout.launcher.FloatViewManager;
import com.norlatro.layout.main.MixSDK;
import com.yzleru.photoalbum_camera.photoalbum.PhotoAlbum$PortPluginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;

import server.FloatEndpoints;

public class FloatMenuTest extends MixTestCase {

    /**
     * The server's record for player: the menu displays it and saves write into it, so assertions
     * on it show what the client sent.
     */
    private FloatEndpoints.Profile profile;

    @Before
    public void setUp() throws Exception {
        // PAY points the recharge page at the server, so the test can also fetch the page the
        // WebView loads.
        ConfigStore.getInstance().setString("PAY", server.url() + "mix/float/recharge");
        // A logged-in player, set directly: the ball and its data are what these tests start.
        server.login.tokens.put("tok-1", "player");
        UserManager.setUserInfo(new UserInfo("player", "tok-1"));
        // computeIfAbsent reuses a profile the server already holds for player, so fields set here
        // and in each test land on the one object the server reads.
        profile = server.floatMenu.profiles.computeIfAbsent("player", k -> new FloatEndpoints.Profile());
        profile.nikeName = "Neo";
        // The overlay permission is granted by default; the permission test revokes it.
        ShadowSettings.setCanDrawOverlays(true);
        auth();
    }

    @Test
    public void floatBallShowsAfterLoginWithTheMessageDotAndHidesOnPause() throws Exception {
        // With bannedStatus set to "1", the left message dot is asserted visible once the ball's
        // data has loaded.
        profile.bannedStatus = "1";
        LogoFloatView ball = showBall();
        assertTrue(ball.getParent() != null);
        assertEquals(View.VISIBLE, find(ball, "mixsdk_logo_img_point_left").getVisibility());
        // dragged towards the left half it snaps to the left edge, and the dot moves to the right side
        long now = SystemClock.uptimeMillis();
        // During the drag, MOVE updates the window x, which reads 80 before release. The looper is
        // idled before UP so anything posted during the move runs before the release.
        ball.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 5, 0));
        ball.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 5, 0));
        assertEquals(80, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
        ShadowLooper.idleMainLooper();
        ball.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 60, 5, 0));
        assertEquals(0, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
        assertEquals(View.VISIBLE, find(ball, "mixsdk_logo_img_point_right").getVisibility());
        MixSDK.onPause(game);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, ball.getVisibility());
        assertTrue(ball.getParent() != null && UserManager.getFloatInfo() != null); // hidden, its data kept for the menu
    }

    @Test
    public void withoutTheOverlayGrantShowingTheBallAsksThePlayerAndAnAgreeOpensSettings() throws Exception {
        // Without the overlay grant the resume asks in a dialog. Declining starts no activity and
        // leaves no SDK dialog showing.
        ShadowSettings.setCanDrawOverlays(false);
        showBall();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(DialogManager.getInstance().isDialogShowing());

        // asked once: a new install asks again
        FloatViewManager.getInstance().removeAllFloatViews();
        // The request is remembered in two places, MixSDK's flag and PreferenceHelper's
        // FLOAT_PERMISSION_REQUESTED, so both are cleared along with the old ball.
        MixSDK.setIsRequestFloatPermission(false);
        PreferenceHelper.getInstance(app).saveBooleanKey(PreferenceHelper.FLOAT_PERMISSION_REQUESTED, false);
        showBall();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Agreeing opens the system overlay settings for this package: that action with a package:
        // URI.
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION + " package:" + app.getPackageName(), settings.getAction() + " " + settings.getDataString());
        assertFalse(DialogManager.getInstance().isDialogShowing());

        // on a device the ball built without the grant is not on the window: granted in Settings, a resume builds it again
        ShadowSettings.setCanDrawOverlays(true);
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(ball());
        MixSDK.onPause(game);
        assertTrue(showBall().getParent() != null);
    }

    @Test
    public void aBallWhoseDataCannotLoadKeepsLoadingAndReloadsOnTap() throws Exception {
        // Without tok-1 the server rejects the ball's data request, so the ball stays on its
        // loading hint.
        server.login.tokens.remove("tok-1");
        MixSDK.onResume(game);
        await(() -> ball() != null);
        // Thirty rounds of 10 ms with looper idling give the failed loads time to come back and be
        // handled before the hint is checked.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("加载中", text(ball(), "mixsdk_tv_logo_center_hint"));
        // A tap while loading only toasts and opens no menu.
        tap(ball());
        assertEquals("(MIXSDK)悬浮球信息加载中...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        // With the token back, a tap triggers the reload. Only after the hint clears does a second
        // tap start the menu activity.
        server.login.tokens.put("tok-1", "player");
        tap(ball());
        await(() -> "".equals(text(ball(), "mixsdk_tv_logo_center_hint")));
        tap(ball());
        assertEquals(Float$TransPluginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    /** The page on top: the last fragment added to the menu activity. */
    private View page(Float$TransPluginActivity menu) {
        // Idling first lets a just-requested fragment transaction commit before the fragment list
        // is read.
        ShadowLooper.idleMainLooper();
        return menu.getSupportFragmentManager().getFragments().get(menu.getSupportFragmentManager().getFragments().size() - 1).getView();
    }

    @Test
    public void aTapOpensTheMenuOnThePersonalCenterWithTheUsersDataAndItsPages() throws Exception {
        // One gift, 25 exclusive coins for pid 10001 (the auth's Pid), 8 platform coins and 3
        // vouchers; the final assertion reads them back as 1 3 25 8.
        profile.gifts.put("新手礼包", "NEW-1");
        profile.coins.put("10001", 25);
        profile.platformCoins = 8;
        profile.vouchers = 3;
        Float$TransPluginActivity menu = openMenu();
        // The menu registers itself in ActivityStack under its class name.
        assertSame(menu, ActivityStack.getInstance().getActivity(Float$TransPluginActivity.class.getName()));
        View center = menu.findViewById(android.R.id.content);
        // The center loads user data over the network, so the nickname is awaited before the other
        // fields are read.
        await(() -> "Neo".equals(text(center, "mixsdk_tv_nick_name")));
        assertEquals("player", text(center, "mixsdk_tv_account"));
        assertEquals("个人中心", text(center, "mixsdk_tv_title"));
        assertEquals(View.VISIBLE, find(center, "mixsdk_btn_logout").getVisibility());
        // The copy control puts the account name on the clipboard.
        find(center, "mixsdk_tv_copy_account").performClick();
        assertEquals("player", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        find(center, "mixsdk_llay_item_gift").performClick();
        View gifts = page(menu);
        ListView list = first(gifts, ListView.class);
        await(() -> list.getAdapter() != null);
        // Each gift row reads the gift name, a full-width colon, then the code.
        assertEquals("新手礼包：NEW-1", list.getAdapter().getItem(0));
        // Back returns to the center, whose views are still used for the later clicks and the
        // final counts.
        find(gifts, "mixsdk_iv_back").performClick();
        find(center, "mixsdk_rlay_item_setting").performClick();
        // The settings page's first checkbox is auto login. Loading it with a default of true
        // shows the click stored false.
        first(page(menu), CheckBox.class).performClick();
        assertFalse(PreferenceHelper.getInstance(app).loadBooleanKey(PreferenceHelper.KEY_AUTO_LOGIN, true));
        assertEquals("1 3 25 8 平台币", text(center, "mixsdk_tv_gift_num_new") + " " + text(center, "mixsdk_tv_voucher_num_new") + " "
                + text(center, "mixsdk_tv_exclusive_gold_num_new") + " " + text(center, "mixsdk_tv_x_gold_num_new") + " " + text(center, "mixsdk_tv_x_gold_num"));
    }

    /**
     * Depth-first, pre-order search for the first view of the given type, the root included;
     * returns null when none is found. The loop condition stops at once for views that are not
     * ViewGroups.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the input dialog of a profile row, types the text and confirms. */
    private void input(View page, String row, String text) {
        find(page, row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's text field sits somewhere under android.R.id.custom, so it is found by type
        // rather than by id.
        first(dialog.findViewById(android.R.id.custom), EditText.class).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theProfileIsSavedAndABadEmailRefused() throws Exception {
        Float$TransPluginActivity menu = openMenu();
        View center = menu.findViewById(android.R.id.content);
        await(() -> "Neo".equals(text(center, "mixsdk_tv_nick_name")));
        find(center, "mixsdk_rlay_head_body").performClick();
        View edit = page(menu);
        await(() -> "Neo".equals(text(edit, "mixsdk_tv_nickname")));

        // The nickname changes on the page first; the server is only written on commit.
        input(edit, "mixsdk_rlay_item_nickname", "Trinity");
        find(edit, "mixsdk_rlay_item_birthday").performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The first NumberPicker in the date dialog is set to 1990; after confirm, the row shows
        // 1990-04-05.
        first(picker, NumberPicker.class).setValue(1990);
        find(picker, "mixsdk_id_btn_confirm").performClick();
        assertEquals("1990-04-05", text(edit, "mixsdk_tv_birthday"));

        // neo@mail is refused with a toast. After 200 ms the server's nickname is still Neo, so
        // nothing was sent.
        input(edit, "mixsdk_rlay_item_email", "neo@mail");
        find(edit, "mixsdk_btn_commit").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("(MIXSDK)请输入正确的邮箱！", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertEquals("Neo", profile.nikeName);

        input(edit, "mixsdk_rlay_item_email", "neo@mail.com");
        find(edit, "mixsdk_btn_commit").performClick();
        // A valid email lets the commit go through: the center shows the new name, the server
        // holds all three fields, and the menu activity's result code is 17.
        await(() -> "Trinity".equals(text(center, "mixsdk_tv_nick_name")));
        assertEquals("Trinity 1990-04-05 neo@mail.com", profile.nikeName + " " + profile.birthday + " " + profile.email);
        assertEquals(17, shadowOf(menu).getResultCode());
    }

    /** The personal center once its user info is shown. */
    private View center(Float$TransPluginActivity menu) throws Exception {
        View center = menu.findViewById(android.R.id.content);
        await(() -> "Neo".equals(text(center, "mixsdk_tv_nick_name")));
        return center;
    }

    /** The player picks the photo from the album on the profile page. */
    private void pickFromAlbum(Float$TransPluginActivity menu, View edit, File photo) {
        // The head row opens a chooser whose neutral button is the album, which the menu starts
        // for a result.
        find(edit, "mixsdk_rlay_item_head").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(PhotoAlbum$PortPluginActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The album's reply is delivered as result code 2000, with the photo path under
        // extra_result_items.
        shadowOf(menu).receiveResult(pick.intent, 2000, new Intent().putExtra("extra_result_items", photo.getPath()));
    }

    @Test
    public void anAvatarChosenFromTheAlbumIsUploadedAndSaved() throws Exception {
        Float$TransPluginActivity menu = openMenu();
        find(center(menu), "mixsdk_rlay_head_body").performClick();
        View edit = page(menu);
        await(() -> "Neo".equals(text(edit, "mixsdk_tv_nickname")));
        // The upload needs a real image file, so the default icon drawable is copied into the
        // cache dir.
        File photo = new File(app.getCacheDir(), "album_1.png");
        try (InputStream in = app.getResources().openRawResource(app.getResources().getIdentifier("mixsdk_ic_default", "drawable", app.getPackageName()))) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        server.login.tokens.remove("tok-1");// a failed upload closes its loading too
        pickFromAlbum(menu, edit, photo);
        // The state label going GONE shows the loading ended even though the upload was rejected.
        await(() -> find(edit, "mixsdk_tv_state").getVisibility() == View.GONE);
        server.login.tokens.put("tok-1", "player");
        pickFromAlbum(menu, edit, photo);
        // With the token back, the upload reaches the server. A commit then saves an avatar URL
        // ending in the avatarImage path for player.
        await(() -> profile.avatar != null && find(edit, "mixsdk_tv_state").getVisibility() == View.GONE);
        find(edit, "mixsdk_btn_commit").performClick();
        await(() -> profile.avatarUrl.endsWith("/mix/float/avatarImage?username=player"));
    }

    @Test
    public void exclusiveCoinsAreListedAndTheEmptyCaseHinted() throws Exception {
        // 10001 is this game's Pid, shown in the header. 10002 belongs to another game, listed in
        // the grid under the name the server gives it.
        profile.coins.put("10001", 25);
        profile.coins.put("10002", 7);
        server.floatMenu.games.put("10002", "Other Game");
        Float$TransPluginActivity menu = openMenu();
        View center = center(menu);
        find(center, "mixsdk_llay_item_exclusive_gold").performClick();
        View coins = page(menu);
        // The header shows the coin count padded with one space on each side.
        await(() -> " 25 ".equals(text(coins, "mixsdk_tv_game_coin_num")));
        assertEquals("示例游戏", text(coins, "mixsdk_tv_game_name"));
        GridView grid = (GridView) find(coins, "mixsdk_gridview");
        // There are two grid cells: the other game's name and count, then a closing "no more"
        // item.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Other Game\n7", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
        assertEquals("没有更多了", ((TextView) grid.getAdapter().getView(1, null, grid)).getText().toString());

        // Removing the other game's coins and reopening the page leaves only this game's coins, so
        // the empty hint shows and the grid is hidden.
        profile.coins.remove("10002");
        find(coins, "mixsdk_iv_back").performClick();
        ShadowLooper.idleMainLooper();
        find(center, "mixsdk_llay_item_exclusive_gold").performClick();
        View empty = page(menu);
        await(() -> find(empty, "mixsdk_tv_state").getVisibility() == View.VISIBLE);
        assertEquals("专属币仅用于该游戏内充值哦", text(empty, "mixsdk_tv_state"));
        assertEquals(View.GONE, find(empty, "mixsdk_gridview").getVisibility());
    }

    @Test
    public void rechargeOpensTheWebPageWithTheUsersNameAndItsAdLinkAPage() throws Exception {
        profile.platformCoins = 8;
        Float$TransPluginActivity menu = openMenu();
        // The platform-coin item asks first; the dialog's positive button opens the recharge page.
        find(center(menu), "mixsdk_llay_item_x_gold").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        View recharge = page(menu);
        assertEquals("平台币充值", text(recharge, "mixsdk_tv_title"));
        WebView web = (WebView) find(recharge, "mixsdk_h5_web");
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL is PAY with the player's username and the auth's pid appended.
        assertEquals(server.url() + "mix/float/recharge?username=player&pid=10001", url);
        // Fetching that URL from the server shows it renders the account and a balance of 8.
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            String html = page.useDelimiter("\\A").next();
            assertTrue(html, html.contains("账号：player") && html.contains("余额：8"));
        }

        // The page's JavaScript bridge is registered as obj. Calling openADpage as the page would
        // pushes a new page with that title and URL.
        Object bridge = shadowOf(web).getJavascriptInterface("obj");
        ReflectionHelpers.callInstanceMethod(bridge, "openADpage", ClassParameter.from(String.class, "活动"), ClassParameter.from(String.class, "http://127.0.0.1/ad"));
        View ad = page(menu);
        assertEquals("活动", text(ad, "mixsdk_tv_title"));
        assertEquals("http://127.0.0.1/ad", shadowOf((WebView) find(ad, "mixsdk_h5_web")).getLastLoadedUrl());
        // The right icon closes the whole menu activity, not just the top page.
        find(ad, "mixsdk_iv_right").performClick();
        assertTrue(menu.isFinishing());
    }
}
