/*
 * Floating-ball payload: the main entry, further entries and platform settings. UserManager keeps
 * the whole response through setFloatInfo, and PlatformConfig also has its own setter there.
 */
package com.norlatro.layout.bean.response;

import com.norlatro.layout.bean.FloatItemInfo;
import com.norlatro.layout.bean.PlatformConfig;

import java.util.ArrayList;

public class FloatInfoResponse {
    private FloatItemInfo floatBall;
    private ArrayList<FloatItemInfo> floatBallAnother;
    private PlatformConfig platformConfig;

    public FloatItemInfo getFloatBall() {
        return floatBall;
    }

    public ArrayList<FloatItemInfo> getFloatBallAnother() {
        return floatBallAnother;
    }

    public PlatformConfig getPlatformConfig() {
        return platformConfig;
    }
}
