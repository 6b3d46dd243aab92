package com.norlatro.layout.bean.response;

import com.norlatro.layout.bean.FloatItemInfo;

import java.util.ArrayList;

public class FloatInfoResponse {
    private FloatItemInfo floatBall;
    private ArrayList<FloatItemInfo> floatBallAnother;

    public FloatItemInfo getFloatBall() {
        return floatBall;
    }

    public ArrayList<FloatItemInfo> getFloatBallAnother() {
        return floatBallAnother;
    }
}
