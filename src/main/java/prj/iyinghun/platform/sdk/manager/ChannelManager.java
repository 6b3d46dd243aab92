package prj.iyinghun.platform.sdk.manager;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.SdkInfo;

/**
 * The game's YH settings, read from the app's manifest meta-data (see SdkInfo). init takes the app's
 * Context from the activity the game passes to PayManager.startBuy or HeartBeatManager.init.
 */
public final class ChannelManager {

    private static final ChannelManager instance = new ChannelManager();
    private Context context;
    /** 角色信息: the game puts its role here (rid, rn, rl, sid, sn, vl, uid) */
    private final HashMap<String, Object> role_info = new HashMap<>();

    public static ChannelManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        COMMON_URL.URL.init(getChannelXml(context, "YH_BASE_URL"));
    }

    public Context getContext() {
        return context;
    }

    public String getGameID() {
        return SdkInfo.getInstance().getGameID(context);
    }

    public String getAppID() {
        return SdkInfo.getInstance().getAppID(context);
    }

    public String getChannelID() {
        return SdkInfo.getInstance().getChannelId(context);
    }

    /** The key the pay requests are signed with. */
    public String getPaySign() {
        return SdkInfo.getInstance().getPaySign(context);
    }

    public String getJHChannelGdt() {
        return SdkInfo.getInstance().getJHChannel(context);
    }

    public String getChannelXml(Context context, String key) {
        return SdkInfo.getInstance().getChannelXml(context, key);
    }

    /** 游戏精灵页面 (meta-data YH_GAME_SPIRIT_URL) */
    public String getGameSpiritUrl() {
        return getChannelXml(context, "YH_GAME_SPIRIT_URL");
    }

    /** SVIP 页面 (meta-data YH_SVIP_URL) */
    public String getSvipUrl() {
        return getChannelXml(context, "YH_SVIP_URL");
    }

    /** The SDK's version: my_sdk_version in the assets file yhsdk/config/yh_version.json. */
    public String getMySDKVersion() {
        try {
            return new JSONObject(SdkInfo.getInstance().getBn3xConfig(context)).optString(SdkInfo.MY_SDK_VERSION);
        } catch (JSONException e) {
            return "";
        }
    }

    /** The app's package; its FileProvider's authority is this + ".fileProvider". */
    public String getApkPackageName() {
        return context.getPackageName();
    }

    public HashMap<String, Object> getRole_info() {
        return role_info;
    }

    /** YH_BUY_ACTIVITY true: the native pay screen (BuyActivity), else the web cashier (WebViewActivity). */
    public boolean isBuyActivity() {
        return Boolean.parseBoolean(getChannelXml(context, "YH_BUY_ACTIVITY"));
    }
}
