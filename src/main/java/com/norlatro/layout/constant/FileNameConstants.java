/*
 * Names of files and folders used when unpacking and loading resources. SdkResourceInitializer
 * reads strings.properties from the TEMP_RES_APK_FILE folder under the files directory.
 */
package com.norlatro.layout.constant;

public class FileNameConstants {
    // assets 中的资源包，复制到 files/RES_APK_FILE 后解压到 files/TEMP_RES_APK_FILE
    public static final String ASSET_RES_NAME = "NorlaTroRes.zip";
    public static final String RES_APK_FILE = "mixsdk_res.apk";
    public static final String TEMP_RES_APK_FILE = "mixsdk_res";
    public static final String PLUGIN_DIR = "mixsdk_plugin";
    public static final String CACHE_DIR = "mixsdk_cache";
}
