/*
 * Input checks for account, password, code and payment forms, plus a network check and an EditText
 * space filter. The check methods return a user-facing message on failure. checkAccount,
 * checkPassword and checkCode return null when the input is valid, but checkPayOrder returns an
 * empty string, so each caller has to test for the matching value. checkPayOrder measures the
 * extra field with DateUtil.getByteLength.
 */
package com.norlatro.layout.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.EditText;

import com.norlatro.layout.bean.PayOrderInfo;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtil {
    /**
     * Text of 8 or more characters has chars 4–7 masked, e.g. "13812345678" → "1381****678".
     */
    public static String maskMiddle(String text) {
        if (text.length() >= 8) {
            text = text.substring(0, 4) + "****" + text.substring(8);
        }
        return text;
    }

    /**
     * Accepts 6 to 20 ASCII letters or digits in any order. An empty or null name gets the
     * enter-account message first.
     */
    public static String checkAccount(String name) {
        if (TextUtils.isEmpty(name)) {
            return "(MixSDK)请输入账号";
        }
        if (((name.length() >= 6) && (name.length() <= 20)) &&
                (name.matches("^[a-z0-9A-Z]+$"))) {
            return null;
        } else {
            return "(MixSDK)账号为字母开头的6-20位字母、数字或组合";
        }
    }
    /**
     * Only the length is checked, 6 to 20 chars inclusive, so any characters are allowed.
     */
    public static String checkPassword(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return "(MixSDK)请输入密码";
        }
        if (pwd.length() <= 20 && pwd.length() >= 6) {
            return null;
        }
        return "(MixSDK)密码为6-20位字母、数字、字符或组合";
    }
    public static String checkCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return "(MixSDK)请输入验证码";
        }
        return null;
    }
    /**
     * Only the space character is stripped, so a tab-only string still counts as not blank.
     * hasVisibleText below applies the same test.
     */
    public static boolean isNotBlank(String name){
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(name.replace(" ",""));
    }

    public static boolean hasVisibleText(String name){
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(name.replace(" ",""));
    }

    public static boolean isNetworkAvailable(Context c) {
        // Without a ConnectivityManager the network is assumed usable.
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean netUsable = true;
        if (cm != null) {
            NetworkInfo network = cm.getActiveNetworkInfo();
            netUsable = network != null && network.isAvailable();
        }
        return netUsable;
    }
    /**
     * Checks the fields in a fixed order and returns the message of the first failure, or "" when
     * all checks pass.
     */
    public static String checkPayOrder(final PayOrderInfo payInfo){
        if (TextUtils.isEmpty(payInfo.getUserName())) {
            return "(MixSDK)用户名不得为空";
        }
        // Rejects amounts under 1, and any amount whose BigDecimal integer part differs from the
        // value; for a fractional 6.5, intValue is 6, so the check fails.
        if ((payInfo.getAmount() < 1) || (new BigDecimal(payInfo.getAmount() + "").intValue() != payInfo.getAmount())) {
            return "(MixSDK)支付金额必须是大于1的整数";
        }
        if (TextUtils.isEmpty(payInfo.getOrder())) {
            return "(MixSDK)订单号不得为空";
        }
        if (TextUtils.isEmpty(payInfo.getPlayerName())) {
            return "(MixSDK)角色名称不得为空";
        }
        if (TextUtils.isEmpty(payInfo.getPlayerId())) {
            return "(MixSDK)角色id不得为空";
        }
        if (TextUtils.isEmpty(payInfo.getProductName())) {
            return "(MixSDK)商品名称不得为空";
        }
        if (TextUtils.isEmpty(payInfo.getServerNum())) {
            return "(MixSDK)游戏区服信息不得为空";
        }
        if (TextUtils.isEmpty(payInfo.getExtra())) {
            return "(MixSDK)扩展信息不得为空";
        }
        // Non-ASCII chars count double, so 250 Chinese characters (500) pass and 251 (502) fail.
        int strlen = DateUtil.getByteLength(payInfo.getExtra());
        if (strlen > 500) {
            return "(MixSDK)扩展信息长度不得大于500";
        }
        return "";
    }
    /**
     * Maps two-digit region numbers to region names. It is filled once in the static block, and
     * SparseArray keeps the int keys unboxed.
     */
    private static final SparseArray<String> provinceNames = new SparseArray<>();

    static {
        provinceNames.put(11, "北京");
        provinceNames.put(12, "天津");
        provinceNames.put(13, "河北");
        provinceNames.put(14, "山西");
        provinceNames.put(15, "内蒙古");
        provinceNames.put(21, "辽宁");
        provinceNames.put(22, "吉林");
        provinceNames.put(23, "黑龙江");
        provinceNames.put(31, "上海");
        provinceNames.put(32, "江苏");
        provinceNames.put(33, "浙江");
        provinceNames.put(34, "安徽");
        provinceNames.put(35, "福建");
        provinceNames.put(36, "江西");
        provinceNames.put(37, "山东");
        provinceNames.put(41, "河南");
        provinceNames.put(42, "湖北");
        provinceNames.put(43, "湖南");
        provinceNames.put(44, "广东");
        provinceNames.put(45, "广西");
        provinceNames.put(46, "海南");
        provinceNames.put(50, "重庆");
        provinceNames.put(51, "四川");
        provinceNames.put(52, "贵州");
        provinceNames.put(53, "云南");
        provinceNames.put(54, "西藏");
        provinceNames.put(61, "陕西");
        provinceNames.put(62, "甘肃");
        provinceNames.put(63, "青海");
        provinceNames.put(64, "新疆");
        provinceNames.put(71, "台湾");
        provinceNames.put(81, "香港");
        provinceNames.put(82, "澳门");
        provinceNames.put(91, "外国");
    }

    static final int[] checkCodes = new int[]{'1', '0', 'X', '9',
            '8', '7', '6', '5', '4', '3', '2'};

    static final int[] idWeights = new int[]{7, 9, 10, 5, 8, 4, 2, 1,
            6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Replaces any filters already set on the EditText. Returning "" drops a typed space, a pasted
     * chunk has its spaces removed, and null accepts the input unchanged.
     */
    public static void setNoSpaceFilter(EditText et){
        et.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String string = source + "";
                if (string.equals(" "))
                    return "";
                if (string.contains(" "))
                    return string.replaceAll(" ","");
                return null;
            }
        }});
    }

    /**
     * Matches exactly 11 digits, with no prefix or separators allowed.
     */
    public static boolean isPhoneNumber(String phone){
        if (TextUtils.isEmpty(phone))
            return false;
        String regex = "\\d{11}";
        return Pattern.matches(regex, phone);
    }

    public static boolean isEmail(String email){
        if (TextUtils.isEmpty(email))
            return false;
        String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        return m.matches();
    }

}
