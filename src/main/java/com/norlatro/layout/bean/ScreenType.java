/*
 * Int orientation codes: 1 for landscape, 2 for portrait.
 */
package com.norlatro.layout.bean;

// 游戏传入的 Screentype
public class ScreenType {
    public static final int SCREEN_LAND = 1;
    public static final int SCREEN_PORT = 2;
}
