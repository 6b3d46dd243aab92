/*
 * Produces current-time values as epoch seconds and as formatted strings, and checks whether a
 * date string or timestamp falls on today or yesterday. The now, nowYYDDMM, nowMinute, nowHour and
 * nowDay formatters use the fixed GMT+8 zone. now1, getRegNameNow, formatTime and the
 * today/yesterday checks use the device's default zone.
 */
package prj.iyinghun.platform.sdk.common;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	public static long unixTime() {
		try {
            // Dividing milliseconds by 1000 truncates, so 1999 ms gives 1 second.
            return System.currentTimeMillis() / 1000;
        } catch (Exception e) {
        	 e.printStackTrace();
             Log.e("TimeUtil unixTime, " + e.getMessage());
             return 19970701;
		}
	}
	
	public static String unixTimeString() {
		try {
            return String.valueOf(System.currentTimeMillis() / 1000);
        } catch (Exception e) {
        	 e.printStackTrace();
             Log.e("TimeUtil unixTimeString, " + e.getMessage());
             return "19970701";
		}
	}


    public static String now() {
        // Time fields are set in GMT+8, so the digits do not depend on the device zone.
        Time now = new Time("GMT+8");
        now.setToNow();
        return now.format("%Y-%m-%d-%H-%M-%S");
    }
    
    
    public static String now1() {
    	// With no zone argument, the device's default zone is used, and the pattern packs the
    	// digits with no separators.
    	Time t=new Time(); 
    	t.set(System.currentTimeMillis());
        return t.format("%Y%m%d%H%M%S");
    }


    public static String nowYYDDMM() {
        Time now = new Time("GMT+8");
        now.setToNow();
        return now.format("%Y-%m-%d %H:%M:%S");
    }

    public static String nowMinute() {
        Time now = new Time("GMT+8");
        now.setToNow();
        return now.format("%Y-%m-%d-%H-%M");
    }

    public static String nowHour() {
        Time now = new Time("GMT+8");
        now.setToNow();
        return now.format("%Y-%m-%d-%H");
    }

    public static String nowDay() {
        Time now = new Time("GMT+8");
        now.setToNow();
        return now.format("%Y-%m-%d");
    }

    public static SimpleDateFormat getDateFormat() {
        // The ThreadLocal is created anew on every call, so get() is always null here and each
        // call returns a new formatter.
        final ThreadLocal<SimpleDateFormat> df = new ThreadLocal<SimpleDateFormat>();
        if (df.get() == null) {
            df.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return df.get();
    }

    /**
     * 方法: 日期是否是今天 使用场景：通过 yyyy-MM-dd 格式的日期字符串来判断是否是今天
     * 
     * @param timestamp
     *            日期字符串(yyyy-MM-dd)
     * @return boolean true表示是，false表示不是
     */
    public static boolean isToday(String timestamp) {
        try {
            Calendar now = Calendar.getInstance();
            now.setTime(new Date(System.currentTimeMillis()));

            Calendar target = Calendar.getInstance();
            // parse reads from the start of the text and ignores what follows, so "yyyy-MM-dd
            // HH:mm:ss" input also works. Unparsable text throws and gives false.
            target.setTime(getDateFormat().parse(timestamp));

            // 在同一年中
            if (target.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                // Checking the year first stops the same day number in different years from
                // matching.
                if (((target.get(Calendar.DAY_OF_YEAR) - now
                        .get(Calendar.DAY_OF_YEAR)) == 0)) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 方法: 当前时间是否是今天 使用场景：通过年月日来判断是否是当天
     * 
     * @param year
     *            年
     * @param month
     *            月
     * @param date
     *            日
     * @return boolean true表示是，false表示不是
     */
    public static boolean isToday(int year, int month, int date) {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so month must be 1-based: January is passed as 1.
        if (year == now.get(Calendar.YEAR)
                && (month == (now.get(Calendar.MONTH) + 1))
                && date == now.get(Calendar.DATE)) {
            return true;
        }
        return false;
    }
    
    /**
     * 判断现在时间，产生注册角色名
     */
    public static String getRegNameNow(){
    	try{
    		// The result is a 12-digit yyMMddHHmmss string in the default zone, and format takes
    		// the long as milliseconds.
    		return new SimpleDateFormat("yyMMddHHmmss").format(System.currentTimeMillis());
    	}catch(Exception e){
    		return "";
    	}
    }
    
    /**
     * 判断是否是昨天
     * @param timeStamp 日期字符串(yyyy-MM-dd)或秒级时间戳
     * @param isSeconds 是否为秒级时间戳
     */
    public static boolean isYesterday(String timeStamp, boolean isSeconds){
    	try {
    		String timestamp = timeStamp;
			// Seconds become milliseconds and then a "yyyy-MM-dd HH:mm:ss" string, and the date
			// parser below reads only its date part.
			if(isSeconds) timestamp = formatTime(Long.valueOf(timeStamp)*1000);
			Calendar now = Calendar.getInstance();
	        now.setTime(new Date(System.currentTimeMillis()));
	        // add rolls across month and year boundaries, so on the first day of a year,
	        // "yesterday" is the last day of the previous year.
	        now.add(Calendar.DAY_OF_YEAR, -1);
			Calendar target = Calendar.getInstance();
			target.setTime(getDateFormat().parse(timestamp));
			
			// 与昨天在同一年中
			if (target.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
				if (((target.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR)) == 0 )) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
    
    /**
     * 格式化时间
     */
	public static String formatTime(long timeMil) {
		Date nd = new Date(timeMil);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return sdf.format(nd);
	}
}
