/*
 * Reports whether the V2JH flag in the loaded SDK config is on.
 */
package com.dranolix.gamesdk.api;

import com.dranolix.gamesdk.manager.OUniSDKManager;
import com.dranolix.gamesdk.model.SDKConfigData;

public class OUniApi {

    /**
     * 聚合V2接口地址：ouni_config.info 的 V2JH 为 true 时使用 Api/ 路径和秒级时间戳
     */
    public static boolean isV2JHUrl() {
        SDKConfigData config = OUniSDKManager.getInstance().getSDKParams();
        // False when no config is loaded or V2JH is absent, since parseBoolean accepts only
        // "true", ignoring case.
        return config != null && Boolean.parseBoolean(config.getString("V2JH"));
    }
}
