/*
 * Single-field platform settings, kept by UserManager.setPlatformConfig for later reads.
 */
package com.norlatro.layout.bean;

// 平台配置（随悬浮球数据下发）
public class PlatformConfig {
    private String pfmCoinName;// 平台币名称

    public String getPfmCoinName() {
        return pfmCoinName;
    }
}
