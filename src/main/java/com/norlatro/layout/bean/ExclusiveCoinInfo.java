/*
 * Holds one other game's name and its exclusive coin count.
 */
package com.norlatro.layout.bean;

// 其他游戏的专属币
public class ExclusiveCoinInfo {
    private String gameName;
    private int coinNum;

    public String getGameName() {
        return gameName;
    }

    public int getCoinNum() {
        return coinNum;
    }
}
