/*
 * Process-wide singleton holding the game's main activity and its merged SDK configuration. init
 * records the activity and loads module info, then initializes the six modules and reads
 * assets/ouni_config.info. It then overlays keys passed by the caller and copies Pid and the
 * decrypted PKey into OUniConstants. The getters read the merged SDKConfigData; if init has not
 * run, they load it from assets, and they fall back to defaults when a key is missing. The three
 * channel getters fetch introduction, source id and other together from PUDApi and cache them in
 * fields.
 */
package com.dranolix.gamesdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dranolix.gamesdk.constants.OUniConstants;
import com.dranolix.gamesdk.crypto.CipherUtil;
import com.dranolix.gamesdk.model.SDKConfigData;
import com.dranolix.gamesdk.module.ExtendModule;
import com.dranolix.gamesdk.module.PayModule;
import com.dranolix.gamesdk.module.PushModule;
import com.dranolix.gamesdk.module.ShareModule;
import com.dranolix.gamesdk.module.StatisticsModule;
import com.dranolix.gamesdk.module.UserModule;
import com.pudding.PUDApi;
import com.pudding.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class OUniSDKManager {

    /**
     * Null until init or the first config getter loads it. Afterwards it holds the asset values
     * with the caller's overrides applied.
     */
    private SDKConfigData sdkConfigData;//本地配置参数

    private static OUniSDKManager instance;

    /**
     * The application context, set by init; until then the channel getters return "0".
     */
    private Context mContext;
    private String introduction;
    private String sourceId;
    private String other;

    /**
     * This field is public and non-null from construction, so runOnMainThread posts through it
     * unless a caller has set it to null.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    private Activity mainActivity;//主游戏Activity

    private OUniSDKManager() {
    }

    public static OUniSDKManager getInstance() {
        if (instance == null) {
            instance = new OUniSDKManager();
        }
        return instance;
    }

    /**
     * A null activity throws at getApplicationContext, before the try block, so that exception
     * reaches the caller.
     */
    public void init(Activity activity, HashMap<String, String> configData) {

        mainActivity = activity;
        mContext = activity.getApplicationContext();

        try {
            ComponentFactory.getInstance().init(activity);//组件信息写入内存

            //各个模块初始化
            UserModule.getInstance().init();
            PayModule.getInstance().init();
            PushModule.getInstance().init();
            ShareModule.getInstance().init();
            StatisticsModule.getInstance().init();
            ExtendModule.getInstance().init();

            //加载本地sdk参数
            sdkConfigData = ComponentFactory.getInstance().loadSDKConfigData(activity);

            //重新加载配置
            retryLoadConfigData(configData);

            initConstantsData(activity, sdkConfigData);

        } catch (Exception e) {
            Logger.e("OUniSDKManager.init: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void initConstantsData(Context context, SDKConfigData configData) {

        // PACKAGE_NAME is set even when configData is null, using the literal string "null" if
        // there is no context.
        OUniConstants.PACKAGE_NAME = context != null ? context.getPackageName() : "null";
        if (configData == null) {
            return;
        }

        OUniConstants.PID = configData.getString("Pid");
        try {
            OUniConstants.PKEY = CipherUtil.decrypt(configData.getString("PKey"));
        } catch (Exception e) {
            e.printStackTrace();
            // If decryption fails, PKEY is left as an empty string instead of the previous value.
            OUniConstants.PKEY = "";
        }
    }

    private void retryLoadConfigData(HashMap<String, String> configData) {

        // Each of the eleven keys checked below that is present in configData replaces the asset
        // value; other keys are ignored. For example {"GameId":"42","Foo":"x"} replaces GameId and
        // drops Foo. A key present with a null value stores null.
        if (configData == null || configData.size() == 0) {
            return;
        }

        if (configData.containsKey("GameName")) {
            sdkConfigData.remove("GameName");
            sdkConfigData.put("GameName", configData.get("GameName"));
        }

        if (configData.containsKey("GameId")) {
            sdkConfigData.remove("GameId");
            sdkConfigData.put("GameId", configData.get("GameId"));
        }

        if (configData.containsKey("Param")) {
            sdkConfigData.remove("Param");
            sdkConfigData.put("Param", configData.get("Param"));
        }

        if (configData.containsKey("FullScreen")) {
            sdkConfigData.remove("FullScreen");
            sdkConfigData.put("FullScreen", configData.get("FullScreen"));
        }

        if (configData.containsKey("Switch")) {
            sdkConfigData.remove("Switch");
            sdkConfigData.put("Switch", configData.get("Switch"));
        }

        if (configData.containsKey("ScreenType")) {
            sdkConfigData.remove("ScreenType");
            sdkConfigData.put("ScreenType", configData.get("ScreenType"));
        }

        if (configData.containsKey("AppVersion")) {
            sdkConfigData.remove("AppVersion");
            sdkConfigData.put("AppVersion", configData.get("AppVersion"));
        }

        if (configData.containsKey("Pid")) {
            sdkConfigData.remove("Pid");
            sdkConfigData.put("Pid", configData.get("Pid"));
        }

        if (configData.containsKey("PKey")) {
            sdkConfigData.remove("PKey");
            sdkConfigData.put("PKey", configData.get("PKey"));
        }

        if (configData.containsKey("DeepChannel")) {
            sdkConfigData.remove("DeepChannel");
            sdkConfigData.put("DeepChannel", configData.get("DeepChannel"));
        }

        if (configData.containsKey("ChannelKey")) {
            sdkConfigData.remove("ChannelKey");
            sdkConfigData.put("ChannelKey", configData.get("ChannelKey"));
        }
    }

    /**
     * 获取本地配置参数
     */
    public SDKConfigData getSDKParams() {
        return sdkConfigData;
    }

    public String getGameName() {
        if (sdkConfigData == null) {
            // Passing null works only once the main activity is set. Otherwise the load yields an
            // empty config, and because that object is cached, later calls do not retry the asset.
            sdkConfigData = ComponentFactory.getInstance().loadSDKConfigData(null);
        }
        if (sdkConfigData != null && sdkConfigData.contains("GameName")) {
            return sdkConfigData.getString("GameName");
        }
        return "";
    }

    public String getGameId() {
        if (sdkConfigData == null) {
            sdkConfigData = ComponentFactory.getInstance().loadSDKConfigData(null);
        }
        if (sdkConfigData != null && sdkConfigData.contains("GameId")) {
            return sdkConfigData.getString("GameId");
        }
        return "";
    }

    public String getParam() {
        if (sdkConfigData == null) {
            sdkConfigData = ComponentFactory.getInstance().loadSDKConfigData(null);
        }
        if (sdkConfigData != null && sdkConfigData.contains("Param")) {
            return sdkConfigData.getString("Param");
        }
        return "";
    }

    public boolean getFullScreen() {
        try {
            if (sdkConfigData == null) {
                sdkConfigData = ComponentFactory.getInstance().loadSDKConfigData(null);
            }
            if (sdkConfigData != null && sdkConfigData.contains("FullScreen")) {
                // Boolean.parseBoolean gives true only for "true" in any case, so any other stored
                // value gives false. A missing key or an exception gives true.
                return Boolean.parseBoolean(sdkConfigData.getString("FullScreen"));
            }
        } catch (Exception e) {
        }
        return true;
    }

    public boolean getAccountSwitch() {
        try {
            if (sdkConfigData == null) {
                sdkConfigData = ComponentFactory.getInstance().loadSDKConfigData(null);
            }
            if (sdkConfigData != null && sdkConfigData.contains("Switch")) {
                return Boolean.parseBoolean(sdkConfigData.getString("Switch"));
            }
        } catch (Exception e) {
        }
        return true;
    }

    public int getScreenType() {
        try {
            if (sdkConfigData == null) {
                sdkConfigData = ComponentFactory.getInstance().loadSDKConfigData(null);
            }
            if (sdkConfigData != null && sdkConfigData.contains("ScreenType")) {
                // A non-numeric value throws NumberFormatException, which is caught, and 1 is
                // returned.
                int screenType = Integer.parseInt(sdkConfigData.getString("ScreenType"));
                return screenType;
            }
        } catch (Exception e) {
        }
        return 1;
    }

    public String getAppVersion() {
        if (sdkConfigData == null) {
            sdkConfigData = ComponentFactory.getInstance().loadSDKConfigData(null);
        }
        if (sdkConfigData != null && sdkConfigData.contains("AppVersion")) {
            return sdkConfigData.getString("AppVersion");
        }
        return "";
    }

    public String getPid() {
        if (sdkConfigData == null) {
            sdkConfigData = ComponentFactory.getInstance().loadSDKConfigData(null);
        }
        if (sdkConfigData != null && sdkConfigData.contains("Pid")) {
            return sdkConfigData.getString("Pid");
        }
        return "";
    }

    public String getPKey() {
        if (sdkConfigData == null) {
            sdkConfigData = ComponentFactory.getInstance().loadSDKConfigData(null);
        }
        if (sdkConfigData != null && sdkConfigData.contains("PKey")) {
            try {
                // The stored value is decrypted on every call; a decryption failure returns "".
                return CipherUtil.decrypt(sdkConfigData.getString("PKey"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public String getDeepChannel() {
        if (sdkConfigData == null) {
            sdkConfigData = ComponentFactory.getInstance().loadSDKConfigData(null);
        }
        if (sdkConfigData != null && sdkConfigData.contains("DeepChannel")) {
            return sdkConfigData.getString("DeepChannel");
        }
        return "";
    }

    public String getChannelKey() {
        if (sdkConfigData == null) {
            sdkConfigData = ComponentFactory.getInstance().loadSDKConfigData(null);
        }
        if (sdkConfigData != null && sdkConfigData.contains("ChannelKey")) {
            return sdkConfigData.getString("ChannelKey");
        }
        return "";
    }

    /**
     * 在主线程运行
     */
    public void runOnMainThread(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
            return;
        }
        // The two checks are independent, so when both activities are alive the runnable is queued
        // once through each.
        if (mainActivity != null && !mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(runnable);
        }
        if (loginActivity != null && !loginActivity.isFinishing() && !loginActivity.isDestroyed()) {
            loginActivity.runOnUiThread(runnable);
        }
    }

    /**
     * 获取游戏主Activity
     */
    public Activity getMalinActivity() {
        return mainActivity;
    }

    private Activity loginActivity;//登录Activity
    public void setLoginActivity(Activity activity) {
        this.loginActivity = activity;
    }
    public Activity getLoginActivity() {
        // A finishing login activity is reported as null, while the field itself keeps the
        // reference.
        if (loginActivity != null && !loginActivity.isFinishing()) {
            return loginActivity;
        }
        return null;
    }

    /**
     * 渠道简介
     */
    public String getIntroduction() {
        if (mContext == null) {
            return "0";
        }
        // A single PUDApi call fills all three cached fields. A value that comes back empty is
        // fetched again on the next call, and "0" stands in for it.
        if (TextUtils.isEmpty(introduction)) {
            Map<String, String> info = PUDApi.getChannelInfo(mContext);
            introduction = info.get("ylsdk_introduction");
            sourceId = info.get("ylsdk_sourceid");
            other = info.get("ylsdk_other");
        }
        return !TextUtils.isEmpty(introduction) ? introduction : "0";
    }

    /**
     * 来源Id
     */
    public String getSourceId() {
        if (mContext == null) {
            return "0";
        }
        if (TextUtils.isEmpty(sourceId)) {
            Map<String, String> info = PUDApi.getChannelInfo(mContext);
            introduction = info.get("ylsdk_introduction");
            sourceId = info.get("ylsdk_sourceid");
            other = info.get("ylsdk_other");
        }
        return !TextUtils.isEmpty(sourceId) ? sourceId : "0";
    }

    /**
     * 其他
     */
    public String getOther() {
        if (mContext == null) {
            return "0";
        }
        if (TextUtils.isEmpty(other)) {
            Map<String, String> info = PUDApi.getChannelInfo(mContext);
            introduction = info.get("ylsdk_introduction");
            sourceId = info.get("ylsdk_sourceid");
            other = info.get("ylsdk_other");
        }
        return !TextUtils.isEmpty(other) ? other : "0";
    }

}
