/*
 * Singleton that reads device identifiers and network facts through a Context held in a static
 * field. getInstance replaces that Context on every call, so the other methods use whichever
 * Context was passed last and need getInstance to have been called first. The advertising id is
 * fetched on a background thread by getADID and read later through getAD_ID.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceInfo {
    private static DeviceInfo ourInstance = new DeviceInfo();
    private static Context context;


    public static DeviceInfo getInstance(Context c) {
        DeviceInfo.context = c;
        return ourInstance;
    }

    private DeviceInfo() {
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // Avoids repeating the brand when the model already begins with it: manufacturer "abc"
        // with model "X1" gives "Abc X1", and with model "abc X1" gives "Abc X1" as well.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        // Only the first char is changed, so "abc" becomes "Abc", and text that already starts
        // upper case comes back unchanged.
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public String getAndroidID() {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Stays empty until the thread started by getADID succeeds; getAD_ID returns whatever it holds
     * at the moment of the call.
     */
    private static volatile String advertisingId = "";

    public String getAD_ID(){
        return advertisingId;
    }

    public void getADID(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Runs off the calling thread; any failure is only printed and leaves
                    // advertisingId unchanged.
                    AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    advertisingId = adInfo.getId();
                    boolean optOutEnabled = adInfo.isLimitAdTrackingEnabled();
                    Log.i("advertisingId"+advertisingId);
                    Log.i("optOutEnabled"+optOutEnabled);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public String getIMEI() {
        String imei;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing service, a thrown exception such as a SecurityException without
            // permission, or a null id all end as an empty string.
            imei = tm != null ? tm.getDeviceId() : "";
        } catch (Exception e) {
            imei = "";
        }
        if (imei != null && !imei.isEmpty()) {
            return imei;
        }
        return "";
    }

    /**
     * 取设备的IP地址
     */
    public String getLocalIpAddress() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ip = "0.0.0.0";
        if (wifiManager != null) {
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiinfo.getIpAddress();
            ip = intToIp(ipAddress);
        }
        return ip;
    }

    public String getMACAddress() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        if (wifiInfo != null) {
            return wifiInfo.getMacAddress();
        } else {
            return "";
        }
    }

    private String intToIp(int ipAddress) {
        // WifiInfo gives the address with its first octet in the low byte
        return (ipAddress & 0xff) +
                "." + ((ipAddress >> 8) & 0xff) +
                "." + ((ipAddress >> 16) & 0xff) +
                "." + (ipAddress >>> 24);
    }
}
