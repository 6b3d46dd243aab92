/*
 * Coin totals: an int count for this game and a list of per-game entries for other games. The list
 * is null if absent.
 */
package com.norlatro.layout.bean.response;

import com.norlatro.layout.bean.ExclusiveCoinInfo;

import java.util.ArrayList;

// 专属币：本游戏的数量与其他游戏的列表
public class ExclusiveCoinResponse {
    private int selfCoinNum;
    private ArrayList<ExclusiveCoinInfo> otherCoinNumList;

    public int getSelfCoinNum() {
        return selfCoinNum;
    }

    public ArrayList<ExclusiveCoinInfo> getOtherCoinNumList() {
        return otherCoinNumList;
    }
}
