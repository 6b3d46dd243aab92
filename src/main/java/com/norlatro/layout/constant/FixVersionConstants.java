/*
 * A compile-time String constant, so classes that use it inline the value when compiled.
 */
package com.norlatro.layout.constant;

public class FixVersionConstants {
    // 热更版本
    public static final String SDK_VERSION = "1.5.0";
}
