/*
 * Static helpers for parsing and formatting dates, plus a few string utilities, each creating a
 * fresh SimpleDateFormat per call. Parse failures are logged and turned into a fallback value
 * instead of being thrown. The formatters that take a long expect seconds since the epoch and
 * multiply by 1000. ValidationUtil uses getByteLength to measure pay-order text, with non-ASCII
 * characters counted double.
 */
package com.norlatro.layout.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * Returns null when the text does not start with a yyyy-MM-dd date. DateFormat.parse ignores
     * any trailing text after a valid date.
     */
    public static Date parseDate(String date){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        Date d = null;
        try {
            d = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }
    /**
     * 时间格式字符串转毫秒数
     * @param time yyyy-MM-dd
     * @return 毫秒
     */
    public static long parseDateMillis(String time){
        // No locale is passed, so the default one applies. A bad string yields the current time,
        // which leaves callers unable to tell a failure from now.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return simpleDateFormat.parse(time).getTime();

        } catch (ParseException e) {
            e.printStackTrace();
            return System.currentTimeMillis();
        }
    }
    /**
     * Counts each ASCII char as 1 and every other char as 2; for example "ab中" gives 1+1+2 = 4,
     * and null gives 0.
     */
    public static int getByteLength(String value) {
        if (value == null)
            return 0;
        char[] cs = value.toCharArray();
        int length = 0;
        for (char c : cs) {
            length += 1;
            if (!isLetter(c))
                length += 1;
        }
        return length;
    }

    /**
     * 判断是否为ASCII字符 true 则是 false 不是
     */
    public static boolean isLetter(char c) {
        // Integer division: 'z' (122) / 128 is 0, so the result is true, while any char of 128 or
        // above gives at least 1.
        int k = 128;
        return c / k == 0 ? true : false;
    }

    /**
     * Whole values drop the decimal part: 3.0 gives "3" and 3.5 gives "3.5".
     */
    public static String formatNumber(double number){
        String msg;
        double ceil = Math.ceil(number);
        if (ceil == number){
            msg = "" + (int)number;
        }else{
            msg = String.valueOf(number);
        }
        return msg;
    }

    /**
     * A null format falls back to full date and time to the second.
     */
    public static String formatDate(Date date, String format){
        if (date == null)
            return "";
        if (format==null)
            format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    /**
     * timesec is in seconds; 86400 gives the day after the epoch in the device time zone.
     */
    public static String formatDay(long timesec){
        Date date = new Date(timesec * 1000L);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    public static String formatMinute(long timesec){
        Date date = new Date(timesec * 1000L);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    public static String formatDateTime(long timesec){
        Date date = new Date(timesec*1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    public static char randomLetter(){
        // Math.random() is below 1, so type is 0 or 1 and the default branch is not reached.
        // Adding random()*26 and truncating picks one of the 26 letters.
        int type = (int)(Math.random() * 2);
        switch (type) {
            // case 0为大写字母，case 1为小写字母。
            case 0:
                return (char) ('A' + Math.random() * 26);
            case 1:
                return (char) ('a' + Math.random() * 26);
            default:
                break;
        }
        return 0;
    }
}
