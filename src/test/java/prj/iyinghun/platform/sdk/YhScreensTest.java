/*
 * Runs the SDK's screens, web panels and test login against a local server. Before each test the
 * app's meta-data URLs are pointed at that server, and ChannelManager is initialised on a bare
 * Activity that plays the game. Screens are driven by clicking into their view trees by child
 * index. Results land in the shared results list, either through callback as "code:text" or
 * through custom listeners. result() waits for the oldest entry and removes it, so expected
 * results are consumed in order. await idles the main looper on each poll, letting background
 * network work and the UI updates it posts finish.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipInputStream;

import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.realname.view.FloatWindowSmallView;
import prj.iyinghun.platform.sdk.realname.view.HintDialog;
import prj.iyinghun.platform.sdk.test.IRole;
import prj.iyinghun.platform.sdk.test.OnLoginCallback;
import prj.iyinghun.platform.sdk.test.ResultMsg;
import prj.iyinghun.platform.sdk.test.TestLoginManager;
import prj.iyinghun.platform.sdk.test.TestLoginView;
import prj.iyinghun.platform.sdk.test.TestRegView;
import prj.iyinghun.platform.sdk.ui.AnnouncementView;
import prj.iyinghun.platform.sdk.ui.CircleImageView2;
import prj.iyinghun.platform.sdk.ui.ExitWarningView;
import prj.iyinghun.platform.sdk.ui.RealNameView;
import prj.iyinghun.platform.sdk.ui.UpdateView;
import prj.iyinghun.platform.sdk.ui.fragment.BaseDialog;
import prj.iyinghun.platform.sdk.ui.fragment.BbsFragmentManager;
import prj.iyinghun.platform.sdk.ui.fragment.GameSpiritFragmentManager;
import prj.iyinghun.platform.sdk.ui.fragment.SvipFragmentManager;
import prj.iyinghun.platform.sdk.ui.fragment.WebInputFragmentManager;
import server.StandInServer;

/** The YH part's screens: announcement, update, exit warning, real-name, hint; web panels; test login. */
@RunWith(RobolectricTestRunner.class)
public class YhScreensTest {

    private StandInServer server;
    private Activity game;
    private final List<String> results = new ArrayList<>();
    /**
     * text is data's msg, falling back to its uid, or empty for null data; code 0 with {"uid":"7"}
     * gives "0:7".
     */
    private final ICallback callback = (code, data) -> results.add(code + ":" + (data == null ? "" : data.optString("msg", data.optString("uid"))));

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The URLs go into the meta-data before ChannelManager.init, so anything read at init
        // already sees the server's addresses.
        setting("YH_BASE_URL", server.url());
        setting("YH_GAME_SPIRIT_URL", server.url() + "yh/spirit");
        setting("YH_SVIP_URL", server.url() + "yh/svip");
        ChannelManager.getInstance().init(game);
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, so each test gets its own.
        server.stop();
    }

    private void setting(String key, String value) {
        // Writes to the application meta-data Robolectric holds for this package, the place the
        // URLs above are read from.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData.putString(key, value);
    }

    /**
     * Polls up to 500 times at 10 ms, idling the main looper before each call, until the callable
     * answers non-null. After about five seconds the null fails assertNotNull. Condition checks
     * therefore answer true or null.
     */
    private static <T> T await(Callable<T> what) throws Exception {
        T value = null;
        for (int i = 0; i < 500 && value == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            value = what.call();
        }
        assertNotNull(value);
        return value;
    }

    private String result() throws Exception {
        return await(() -> results.isEmpty() ? null : results.remove(0));
    }

    /**
     * Walks down by child index: child(v, 0, 1) is the second child of v's first child. A view
     * that is not a ViewGroup on the way throws ClassCastException.
     */
    private static View child(View view, int... path) {
        for (int i : path) {
            view = ((ViewGroup) view).getChildAt(i);
        }
        return view;
    }

    /** Registers and logs in a test account through TestLoginManager; answers its uid. */
    private String register(String name) throws Exception {
        // On success the role's uid is queued, on failure the word failed; result() answers
        // whichever comes first.
        TestLoginManager.getInstance().register(game, name, "pw1234", new OnLoginCallback() {
            public void onSuccess(IRole role) {
                results.add(role.optString("uid"));
            }

            public void onFailed(ResultMsg msg) {
                results.add("failed");
            }
        });
        return result();
    }

    @Test
    public void announcementCloseChecksForAnUpdateAndExitQuits() throws Exception {
        AnnouncementView notice = new AnnouncementView(game, 2);
        // With an update URL in the content, closing reports code 2 and the dialog is no longer
        // showing. With an empty URL the same close reports 0.
        notice.setCallback(callback, new JSONObject("{\"content\":{\"updateUrl\":\"" + server.url() + "yh/update.apk?version=2\"}}"));
        notice.show();
        child(notice, 0, 1).performClick();
        assertEquals("2:", results.remove(0));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        notice.setCallback(callback, new JSONObject("{\"content\":{\"updateUrl\":\"\"}}"));
        child(notice, 0, 1).performClick();
        assertEquals("0:", results.remove(0));

        AnnouncementView blocking = new AnnouncementView(game, 1);
        blocking.show();
        // In the type 1 notice, the button at child(2, 0) finishes the game activity and kills the
        // process.
        child(blocking, 2, 0).performClick();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void updateDownloadsThePackageAndOpensTheInstaller() throws Exception {
        UpdateView update = new UpdateView(game);
        // Mode 0 is the optional update; child(2, 1), later, reports 0 at once.
        update.show2(0, null, server.url() + "yh/update.apk?version=2", callback);
        child(update, 2, 1).performClick(); // later
        assertEquals("0:", results.remove(0));
        update.show2(0, null, server.url() + "yh/update.apk?version=2", callback);
        // A second show2 on the same view still leaves three children.
        assertEquals(3, update.getChildCount());
        child(update, 2, 0).performClick();
        ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The download runs off the main thread; await idles until the installer intent has been
        // started.
        Intent install = await(() -> shadowOf(game).getNextStartedActivity());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed to the installer through the FileProvider authority packageName +
        // ".fileProvider", and the dialog reaches 100 and closes.
        assertEquals(game.getPackageName() + ".fileProvider", install.getData().getAuthority());
        assertEquals(100, bar.getProgress());
        assertFalse(bar.isShowing());
        // The file sits under examplesdk/download on external storage, named by the URI's last
        // segment. It is a zip whose version.txt begins with the version from the query, 2.
        File file = new File(Environment.getExternalStorageDirectory(), "examplesdk/download/" + install.getData().getLastPathSegment());
        try (ZipInputStream apk = new ZipInputStream(new FileInputStream(file))) {
            assertEquals("version.txt", apk.getNextEntry().getName());
            assertEquals('2', apk.read());
        }
        assertEquals("0:", result());
    }

    @Test
    public void aFailedDownloadOffersTheBrowserAndAForcedUpdateQuits() throws Exception {
        UpdateView update = new UpdateView(game);
        String url = server.url() + "yh/gone.apk";
        // Mode 1 is a forced update with an HTML message; the server answers 404 for this URL.
        update.show2(1, "<b>必须更新</b>", url, callback);
        child(update, 2, 0).performClick();
        // The error dialog is recognised by its positive button; await is needed because the
        // failure arrives from the download thread.
        AlertDialog error = await(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE) == null ? null : ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("下载失败: HTTP 404", ShadowToast.getTextOfLatestToast());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button starts a chooser whose wrapped intent carries the download URL,
        // offering a browser.
        assertEquals(url, shadowOf(game).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());

        // In forced mode the second button kills the process and reports nothing to the callback.
        child(update, 2, 1).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(results.isEmpty());
    }

    @Test
    public void exitWarningShowsTheMessageAndItsButtonQuits() {
        ExitWarningView warning = new ExitWarningView(game);
        // An empty message falls back to a default text; HTML is rendered, so the tags do not
        // appear in the text.
        warning.setMessage("");
        TextView message = (TextView) child(warning, 1, 0);
        assertEquals("游戏异常 , 请联系客服", message.getText().toString());
        warning.setMessage("账号<b>异常</b>");
        assertEquals("账号异常", message.getText().toString());
        warning.show();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        child(warning, 2, 0).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void realNameChecksTheFieldsThenVerifiesWithTheServer() throws Exception {
        // Closing without filling in the form reports code 0 with a cancel message.
        RealNameView skipped = new RealNameView(game, callback);
        skipped.show();
        skipped.getDialog().findViewById(UIManager.getID(game, "iyh_real_btn_close")).performClick();
        assertEquals("0:实名取消", results.remove(0));

        // A registered, logged-in account is needed so the server can link the verification to a
        // uid.
        String uid = register("realname01");
        RealNameView form = new RealNameView(game, callback);
        form.show();
        AlertDialog dialog = form.getDialog();
        TextView prompt = dialog.findViewById(UIManager.getID(game, "iyh_tv_real_name_prompt"));
        assertTrue(prompt.getText().toString().contains("1.5小时"));
        View ok = dialog.findViewById(UIManager.getID(game, "iyh_real_btn_ok"));
        // Empty fields are refused on the device with a toast, before any request.
        ok.performClick();
        assertEquals("请输入姓名和身份证号码", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(UIManager.getID(game, "iyh_real_etx_name"))).setText("张三");
        EditText id = dialog.findViewById(UIManager.getID(game, "iyh_real_etx_idc"));
        id.setText("110105194912310021");
        // The server rejects this number with a toast and the form stays open; the next number
        // passes.
        ok.performClick();
        await(() -> "身份证号码错误".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertTrue(form.isShowing());
        id.setText("11010519491231002X");
        ok.performClick();
        assertEquals("1:实名认证成功", result());
        assertFalse(form.isShowing());
        // The server marks the same account as verified.
        assertEquals(uid, server.yh.accounts.get("realname01").uid);
        assertTrue(server.yh.accounts.get("realname01").verified);
    }

    @Test
    public void hintDialogButtonsAndItsFloatWindow() throws Exception {
        HintDialog hint = new HintDialog(game);
        hint.setData("提示", "<b>防沉迷</b>提醒");
        // With HTML on, the body's tags are rendered away, leaving plain text in the view.
        hint.isHtmlText(true);
        hint.setOnClick("取消", "确定");
        hint.setOnClickListener(new HintDialog.OnClickListener() {
            public void clickLeft() {
                results.add("left");
            }

            public void clickRight() {
                results.add("right");
            }
        });
        hint.showDialog();
        assertEquals("防沉迷提醒", ((TextView) child(hint, 1, 0)).getText().toString());
        child(hint, 2, 0).performClick();
        child(hint, 2, 1).performClick();
        assertEquals("[left, right]", results.toString());
        // An empty left label drops that button, leaving a single one with the right label.
        hint.setOnClick("", "知道了");
        assertEquals(1, ((ViewGroup) child(hint, 2)).getChildCount());
        assertEquals("知道了", ((TextView) child(hint, 2, 0)).getText().toString());
        hint.dismiss();
        // Showing again after dismiss rebuilds the dialog with its three children.
        hint.showDialog();
        ShadowLooper.idleMainLooper();
        assertEquals(3, hint.getChildCount());
        hint.dismiss();

        HintDialog floating = new HintDialog(game);
        // initUpdateView prepares the dialog as the float window's content; show attaches it to a
        // window and hide detaches it.
        floating.initUpdateView();
        FloatWindowSmallView window = new FloatWindowSmallView(game, floating);
        window.show();
        ShadowLooper.idleMainLooper();
        assertTrue(floating.isAttachedToWindow());
        window.hide();
        ShadowLooper.idleMainLooper();
        assertFalse(floating.isAttachedToWindow());
    }

    @Test
    public void circleImageTakesAShapeWithoutASize() throws Exception {
        // The constructor is not public, so it is reached by reflection. A GradientDrawable with
        // no size reports an intrinsic width and height of -1, and the test passes when setting it
        // does not throw.
        Constructor<CircleImageView2> view = CircleImageView2.class.getDeclaredConstructor(Context.class);
        view.setAccessible(true);
        view.newInstance(game).setImageDrawable(new GradientDrawable()); // no intrinsic width or height
    }

    private WebView open(BaseDialog panel) {
        panel.show(game.getFragmentManager(), "panel");
        // Running the pending transactions creates the panel's view now; the WebView is the root's
        // last child.
        game.getFragmentManager().executePendingTransactions();
        ViewGroup root = (ViewGroup) panel.getView();
        return (WebView) root.getChildAt(root.getChildCount() - 1);
    }

    /** Calls the page's bridge (yhGameSpirit) as a page can: public @JavascriptInterface methods only. */
    private void js(WebView page, String name, Object... args) throws Exception {
        // Invokes the first public method with that name that carries @JavascriptInterface, as a
        // page could. Unannotated methods are skipped, and the test fails when none matches.
        // Overloads are not told apart by argument type.
        Object bridge = shadowOf(page).getJavascriptInterface("yhGameSpirit");
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                method.setAccessible(true);
                method.invoke(bridge, args);
                // Bridge calls can show or dismiss panels, so the transactions they queue are run
                // before returning.
                game.getFragmentManager().executePendingTransactions();
                return;
            }
        }
        fail("the page cannot call " + name);
    }

    /** Calls name(true) on another thread, as the WebView calls its bridge: the hook script loads on the main thread. */
    private static void hookFromBridgeThread(WebView page, String name) throws Exception {
        // The URL before the call, kept to show that the bridge thread loads nothing itself.
        String loaded = shadowOf(page).getLastLoadedUrl();
        Object bridge = shadowOf(page).getJavascriptInterface("yhGameSpirit");
        Method method = bridge.getClass().getMethod(name, boolean.class);
        method.setAccessible(true);
        FutureTask<Object> call = new FutureTask<>(() -> method.invoke(bridge, true));
        new Thread(call).start();
        // get() blocks until the call ends and rethrows anything it threw, wrapped.
        call.get();
        assertEquals(loaded, shadowOf(page).getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
        // Only after idling does the posted hook script load on the main thread.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:var inputList"));
    }

    @Test
    public void webPanelsTalkThroughTheirBridgesAndTheInputBarHandsTextBack() throws Exception {
        game.setContentView(new FrameLayout(game));
        String uid = register("spirit01");
        // The role info in ChannelManager feeds the panel URL's query parameters.
        ChannelManager.getInstance().getRole_info().put("rid", "r9");
        ChannelManager.getInstance().getRole_info().put("rn", "勇者");
        ChannelManager.getInstance().getRole_info().put("sid", "s2");
        ChannelManager.getInstance().getRole_info().put("uid", uid);
        GameSpiritFragmentManager spirit = new GameSpiritFragmentManager();
        WebView page = open(spirit);
        // The ids come from configuration, then role id, user id, server id and the URL-encoded
        // role name. Empty vip and rank and the SDK version follow.
        assertEquals(server.url() + "yh/spirit?s_game_id=2001&s_app_id=3001&s_channel_id=1&role_id=r9&user_id=" + uid
                + "&service_id=s2&role_name=%E5%8B%87%E8%80%85&vip=&role_rank=&sdk_v=1.0.0", shadowOf(page).getLastLoadedUrl());
        hookFromBridgeThread(page, "isOpenAndroidInput");

        js(page, "setInputID", "old");
        // setInputID opens the input bar under the tag gameSpirit, filled with the given text.
        BaseDialog bar = (BaseDialog) game.getFragmentManager().findFragmentByTag("gameSpirit");
        EditText input = (EditText) child(bar.getView(), 0, 0);
        assertEquals("old", input.getText().toString());
        // Moving the clock 200 ms runs anything the bar posted with a delay before the text is
        // changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        input.setText("new \"text\"");
        child(bar.getView(), 0, 1).performClick();
        game.getFragmentManager().executePendingTransactions();
        // Sending hands the text back through setInputValue, with its quotes escaped inside the
        // JavaScript string.
        assertEquals("javascript:setInputValue(\"new \\\"text\\\"\");", shadowOf(page).getLastLoadedUrl());

        js(page, "showForum", "http://forum.example/bbs"); // another host: no token
        BbsFragmentManager other = (BbsFragmentManager) game.getFragmentManager().findFragmentByTag("gameSpirit");
        // For a foreign host the token is empty; the uid still goes in as bn_account.
        assertEquals("http://forum.example/bbs?bnsdk_token=&bn_account=" + uid, shadowOf((WebView) child(other.getView(), 1)).getLastLoadedUrl());
        other.dismiss();
        js(page, "showForum", server.url() + "yh/bbs");
        BbsFragmentManager forum = (BbsFragmentManager) game.getFragmentManager().findFragmentByTag("gameSpirit");
        WebView forumPage = (WebView) child(forum.getView(), 1);
        // For the server's own host the account's real token is added.
        assertTrue(shadowOf(forumPage).getLastLoadedUrl().endsWith("yh/bbs?bnsdk_token=" + server.yh.accounts.get("spirit01").token + "&bn_account=" + uid));
        hookFromBridgeThread(forumPage, "enableInputHook");
        js(forumPage, "copyText", "abc");
        assertEquals("abc", ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // closeFromPage removes the forum panel once the main looper runs.
        js(forumPage, "closeFromPage");
        ShadowLooper.idleMainLooper();
        assertFalse(forum.isAdded());

        js(page, "closeWebView");
        ShadowLooper.idleMainLooper();
        // closeWebView removes the spirit panel the same way.
        assertFalse(spirit.isAdded());
        SvipFragmentManager svip = new SvipFragmentManager();
        WebView svipPage = open(svip);
        assertEquals(server.url() + "yh/svip?game_id=2001&app_id=3001&channel_id=1&user_id=" + uid
                + "&game_role_id=r9&game_role_name=%E5%8B%87%E8%80%85&server=s2&sdk_v=1.0.0", shadowOf(svipPage).getLastLoadedUrl());
        hookFromBridgeThread(svipPage, "isOpenAndroidInput");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the page never loaded: timeout
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(svip.isAdded());
        assertEquals(2, ShadowToast.shownToastCount()); // 复制成功, and the SVIP timeout: none from the closed panels

        WebInputFragmentManager restored = new WebInputFragmentManager(); // as the system restores it: no owner set
        restored.show(game.getFragmentManager(), "input");
        game.getFragmentManager().executePendingTransactions();
        // A panel shown without an owner must still be dismissed without throwing.
        restored.dismiss();
        game.getFragmentManager().executePendingTransactions();
    }

    @Test
    public void testLoginRegistersThenLogsInWithTheSavedPassword() throws Exception {
        TestLoginView login = new TestLoginView(game);
        login.show(callback);
        // child(3, 1) opens the register form, which comes filled with a name; its submit
        // registers and logs in.
        child(login, 3, 1).performClick();
        View reg = child(ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.content), 0);
        String name = ((TextView) child(reg, 1, 0)).getText().toString();
        child(reg, 3, 0).performClick();
        // The result reads "0:uid", so substring(2) drops the one-digit code and the colon.
        String uid = result().substring(2);
        assertEquals(server.yh.accounts.get(name).uid, uid);
        // UserInfo here is the class in this package, holding the uid and token of the login.
        assertEquals(uid, UserInfo.getInstance().getUid());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        Activity again = Robolectric.buildActivity(Activity.class).setup().get(); // the game's screen made anew
        login = new TestLoginView(again);
        login.show(callback);
        // The dialog is built on the new Activity rather than the first one.
        assertSame(again, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
        EditText password = (EditText) child(login, 2, 0);
        // The name field shows the last account and the password field its saved password.
        String saved = password.getText().toString();
        assertEquals(name, ((TextView) child(login, 1, 0)).getText().toString());
        password.setText("wrong");
        child(login, 3, 0).performClick();
        // A wrong password reports code 1 with an empty text and shows a toast.
        assertEquals("1:", result());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        password.setText(saved);
        child(login, 3, 0).performClick();
        assertEquals("0:" + uid, result());
        // A successful login stores the server's token for the account in UserInfo.
        assertEquals(server.yh.accounts.get(name).token, UserInfo.getInstance().getToken());
        child(login, 3, 1).performClick(); // register from the new screen
        assertSame(again, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
        // TestRegView.dismiss is static and closes the register dialog that was opened last.
        TestRegView.dismiss();
    }
}
