/*
 * Checks MixSDK's start-up: auth with its init request and the server clock, the hot-update check,
 * onAppCreate's resource preparation, and the factory that creates the SDK component. Tests run
 * either on game or on a GameActivity, which can swap in the system resources partway through. The
 * beforeIdle hook runs before every idle, so such a swap happens at a fixed point in the flow.
 */
package com.norlatro.layout.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;

import com.dranolix.gamesdk.manager.ComponentFactory;
import com.norlatro.layout.MixTestCase;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.data.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class MixSDKTest extends MixTestCase {

    /**
     * Runs before each idle and does nothing unless a test replaces it.
     */
    private Runnable beforeIdle = () -> { };

    /** A game activity whose assets can be hidden, as when NorlaTroConfig.ini can't be read. */
    public static class GameActivity extends Activity {
        boolean hideAssets;

        @Override
        public Resources getResources() {
            // Resources.getSystem holds only framework resources, so the SDK's reads from the
            // game's assets fail while hideAssets is true.
            return hideAssets ? Resources.getSystem() : super.getResources();
        }
    }

    private String auth(Activity activity, String pid) throws Exception {
        // FullScreen and Switch are always "true"; only the pid varies. 10001 succeeds, while
        // 99999 fails before any init is recorded.
        return auth(activity, "FullScreen", "true", "Switch", "true", "Pid", pid);
    }

    @Override
    protected void idle() {
        beforeIdle.run();
        super.idle();
    }

    @Test
    public void authSucceedsAndCorrectsTheDeviceClockByTheServers() throws Exception {
        server.mix.clockOffsetMillis = 3600_000L;
        assertEquals("success", auth(game, "10001"));
        assertTrue(MixSDK.isInited());
        // The server clock is an hour ahead, so getNewTime should be about now plus 3600000 ms.
        // The 3000 ms tolerance covers the time between the two readings.
        long expected = System.currentTimeMillis() + 3600_000L;
        assertTrue(Math.abs(MixSDK.getNewTime() - expected) < 3000);
        assertEquals(1, server.mix.inits.size());
        assertEquals("10001", GlobalConfig.PID);
        assertEquals("1", GlobalConfig.CHANNEL_ID);
        ComponentFactory.getInstance().init(game);
        assertTrue(ComponentFactory.getInstance().createComponent(1) instanceof MixSDK);
        assertTrue("HotFix=false in the ini: no hot-update check", server.mix.hotUpdateChecks.isEmpty());
    }

    @Test
    public void authFailsWhenTheInitRequestOrTheServerTimeFails() throws Exception {
        assertEquals("failed", auth(game, "99999"));
        assertTrue(server.mix.inits.isEmpty());

        // With the server time in this other format, auth fails even though the init request
        // reached the server once.
        server.mix.timeFormat = "dd/MM/yyyy HH:mm";
        assertEquals("failed", auth(game, "10001"));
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
        // An auth from here on waits for this job rather than starting a second one on the same files.
        assertNotEquals(0, prefs.loadIntKey(PreferenceHelper.KEY_APP_INIT_STATUS, 0));
        await(() -> prefs.loadIntKey(PreferenceHelper.KEY_APP_INIT_STATUS, 0) == 2);
        assertEquals(2, prefs.loadIntKey(PreferenceHelper.KEY_APP_INIT_STATUS, 0));
        assertTrue(new File(app.getFilesDir(), "mixsdk_res.apk").isFile());
        assertTrue(new File(app.getFilesDir(), "mixsdk_res/strings.properties").isFile());
    }
}
