/*
 * Builds the device, app and channel key-value maps sent with YH requests. Both methods read the
 * application Context that ChannelManager.init stores, so init must run first. Each call returns a
 * new HashMap, so callers can add their own keys without changing the result of later calls.
 */
package prj.iyinghun.platform.sdk.statistics;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.common.ApkInfo;
import prj.iyinghun.platform.sdk.common.DeviceInfo;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

/**
 * Device, app and channel facts sent with the YH requests (fresh maps: callers add their own keys).
 */
public final class SdkParams {

    public static HashMap<String, Object> getInfoParams() {
        Context context = ChannelManager.getInstance().getContext();
        DeviceInfo device = DeviceInfo.getInstance(context);
        HashMap<String, Object> info = new HashMap<>();
        info.put("device_name", device.getDeviceName());
        // The values come from DeviceInfo, which is built from the same stored context.
        info.put("android_id", device.getAndroidID());
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("package_name", ApkInfo.getApkPackageName(context));
        info.put("apk_version", ApkInfo.getApkVersion(context));
        info.put("time", TimeUtil.unixTimeString());
        return info;
    }

    public static HashMap<String, Object> getChannelParams() {
        Context context = ChannelManager.getInstance().getContext();
        HashMap<String, Object> channel = new HashMap<>();
        channel.put("channel_id", ChannelManager.getInstance().getChannelID());
        // Read directly from SdkInfo with the stored context, whereas channel_id goes through
        // ChannelManager.
        channel.put("bn_app_id", SdkInfo.getInstance().getBnAppID(context));
        return channel;
    }
}
