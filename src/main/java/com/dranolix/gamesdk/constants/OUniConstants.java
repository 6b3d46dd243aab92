/*
 * Holds package, pid and key values as mutable statics and reads the server address from the
 * loaded SDK config.
 */
package com.dranolix.gamesdk.constants;

import com.dranolix.gamesdk.manager.OUniSDKManager;
import com.dranolix.gamesdk.model.SDKConfigData;

public class OUniConstants {

    public static String PACKAGE_NAME = "";

    public static String PID = "";

    public static String PKEY = "";

    /**
     * 服务器地址，取自 ouni_config.info 的 DeepApi，以 / 结尾
     */
    public static String getDeepApi() {
        SDKConfigData config = OUniSDKManager.getInstance().getSDKParams();
        // Returns an empty string when no config is loaded or DeepApi is absent.
        return config != null && config.contains("DeepApi") ? config.getString("DeepApi") : "";
    }
}
