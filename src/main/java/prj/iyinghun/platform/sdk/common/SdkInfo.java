/*
 * Reads SDK settings from the app's manifest application meta-data and from JSON files under its
 * assets. One eagerly built instance is handed out, but the cached meta-data values and the screen
 * orientation live in static fields, so every caller sees the same copies. Each caching getter
 * returns its stored value once it is set. Otherwise it reads the meta-data entry, stores its
 * string form and returns it. A failed read stores nothing, so the next call tries again. The
 * config getters read a fixed asset path and return its text, or "" on an I/O error.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SdkInfo {

    private static SdkInfo instance = new SdkInfo();

    private SdkInfo() {}

    public static SdkInfo getInstance(){
        return instance;
    }

    public static final String MY_SDK_VERSION = "my_sdk_version";
    public static final String SDK_TYPE = "sdk_type";
    public static final String SDK_VERSION = "sdk_version";

    // ToutiaoSDK
    private boolean IS_GDT_SDK = false;

    public boolean getIsGdtSdk(Context context) {
        try {
            String value = SdkInfo.getInstance().getChannelXml(context, "IS_GDT_SDK");
            if (!TextUtils.isEmpty(value)) {
                // Boolean.valueOf is true only for "true" in any letter case, and any other
                // non-empty text sets false. "YH_true" also counts as true, because getChannelXml
                // strips that prefix first.
                IS_GDT_SDK = Boolean.valueOf(value).booleanValue();
            }
            Log.d("getIsGdtSdk : " + IS_GDT_SDK);
        } catch (Exception e) {
            Log.d("Read TouTiaoSdk Failed");
            e.printStackTrace();
        }
        return IS_GDT_SDK;
    }

    private static final String XML_YH_GAME_ID = "YH_GAME_ID";
    private static final String XML_YH_APP_ID = "YH_APP_ID";
    private static final String XML_YH_CHANNEL_ID = "YH_CHANNEL_ID";
    private static final String XML_YH_PAY_SIGN = "YH_PAY_SIGN";

    private static final String XML_BN_APP_KEY = "BN_APPKEY";
    private static final String XML_BN_APP_ID = "BN_APPID";
    private static final String XML_JH_CHANNEL = "JUNHAI Channel";

    private static final String XML_YH_DEBUG = "BN_DEBUG";

    /**
     * Each of these stays null until the first successful read of its meta-data key; after that,
     * its getter never reads the manifest again in the process.
     */
    private static String gameID;
    private static String appID;
    private static String channelID;
    private static String paySign;
    private static String bn_app_key;
    private static String bn_app_id;
    private static String jh_channel;
    public static final int LANDSCAPE = 6;// 横屏
    public static final int PORTRAIT = 7;// 竖屏
    public static final int SENSOR = 4;// 屏幕方移动方向
    /**
     * Shared through a static field, this starts at LANDSCAPE until setOrientation changes it.
     */
    private static int SCREEN_ORIENTATION = LANDSCAPE;

    public String getGameID(Context context) {
        try {
            if (gameID != null) {
                return gameID;
            }
            // Only this getter checks the context; in the others, a null context throws inside the
            // try and ends in the catch.
            if (context == null) {
                Log.e("context is null");
                return null;
            }
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // toString lets a numeric meta-data value come back as its digits. A missing key or an
            // absent meta-data bundle throws NullPointerException, which the catch turns into
            // null.
            gameID = appInfo.metaData.get(XML_YH_GAME_ID).toString();
            return gameID;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getAppID(Context context) {
        try {
            if (appID != null) {
                return appID;
            }
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            appID = appInfo.metaData.get(XML_YH_APP_ID).toString();
            return appID;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getChannelId(Context context) {
        try {
            if (channelID != null) {
                return channelID;
            }
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            channelID = appInfo.metaData.get(XML_YH_CHANNEL_ID).toString();
            return channelID;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("new version getChannelId, NameNotFoundException. " + e.getMessage());
            return null;
        }
    }

    public String getPaySign(Context context) {
        try {
            if (paySign != null) {
                return paySign;
            }
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            paySign = appInfo.metaData.get(XML_YH_PAY_SIGN).toString();
            return paySign;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("new version getPaySign, NameNotFoundException. " + e.getMessage());
            return null;
        }
    }

    public String getBnAppKey(Context context) {
        try {
            if (bn_app_key != null) {
                return bn_app_key;
            }
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            bn_app_key = appInfo.metaData.get(XML_BN_APP_KEY).toString();
            return bn_app_key;
        } catch (Exception e) {
            Log.w("new version getBnAppKey, NameNotFoundException. " + e.getMessage());
            // The game, app, channel and pay-sign getters return null on failure, but this one and
            // the two after it return "".
            return "";
        }
    }

    public String getBnAppID(Context context) {
        try {
            if (bn_app_id != null) {
                return bn_app_id;
            }
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            bn_app_id = appInfo.metaData.get(XML_BN_APP_ID).toString();
            return bn_app_id;
        } catch (Exception e) {
            Log.w("new version getBnAppID, NameNotFoundException. " + e.getMessage());
            return "";
        }
    }

    public String getJHChannel(Context context) {
        try {
            if (jh_channel != null) {
                return jh_channel;
            }
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            jh_channel = appInfo.metaData.get(XML_JH_CHANNEL).toString();
            return jh_channel;
        } catch (Exception e) {
            Log.w("new version getJHChannel, NameNotFoundException. " + e.getMessage());
            return "";
        }
    }

    public static boolean isDebugEnable(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Nothing is cached here, so the manifest is read on each call. Bundle.getBoolean
            // gives false when the key is absent or holds a non-boolean value.
            return appInfo.metaData.getBoolean(XML_YH_DEBUG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean getDebug(){
    	// Always false, with no link to the BN_DEBUG flag that isDebugEnable reads.
    	return false;
    }

    public void setOrientation(int orientation){
        SCREEN_ORIENTATION = orientation;
    }

    public int getOrientation(){
        return SCREEN_ORIENTATION;
    }

    public String getChannelXml(Context context, String key){
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Any key can be read here and nothing is cached; a missing key throws and yields "".
            String value = appInfo.metaData.get(key).toString();
            if(value.startsWith("YH_")) {
                Log.d("获取渠道参数 带 YH_");
                // The three-character prefix is dropped, so "YH_123" is returned as "123".
                value = value.substring(3, value.length());
            }else {
                Log.d("获取渠道参数 不带 YH_");
            }
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("new version getChannelXml, NameNotFoundException. " + e.getMessage());
            return "";
        }
    }

    public String getConfig(Context context) {
        return getJsonConfig(context, "yhsdk/config/channel_config.json");
    }

    public String getBn3xConfig(Context context) {
        return getJsonConfig(context, "yhsdk/" + "config/yh_version.json");
    }

    public String getAccessConfig(Context context,String type){
    	// type is used directly as a path relative to the assets root.
    	return getJsonConfig(context, type);
    }

    public String getSDKConfig(Context context) {
        return getJsonConfig(context, "yhsdk/config/yh_sdk_config.json");
    }

    public String getPermissionConfig(Context context){
        return getJsonConfig(context,"yhsdk/config/permission_config.json");
    }

    public String getGamePermissionConfig(Context context){
        return getJsonConfig(context,"yhsdk/config/game_permission_config.json");
    }

    private String getJsonConfig(Context context, String assetsPath) {

        StringBuilder jsonBuilder = new StringBuilder();
        AssetManager am = context.getAssets();

        // try-with-resources closes the reader and the asset stream on both the normal and the
        // error path, and the stream is decoded with the platform default charset.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(am.open(assetsPath)))) {
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, so line breaks vanish. The JSON stays valid
                // as long as no string literal spans lines.
                jsonBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            jsonBuilder.delete(0, jsonBuilder.length());
            return "";
        }

        // Surrounding whitespace is trimmed, so an asset holding only blank lines yields "".
        return jsonBuilder.toString().trim();
    }
}
