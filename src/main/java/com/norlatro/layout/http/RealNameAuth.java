/*
 * Sends real-name verification data (name, ID number, product id, an optional username and the
 * time) to a configured auth endpoint and returns the decrypted, parsed reply. authLogin and
 * authOnline build the same parameter list and differ only in the config key used for the URL.
 * Each signs the list with signParams, then request encrypts the same list as JSON, posts it with
 * the headers from buildHeaders, and decrypts the body. The request IV comes from the request time
 * and the response IV from the server's timestamp header, each joined with the first six
 * characters of the secret key.
 */
package com.norlatro.layout.http;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pudding.log.Logger;
import com.pudding.net28.PuddingException;
import com.pudding.net28.http.BasicHeader;
import com.pudding.net28.http.BasicNameValuePair;
import com.pudding.net28.http.HttpToolkit;
import com.pudding.net28.http.NameValuePair;
import com.pudding.net28.http.Response;
import com.norlatro.layout.bean.response.ResponseData;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.data.ConfigStore;
import com.norlatro.layout.data.SdkResourceInitializer;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.util.MathUtils;
import com.norlatro.layout.util.Md5Utils;
import com.norlatro.layout.util.crypto.CryptoUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuth {

    /**
     * Encrypts params as one JSON object, posts it, and decrypts the reply into resultType. The
     * secret key must have at least six characters, or substring throws before any network call.
     * With a ten-character time string, the IV is ten plus six, sixteen characters long.
     */
    private static ResultWrapper request(Type resultType, String url, ArrayList<NameValuePair> params, String secretKey, String time, String sign, String appId)
            throws PuddingException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        String key = secretKey.substring(0, 6);
        String requestIv = time + key;

        ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();
        JSONObject jsonParam = new JSONObject();
        // Each name becomes a JSON key, so a repeated name keeps only its last value, and org.json
        // drops a key whose value is null.
        for (NameValuePair param : params) {
            jsonParam.put(param.getName(), param.getValue());
        }
        // Only the key names are logged before encryption, so values such as the ID number stay
        // out of this log line.
        Logger.i("实名认证中心 加密前：" + jsonParam.names());
        String encrypted = CryptoUtil.encrypt(jsonParam.toString(), secretKey, requestIv);
        Logger.i("实名认证中心 加密后：" + encrypted);
        // The whole encrypted JSON travels as a single form field; the plain parameters are not
        // posted separately.
        requestParams.add(new BasicNameValuePair("requestData", encrypted));

        Response res = HttpToolkit.doPostAllAndHeader(url, requestParams, buildHeaders(time, sign, appId));
        // The reply is decrypted with the server's own timestamp, not the request time, so it is
        // read from the response headers, trying the lowercase name first and then the capitalized
        // one.
        String responseTime;
        if (res.getHeaders().containsKey("timestamp")) {
            responseTime = res.getHeaders().get("timestamp").get(0);
        } else {
            responseTime = res.getHeaders().get("Timestamp").get(0);
        }
        String responseIv = responseTime + secretKey.substring(0, 6);
        Type dataType = new TypeToken<ResponseData>() {
        }.getType();
        // The body is a wrapper whose responseData field holds the ciphertext; only after
        // decrypting it is the inner JSON parsed into the caller's type.
        ResponseData resultData = (ResponseData) HttpToolkit.dataSwitch(res.getBody(), dataType);
        String result = CryptoUtil.decrypt(resultData.getResponseData(), secretKey, responseIv);
        Logger.i("实名认证中心 返回：" + result);
        return (ResultWrapper) HttpToolkit.dataSwitch(result, resultType);
    }


    /**
     * Verifies a real name and ID card against the endpoint stored under REPORT_BEHAVIOR_LOGIN. It
     * throws on network, crypto or JSON failure rather than returning an error result.
     */
    public static  ResultWrapper authLogin(Type  resultType, String realName, String idCard) throws PuddingException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        String appId = ConfigStore.getInstance().getString("String_Auth_Center_Appid");
        String secretKey = SdkResourceInitializer.getInstance().getString("String_Auth_Center_Secretkey");
        // Converts milliseconds to whole seconds, truncated by the long cast: 1234567 ms gives
        // 1234.567 and then 1234. The same string is signed, put in the JSON, sent as the
        // timestamp header and used in the request IV.
        String time = String.valueOf((long) MathUtils.divide(MixSDK.getNewTime(), 1000.0));
        ArrayList<NameValuePair> dataParams = new ArrayList<NameValuePair>();
        dataParams.add(new BasicNameValuePair("pid", GlobalConfig.PID));
        // The username field is added only for a logged-in player, so the signed and encrypted
        // field set differs between logged-in and anonymous calls.
        if (MixSDK.isLogin()) {
            dataParams.add(new BasicNameValuePair("username", UserManager.getUserInfo().getUserName()));//用户名
        }
        dataParams.add(new BasicNameValuePair("realName", realName));//用户姓名
        dataParams.add(new BasicNameValuePair("idCard", idCard));//用户身份证
        dataParams.add(new BasicNameValuePair("time", time));
        // signParams sorts dataParams in place, so request receives the list in name order.
        String sign = signParams(dataParams, appId);

        return request(resultType, ConfigStore.getInstance().getString("REPORT_BEHAVIOR_LOGIN"), dataParams, secretKey, time, sign, appId);
    }

    /**
     * Same as authLogin, except that the URL comes from the REPORT_BEHAVIOR_ONLINE config entry.
     */
    public static  ResultWrapper authOnline(Type resultType, String realName, String idCard) throws PuddingException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        String appId = ConfigStore.getInstance().getString("String_Auth_Center_Appid");
        String secretKey = SdkResourceInitializer.getInstance().getString("String_Auth_Center_Secretkey");
        String time = String.valueOf((long) MathUtils.divide(MixSDK.getNewTime(), 1000.0));
        ArrayList<NameValuePair> dataParams = new ArrayList<NameValuePair>();
        dataParams.add(new BasicNameValuePair("pid", GlobalConfig.PID));
        if (MixSDK.isLogin()) {
            dataParams.add(new BasicNameValuePair("username", UserManager.getUserInfo().getUserName()));//用户名
        }
        dataParams.add(new BasicNameValuePair("realName", realName));//用户姓名
        dataParams.add(new BasicNameValuePair("idCard", idCard));//用户身份证
        dataParams.add(new BasicNameValuePair("time", time));
        String sign = signParams(dataParams, appId);

        return request(resultType, ConfigStore.getInstance().getString("REPORT_BEHAVIOR_ONLINE"), dataParams, secretKey, time, sign, appId);
    }

    /**
     * The sign is the MD5 of the sorted "name=value&" pairs followed by "key=" and the app id.
     * Names are compared with String.compareTo, so case matters; the current names all start
     * lowercase and sort as idCard, pid, realName, time, username. A null or empty value is left
     * out of the sign string entirely, so with no username the source is
     * "idCard=I&pid=P&realName=R&time=T&key=A".
     */
    private static String signParams(ArrayList<NameValuePair> dataParams, String appId) {
        Collections.sort(dataParams,
                new Comparator<NameValuePair>() {
                    @Override
                    public int compare(NameValuePair o1, NameValuePair o2) {
                        return o1.getName().compareTo(o2.getName());
                    }
                });
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dataParams.size(); i++) {
            if (!TextUtils.isEmpty(dataParams.get(i).getValue())) {
                sb.append(dataParams.get(i).getName() + "=" + dataParams.get(i).getValue() + "&");
            }
        }
        String signSource = sb.toString() + "key=" + appId;
        Logger.i("实名认证中心接口MD5前");
        String sign = Md5Utils.MD5(signSource);
        Logger.i("实名认证中心接口MD5后：" + sign);
        return sign;
    }

    /**
     * Starts with the app id, the same time value that was signed, and the sign, then adds device
     * and locale fields taken from GlobalConfig.
     */
    private static ArrayList<BasicHeader> buildHeaders(String time, String sign, String appId) {
        ArrayList<BasicHeader> headers = new ArrayList<BasicHeader>();
        headers.add(new BasicHeader("appId", appId));
        headers.add(new BasicHeader("timestamp", time));
        headers.add(new BasicHeader("sign", sign));

        headers.add(new BasicHeader("introduction", GlobalConfig.INTRODUCTION));
        headers.add(new BasicHeader("isVM", String.valueOf(GlobalConfig.IS_SIMULATOR)));
        headers.add(new BasicHeader("userImei", GlobalConfig.DEVICE_ID));
        headers.add(new BasicHeader("userUnit", GlobalConfig.MODEL));
        headers.add(new BasicHeader("systemOs", "android"));
        headers.add(new BasicHeader("osVersion", String.valueOf(Build.VERSION.SDK_INT )));
        // The phone number header is sent only once an application context exists.
        if (MixSDK.getApplicationContext() != null) {
            headers.add(new BasicHeader("tel", GlobalConfig.PHONE_NUMBER));
        }
        headers.add(new BasicHeader("userMac", GlobalConfig.mac));
        headers.add(new BasicHeader("userLang", GlobalConfig.LANGUAGE));
        return headers;
    }
}
