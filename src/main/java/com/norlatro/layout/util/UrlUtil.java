/*
 * Two URL string helpers: one recognises app-launch links by substring, and the other reduces a
 * URL to its scheme and host.
 */
package com.norlatro.layout.util;

import android.os.Build;

import com.pudding.log.Logger;

import java.net.URL;

public class UrlUtil {
    /**
     * Case-insensitive. Above API 23 the two words may also appear apart, as in
     * "platformapi?x=startapp".
     */
    public static boolean isStartAppUrl(String url) {
        if (url.toLowerCase().contains("platformapi/startapp")) {
            return true;
        }
        if (Build.VERSION.SDK_INT > 23 && url.toLowerCase().contains("platformapi") && url.toLowerCase().contains("startapp")) {
            return true;
        }
        return false;
    }
    public static String getHostName(String url) {
        try {
            Logger.i( url);
            URL uri = new URL(url);
            String tmpHost = uri.getHost();
            String scheme = null;
            int schemePos = url.indexOf("://");
            if (schemePos != -1) {
                scheme = url.substring(0, schemePos + 3);
            }
            return scheme + tmpHost;
        }catch (Exception e){
            Logger.e(e.getMessage());
        }
        return url;
    }
}
