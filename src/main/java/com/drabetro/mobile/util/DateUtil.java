/*
 * Static date helpers built on Calendar and SimpleDateFormat in the device's default time zone.
 * Elapsed times under six hours become relative labels: a just-now label, minutes or hours. Older
 * times fall back to a formatted month, day and time. Each formatter creates its own
 * SimpleDateFormat per call, so no formatter instance is shared between callers.
 */
package com.drabetro.mobile.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/**当前天*/
	public static int getCurrentDay(){
		Calendar c = Calendar.getInstance();
		Date d = new Date();
		c.setTime(d);
		return c.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * 格式化时间
	 */
	public static String formatRelativeTime(int feedTimeSeconds){
		long now = System.currentTimeMillis();
		// The long literal 1000l makes the seconds-to-milliseconds product a long. Dividing by
		// 1000 is long division, which already truncates, so 59.9 s counts as 59 before ceil runs.
		int timeDist = (int)Math.ceil((now - feedTimeSeconds*1000l)/1000);
		
		//在1小时内  显示  几分钟
		if(timeDist < 60) return "刚刚";
		// Minutes come from integer division, so 125 s gives 125/60 = 2, and the label is "2分钟".
		if (timeDist < 3600)  return  (int)Math.ceil(timeDist/60) + "分钟"; 
		// Up to and including 21600 s counts as hours, so 7199 s gives 1 hour and 21600 s gives 6.
		if (timeDist <= 3600*6) return 	(int)Math.ceil(timeDist/3600) + "小时";
		
		// Anything older, including times more than six hours away, is shown as an absolute month,
		// day and time.
		return formatTimestamp(String.valueOf(feedTimeSeconds));
	}
	public static String getWeekDay(int offser,long current ){
		String[] weekDaysName = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		Calendar c = Calendar.getInstance();
		// The day offset is added in milliseconds to the given instant, so -1 gives the day before
		// current.
		Date date = new Date(current + offser*24*3600*1000);
		c.setTime(date);
		
		// Calendar numbers Sunday as 1, so subtracting 1 lines up with the array, which begins
		// with Sunday at index 0.
		int weekDay = c.get(Calendar.DAY_OF_WEEK) - 1;
		
		if (weekDay < 0)  weekDay = 0; 
		
		return weekDaysName[weekDay];
	}
	
	public static String formatRelativeTimeFromMillis(long feedTimeMilliseconds){
		long now = System.currentTimeMillis();
		int timeDist = (int)Math.ceil((now-  feedTimeMilliseconds )/1000);
		
		//在1小时内  显示  几分钟
		if(timeDist < 60) return "刚刚";
		if (timeDist < 3600)  return  (int)Math.ceil(timeDist/60) + "分钟"; 
		if (timeDist <= 3600*6) return 	(int)Math.ceil(timeDist/3600) + "小时";
		
		// formatTimestamp 需要秒级时间戳
		return formatTimestamp(String.valueOf(feedTimeMilliseconds / 1000));
	}
	
	
	/**
	 * 格式化时间 "MM/dd HH:mm:ss"
	 * @param second 秒级时间戳
	 */
	public static String formatTimestamp(String second){
    	// Appending three zeros turns a seconds string into milliseconds, so "12" becomes "12000".
    	// A non-numeric string makes parseLong throw.
    	String millTime = second + "000";
    	SimpleDateFormat f = new SimpleDateFormat("MM/dd HH:mm:ss");
        return f.format(new Date(Long.parseLong(millTime)));
	}
	
	/**
	 * 格式化时间  "MM/dd   HH:mm"
	 */
	public static String formatShortDateTime(Date date){
		SimpleDateFormat f = new SimpleDateFormat("MM/dd   HH:mm");
		return f.format(date);
	}
	
	/**
	 * 当前月
	 */
	public static int getCurrentMonth(){
		Calendar c = Calendar.getInstance();
		Date d = new Date();
		c.setTime(d);
		return c.get(Calendar.MONTH) + 1;
	}
	
	/**按  "MM-dd HH:mm" 格式           输出:11-20 00:00*/
	public static String formatMonthDayTime(long  millisecond ){
		SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm");
		
		// Zero returns an empty string instead of formatting the epoch.
		if (0 == millisecond) {
			return "";
		}
		return f.format(new Date(millisecond));
	}
	
	/**按  "MM-dd HH:mm" 格式           输出:11-20 00:00*/
	public static String formatMonthDayTimeDash(Date date ){
		SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm");
		return f.format(date);
	}
	
	public static String formatDateTimeWithSeconds(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss");
        return sdf.format(date) ;
	}
	
	public static String formatYearDateTime(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date) ;
	}

	/** text 能否按 pattern 解析为日期 */
	public static boolean isDateFormat(String text, String pattern){
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		// Non-lenient parsing rejects out-of-range fields, such as month 13 for MM. parse(String)
		// needs only a leading match, though, so trailing text after a valid date still gives
		// true.
		f.setLenient(false);
		try {
			f.parse(text);
			return true;
		} catch (java.text.ParseException e) {
			return false;
		}
	}
}
