/*
 * Exercises the SDK under Robolectric against a local HTTP server. The tests cover config loading
 * from assets with the game's overrides, the asset permission list, signed update and hot-update
 * checks, and a download task's progress and MD5 check. Each test gets a fresh server and an
 * initialised SDK whose update API points at that server. Maps on server.ouni, such as products,
 * appVersions, hotPatches and files, decide the server's answers.
 */
package com.dranolix.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;

import com.dranolix.gamesdk.callback.OUniRequestCallBack;
import com.dranolix.gamesdk.constants.OUniConstants;
import com.dranolix.gamesdk.download.DownloadTask;
import com.dranolix.gamesdk.manager.ComponentFactory;
import com.dranolix.gamesdk.manager.OUniSDKManager;
import com.dranolix.gamesdk.model.bean.ResultWrapper;
import com.dranolix.gamesdk.update.UpdateApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OUniTest {

    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The server's address is read back through url(). DeepApi is pointed at it after init, so
        // the update calls in these tests reach this server.
        server = new StandInServer(0).start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> game = new HashMap<>();
        game.put("GameName", "Override Game");
        game.put("Pid", "20002");
        OUniSDKManager.getInstance().init(activity, game);
        OUniSDKManager.getInstance().getSDKParams().put("DeepApi", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * GameName and Pid come from the map given to init and win over the assets. GameId, PKEY, full
     * screen and screen type 1 are asserted as read from the assets, and init also copies Pid and
     * the package name into OUniConstants.
     */
    @Test
    public void initReadsTheAssetsAndTheGameOverridesThem() {
        OUniSDKManager sdk = OUniSDKManager.getInstance();
        assertEquals("Override Game", sdk.getGameName());
        assertEquals("1001", sdk.getGameId());
        assertEquals("20002", sdk.getPid());
        assertEquals("20002", OUniConstants.PID);
        assertEquals("ouni-demo-key", OUniConstants.PKEY);
        assertTrue(sdk.getFullScreen());
        assertEquals(1, sdk.getScreenType());
        assertEquals(activity.getPackageName(), OUniConstants.PACKAGE_NAME);
    }

    @Test
    public void missingConfigIsToastedAndLeavesAnEmptyConfig() {
        // NoAssetsActivity hands the SDK the system's assets, which hold no ouni_config.info. init
        // then toasts that file name and leaves the game name empty instead of failing.
        Activity noAssets = Robolectric.buildActivity(NoAssetsActivity.class).setup().get();
        OUniSDKManager.getInstance().init(noAssets, null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ouni_config.info"));
        assertEquals("", OUniSDKManager.getInstance().getGameName());
    }

    /** A game whose assets hold no OUni files. */
    public static class NoAssetsActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void componentsAndPermissionsComeFromTheAssets() {
        ComponentFactory factory = ComponentFactory.getInstance();
        // Permissions come back in asset order; a component type with no entry yields null.
        assertEquals(Arrays.asList("android.permission.INTERNET", "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE"), Arrays.asList(factory.getPermissions(activity)));
        assertNull(factory.createComponent(5));
    }

    @Test
    public void checkUpdateIsSignedAndAnsweredFromTheVersionSent() throws Exception {
        // The server knows the product key, so the signature matches. The installed 1.1.9 is below
        // 1.2.0 and gets update "1", while 1.2.0 itself gets "0".
        server.ouni.products.put("20002", "ouni-demo-key");
        server.ouni.appVersions.put("ouni", new String[]{"1.2.0", "http://example.invalid/app.apk"});
        ResultWrapper answer = (ResultWrapper) UpdateApi.checkUpdate(ResultWrapper.class, "1.1.9", "ouni");
        assertEquals(1, answer.getCode());
        assertEquals("1", answer.getData().get("update"));
        assertEquals("1.2.0", answer.getData().get("version"));
        answer = (ResultWrapper) UpdateApi.checkUpdate(ResultWrapper.class, "1.2.0", "ouni");
        assertEquals("0", answer.getData().get("update"));

        // A changed PKEY signs the request with a different key, and the server answers code -1
        // with "sign error".
        OUniConstants.PKEY = "wrong";
        answer = (ResultWrapper) UpdateApi.checkUpdate(ResultWrapper.class, "1.1.9", "ouni");
        assertEquals(-1, answer.getCode());
        assertEquals("sign error", answer.getMsg());
    }

    @Test
    public void hotUpdateComparesTheInstalledPatch() throws Exception {
        server.ouni.products.put("20002", "ouni-demo-key");
        server.ouni.hotPatches.put("1", new String[]{"1.0", "2.1", "http://example.invalid/p.zip", "abc"});
        // With no installed patch ("") the answer is update "1"; with an installed 2.1, the
        // version the server holds, it is "0".
        ResultWrapper answer = (ResultWrapper) UpdateApi.hotUpdate(ResultWrapper.class, "1.0", "2.0", "1.0", "", "1");
        assertEquals("1", answer.getData().get("update"));
        answer = (ResultWrapper) UpdateApi.hotUpdate(ResultWrapper.class, "1.0", "2.0", "1.0", "2.1", "1");
        assertEquals("0", answer.getData().get("update"));
    }

    @Test
    public void downloadReportsTheRunningTotalAndChecksTheMd5() throws Exception {
        // 5000 bytes of value 7 are served as a.bin. A full run must report progress code 1 with
        // data 5000&5000 at some point and end with code 2.
        byte[] data = new byte[5000];
        Arrays.fill(data, (byte) 7);
        server.ouni.files.put("a.bin", data);
        File file = new File(activity.getCacheDir(), "dl/a.bin");
        String url = server.url() + "files?name=a.bin";

        List<String> codes = download(url, file, md5(data));
        assertEquals("2", codes.get(codes.size() - 1));
        assertTrue(codes.contains("1:5000&5000"));
        assertEquals(5000, file.length());

        // When a different digest is expected, the task ends with code 5 and removes the file.
        codes = download(url, file, "00000000000000000000000000000000");
        assertEquals("5", codes.get(codes.size() - 1));
        assertFalse(file.exists());
    }

    /**
     * Runs one DownloadTask and records each callback, with code 1 carrying its data. It polls up
     * to 500 times, 10 ms apart, idling the main looper so posted callbacks run, until code 2 or 5
     * arrives. It returns the codes even if neither came.
     */
    private List<String> download(String url, File file, String md5) throws Exception {
        final List<String> codes = new ArrayList<>();
        new DownloadTask(activity, url, file.getPath(), md5, new OUniRequestCallBack() {
            @Override
            public void onResponse(int code, String msg, Object data) {
                codes.add(code == 1 ? "1:" + data : String.valueOf(code));
            }
        }).execute();
        for (int i = 0; i < 500 && !(codes.contains("2") || codes.contains("5")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return codes;
    }

    /**
     * Builds lowercase hex MD5. b & 0xff keeps negative bytes from sign-extending, and %02x keeps
     * leading zeros, so the result is always 32 characters.
     */
    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
