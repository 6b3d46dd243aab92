package com.norlatro.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.callback.AuthCallBack;
import com.norlatro.layout.callback.LoginCallBack;
import com.norlatro.layout.data.ConfigStore;
import com.norlatro.layout.data.UserDatabase;
import com.norlatro.layout.floatview.LogoFloatView;
import com.norlatro.layout.launcher.ActivityStack;
import com.norlatro.layout.launcher.FloatViewManager;
import com.norlatro.layout.main.MixSDK;
import com.pudding.toast.ToastUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import server.LoginEndpoints;
import server.StandInServer;

/** The MixSDK tests' common ground: the stand-in server the SDK is pointed at, and a game activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class MixTestCase {

    protected StandInServer server;
    protected Application app;
    protected Activity game;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(0).start();
        app = RuntimeEnvironment.getApplication();
        ToastUtils.init(app, null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConfigStore.getInstance().load(app);
        ConfigStore.getInstance().setString("ServerUrl", server.url());
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        closeMenuAndBall();
        server.stop();
    }

    /** Closes the SDK's activities and drops the float ball (as a logout does): its detach clears the cached float and service data. */
    protected void closeMenuAndBall() {
        ActivityStack.getInstance().closeAllActivity();
        FloatViewManager.getInstance().removeAllFloatViews();
        ShadowLooper.idleMainLooper();
    }

    protected void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.call());
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** MixSDK.auth as a game calls it, these map entries over the usual ones; returns the answer once it comes. */
    protected String auth(Activity activity, String... entries) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("Screentype", "1");
        map.put("Pid", "10001");
        map.put("PKey", "mix-demo-key");
        for (int i = 0; i < entries.length; i += 2) {
            map.put(entries[i], entries[i + 1]);
        }
        final String[] answer = {null};
        MixSDK.auth(activity, map, new AuthCallBack() {
            @Override
            public void onAuthSuccess() {
                answer[0] = "success";
            }

            @Override
            public void onAuthFailed() {
                answer[0] = "failed";
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    /** auth on the game activity, which must succeed. */
    protected void auth(String... entries) throws Exception {
        assertEquals("success", auth(game, entries));
    }

    /**
     * The player logs in as a game's player does, through MixSDK.login: here the auto login with the
     * token saved at the player's last login (after auth without "Switch").
     */
    protected void logIn(String name) throws Exception {
        LoginEndpoints.User user = new LoginEndpoints.User();
        user.agreed = true;
        server.login.users.put(name, user);
        server.login.tokens.put("saved-" + name, name);
        UserInfo saved = new UserInfo(name, "saved-" + name);
        saved.setAccount(name);
        saved.setLoginType(4);
        UserDatabase database = new UserDatabase(app);
        database.saveUser(saved);
        database.close();
        final String[] answer = {null};
        MixSDK.login(game, new LoginCallBack() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                answer[0] = userInfo.getUserName();
            }

            @Override
            public void onLoginFail() {
                answer[0] = "fail";
            }

            @Override
            public void onLoginCancel() {
                answer[0] = "cancel";
            }
        });
        await(() -> answer[0] != null);
        assertEquals(name, answer[0]);
    }

    protected static LogoFloatView ball() {
        return ReflectionHelpers.getField(FloatViewManager.getInstance(), "logoFloatView");
    }

    /** The game resumes: the float ball shows; returns it once its data is loaded. */
    protected LogoFloatView showBall() throws Exception {
        MixSDK.onResume(game);
        await(() -> ball() != null && ball().getVisibility() == View.VISIBLE && "".equals(text(ball(), "mixsdk_tv_logo_center_hint")));
        return ball();
    }

    protected static void tap(LogoFloatView ball) {
        long now = SystemClock.uptimeMillis();
        ball.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A tap on the shown ball; then, in Android's order, the game pauses and the menu it asked for is created. */
    protected Float$TransPluginActivity openMenu() throws Exception {
        tap(showBall());
        Intent intent = shadowOf(game).getNextStartedActivity();
        MixSDK.onPause(game);
        ShadowLooper.idleMainLooper();
        return Robolectric.buildActivity(Float$TransPluginActivity.class, intent).setup().get();
    }

    protected static View find(View root, String name) {
        return root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
    }

    protected static String text(View root, String name) {
        return ((TextView) find(root, name)).getText().toString();
    }
}
