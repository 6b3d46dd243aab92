package com.norlatro.layout.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;

import com.dranolix.gamesdk.manager.ComponentFactory;
import com.norlatro.layout.callback.AuthCallBack;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.data.ConfigStore;
import com.norlatro.layout.data.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Callable;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MixSDKTest {

    private StandInServer server;
    private Application app;
    private String result;
    private Runnable beforeIdle = () -> { };

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConfigStore.getInstance().load(app);
        ConfigStore.getInstance().setString("ServerUrl", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A game activity whose assets can be hidden, as when NorlaTroConfig.ini can't be read. */
    public static class GameActivity extends Activity {
        boolean hideAssets;

        @Override
        public Resources getResources() {
            return hideAssets ? Resources.getSystem() : super.getResources();
        }
    }

    private String auth(final Activity activity, String pid) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("Screentype", "1");
        map.put("FullScreen", "true");
        map.put("Switch", "true");
        map.put("Pid", pid);
        map.put("PKey", "mix-demo-key");
        map.put("ChannelKey", "ouni");
        result = null;
        MixSDK.auth(activity, map, new AuthCallBack() {
            @Override
            public void onAuthSuccess() {
                result = "success";
            }

            @Override
            public void onAuthFailed() {
                result = "failed";
            }
        });
        await(() -> result != null);
        return result;
    }

    private void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            beforeIdle.run();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void authSucceedsAndCorrectsTheDeviceClockByTheServers() throws Exception {
        server.mix.clockOffsetMillis = 3600_000L;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("success", auth(activity, "10001"));
        assertTrue(MixSDK.isInited());
        long expected = System.currentTimeMillis() + 3600_000L;
        assertTrue(Math.abs(MixSDK.getNewTime() - expected) < 3000);
        assertEquals(1, server.mix.inits.size());
        assertEquals("10001", GlobalConfig.PID);
        assertEquals("1", GlobalConfig.CHANNEL_ID);
        ComponentFactory.getInstance().init(activity);
        assertTrue(ComponentFactory.getInstance().createComponent(1) instanceof MixSDK);
        assertTrue("HotFix=false in the ini: no hot-update check", server.mix.hotUpdateChecks.isEmpty());
    }

    @Test
    public void authFailsWhenTheInitRequestOrTheServerTimeFails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("failed", auth(activity, "99999"));
        assertTrue(server.mix.inits.isEmpty());

        server.mix.timeFormat = "dd/MM/yyyy HH:mm";
        assertEquals("failed", auth(activity, "10001"));
        assertEquals(1, server.mix.inits.size());
    }

    @Test
    public void hotUpdateIsCheckedWhenTheIniCannotSayOtherwise() throws Exception {
        final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The ini is readable up to the init answer (channel id etc.), then it can't be read.
        beforeIdle = () -> activity.hideAssets |= !server.mix.inits.isEmpty();
        assertEquals("success", auth(activity, "10001"));
        assertEquals("1.5/1.5.0", server.mix.hotUpdateChecks.get(0));
    }

    @Test
    public void onAppCreatePreparesTheResourcePackage() throws Exception {
        MixSDK.onAppCreate(app);
        final PreferenceHelper prefs = PreferenceHelper.getInstance(app);
        await(() -> prefs.loadIntKey(PreferenceHelper.KEY_APP_INIT_STATUS, 0) == 2);
        assertEquals(2, prefs.loadIntKey(PreferenceHelper.KEY_APP_INIT_STATUS, 0));
        assertTrue(new File(app.getFilesDir(), "mixsdk_res.apk").isFile());
        assertTrue(new File(app.getFilesDir(), "mixsdk_res/strings.properties").isFile());
    }
}
