/*
 * Global flags. Logging is fixed on at compile time; the rest are mutable statics that start false
 * or 0 until set.
 */
package com.norlatro.layout.constant;

public class SdkConstants {
    public static final boolean LOG_FLAG = true;

    // 聚合渠道
    public static boolean IS_JH_CHANNEL;
    public static int JH_TYPE;
    public static boolean USE_JUHE_USER;
    public static boolean aggregatePayEnabled;

    public static boolean IS_ENFORCE_PLUGIN_CONTEXT;
}
