/*
 * Process-wide settings held in public static fields. Apart from the final library name, every
 * field reads null, 0 or false until filled, except logoutEnabled, which starts true.
 */
package com.norlatro.layout.constant;

/*
 *  全局配置：auth 时由游戏参数、NorlaTroConfig.ini 和设备信息填入
 */
public class GlobalConfig {
    public static final String RES_LOADER_LIB = "resloader";

    public static String PID;
    public static String PKEY;
    public static String GAME_PID;
    public static String GAME_PKEY;
    public static String CHANNEL_ID;
    public static String DEEP_CHANNEL;
    public static String PACKAGE_NAME;
    public static String APP_ID;
    public static String INTRODUCTION;
    public static String SOURCE_ID;
    public static String OTHER;
    /**
     * Int orientation code matching ScreenType's two constants.
     */
    public static int screenType;
    public static boolean FULL_SCREEN;
    public static boolean IS_AUTO_SWITCH;
    public static boolean CLOSE_FLOAT_VIEW;
    public static boolean PERMISSION_CONFIRM;
    /**
     * The only mutable field with an initializer, so logout stays allowed unless it is turned off.
     */
    public static boolean logoutEnabled = true;

    // 设备信息
    public static String DEVICE_ID;
    public static String DEVICE_SERIAL;
    public static String ANDROID_ID;
    public static String MODEL;
    public static String PHONE_NUMBER;
    public static String LANGUAGE;
    public static String mac;
    public static int IS_SIMULATOR;

    // 客服
    public static String serviceTypeDesc;
}
