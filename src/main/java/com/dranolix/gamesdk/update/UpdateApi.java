/*
 * Builds signed POST requests for two update endpoints under OUniConstants.getDeepApi() and
 * converts each reply into an instance of the given class with HttpToolkit.dataSwitch. Each
 * request lists its parameters and adds pid and time. It then appends a flag that sign computes
 * over all of them with OUniConstants.PKEY, so PID and PKEY must already be set, as
 * OUniSDKManager.init does. OUniApi.isV2JHUrl selects both the path casing and the timestamp
 * format.
 */
package com.dranolix.gamesdk.update;

import android.os.Build;

import com.dranolix.gamesdk.api.OUniApi;
import com.dranolix.gamesdk.constants.OUniConstants;
import com.dranolix.gamesdk.utils.Md5Util;
import com.pudding.net28.PuddingException;
import com.pudding.net28.http.BasicNameValuePair;
import com.pudding.net28.http.HttpToolkit;
import com.pudding.net28.http.NameValuePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UpdateApi {

    public static Object checkUpdate(Class<?> cls, String sdkversion, String channel) throws PuddingException {
        ArrayList<NameValuePair> parameter = new ArrayList<>();
        parameter.add(new BasicNameValuePair("androidVersion", String.valueOf(Build.VERSION.SDK_INT)));
        parameter.add(new BasicNameValuePair("version", sdkversion));
        parameter.add(new BasicNameValuePair("channel", channel));
        parameter.add(new BasicNameValuePair("pid", OUniConstants.PID));
        parameter.add(new BasicNameValuePair("time", timestamp()));
        // sign sorts the list in place, so parameters are sent in name order. flag is added after
        // sorting and is not part of the signed string.
        parameter.add(new BasicNameValuePair("flag", sign(parameter, OUniConstants.PKEY)));
        String urlSuffix = "api/checkUpdata";
        // Only the first letter of the path changes between the two URL styles.
        if (OUniApi.isV2JHUrl()){
            urlSuffix = "Api/checkUpdata";
        }
        String result = HttpToolkit.doPost(OUniConstants.getDeepApi() + urlSuffix, parameter);
        return HttpToolkit.dataSwitch(result, cls);

    }

    public static Object hotUpdate(Class<?> cls,String superver,String sdkver,String usuperver,String usdkver,String deepchannel) throws PuddingException {
        ArrayList<NameValuePair> parameter = new ArrayList<>();
        parameter.add(new BasicNameValuePair("androidVersion", String.valueOf(Build.VERSION.SDK_INT)));
        parameter.add(new BasicNameValuePair("superver", superver));
        parameter.add(new BasicNameValuePair("sdkver", sdkver));
        parameter.add(new BasicNameValuePair("usuperver", usuperver));
        parameter.add(new BasicNameValuePair("usdkver", usdkver));
        parameter.add(new BasicNameValuePair("deepchannel", deepchannel));
        parameter.add(new BasicNameValuePair("pid", OUniConstants.PID));
        parameter.add(new BasicNameValuePair("time", timestamp()));
        parameter.add(new BasicNameValuePair("flag", sign(parameter, OUniConstants.PKEY)));
        String urlSuffix = "api/hotUpdata";
        if (OUniApi.isV2JHUrl()){
            urlSuffix = "Api/hotUpdata";
        }
        String result = HttpToolkit.doPost(OUniConstants.getDeepApi() + urlSuffix, parameter);
        return HttpToolkit.dataSwitch(result, cls);
    }

    /**
     * Sorts the list in place by name using String.compareTo, so uppercase letters sort before
     * lowercase. It then joins name=value pairs with "&", appends "key=" plus pkey and returns the
     * MD5 of that text. For checkUpdate the signed text is
     * androidVersion=…&channel=…&pid=…&time=…&version=…&key=…, and a null value appears as "null".
     */
    public static String sign(ArrayList<NameValuePair> ps, String pkey) {
        //按参数名排序后拼接，附加key后计算MD5签名
        Collections.sort(ps, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair o1, NameValuePair o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ps.size(); i++) {
            sb.append(ps.get(i).getName() + "=" + ps.get(i).getValue() + "&");
        }
        sb.append("key=" + pkey);
        return Md5Util.MD5(sb.toString());
    }

    public static String timestamp() {
        // In V2 mode the 13-digit millisecond count is cut to its first 10 digits, which is whole
        // seconds; otherwise milliseconds are sent unchanged.
        if(OUniApi.isV2JHUrl()){
            String time = String.valueOf(System.currentTimeMillis());
            if(time.length() >= 10) {
                return time.substring(0,10);
            }else {
                return time;
            }
        }else {
            return "" + System.currentTimeMillis();
        }
    }

}
