/*
 * Converts between millisecond timestamps, Date objects and text, mostly through the shared
 * dateformat pattern "yyyy-MM-dd HH:mm:ss". Callers pass strings in that pattern to the
 * now-relative helpers beforeTimeSpan, outTime and compareTime. The methods keep no state of their
 * own besides that one formatter.
 */
package com.talratix.zfq.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期转化工具类
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {
	public static final SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * 把时间戳转成小时:分钟
	 * @param time	单位：毫秒
	 * @return	小时:分钟-----00:00
	 */
	public static String getHMTime(long time){
		Date date = new Date(time);
		
		// Hour and minute are read in the device's default time zone, and each is zero-padded to
		// two digits, so 9:05 becomes "09:05".
		int hour = date.getHours();
		int minutes = date.getMinutes();
		String hourTxt, minuTxt;
		if (hour < 10) {
			hourTxt = "0" + hour;
		} else {
			hourTxt = hour + "";
		}

		if (minutes < 10) {
			minuTxt = "0" + minutes;
		} else {
			minuTxt = minutes + "";
		}
		return hourTxt + ":" + minuTxt;
	}
	
	/**
	 * 传入小时分钟，返回今天该时刻的时间戳
	 * @param startH 小时
	 * @param startM 分钟
	 * @return 时间戳
	 */
	public static long getlongTime(int startH, int startM){
		Date date = new Date();
		// Only hour and minute are replaced, so the date, seconds and milliseconds come from the
		// current moment.
		date.setHours(startH);
		date.setMinutes(startM);
		return date.getTime();
	}
	
	/**
	 * 把"yyyy-MM-dd HH:mm"格式的日期转成"MM-dd"，解析失败返回空串
	 * @param date
     * @return
     */
	public static String getMD(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date d = null;
		try {
			d = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		StringBuffer sb = new StringBuffer();
		// getMonth is zero-based, hence the +1: month index 2 becomes "03", and day 5 likewise
		// becomes "05".
		if (d.getMonth() + 1 >= 10) {
			sb.append((d.getMonth() + 1));
		} else {
			sb.append("0").append(d.getMonth() + 1);
		}
		sb.append("-");
		if (d.getDate() >= 10) {
			sb.append(d.getDate());
		} else {
			sb.append("0").append(d.getDate());
		}
		return sb.toString();
	}
	
	
	/**
     * 返回当前时间
     * @return
     */
    public static String now() {
        return dateformat.format(new Date());
    }
    
    /**
     * 获取昨天的时间
     * @return
     */
    public static String yesterDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE,-1);
        return dateformat.format(calendar.getTime());
    }
	
	/*
	 * 获取相对当前时间
	 */
	public static String beforeTimeSpan(String timeString) {
		Date d = null;
		// Stays "未知" when timeString does not parse.
		String result = "未知";
		try {
			d = dateformat.parse(timeString);
			Date newDate = new Date();
			// Whole days, hours and minutes elapsed, so month and day ends count as they pass.
			long span = newDate.getTime() - d.getTime();
			// Picks the largest whole unit. A span of 90 minutes gives days 0 and hours 1, so the
			// result is "1小时"; a span under an hour falls through to minutes.
			int days = (int) (span / (24 * 60 * 60 * 1000));
			if (days > 0) {
				result = days + "天";
			} else {
				int hours = (int) (span / (60 * 60 * 1000));
				if (hours > 0) {
					result = hours + "小时";
				} else {
					int minutes = (int) (span / (60 * 1000));
					result = minutes + "分钟";
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/*
	 * 当前时间与传入的时间比较，是否超过了半小时
	 */
	public static boolean outTime(String dateString) {
		//当前时间比较
		Calendar dateBefore = Calendar.getInstance();
		// dateBefore is now minus 30 minutes, and the result is true only when dateString is
		// strictly earlier than that.
		dateBefore.add(Calendar.MINUTE, -30);	//半小时之前的时间
		Calendar dateAfter = Calendar.getInstance();
		try {
			// If parsing fails, dateAfter keeps the current time, so the method returns false.
			dateAfter.setTime(dateformat.parse(dateString));
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e("DateUtil", "日期格式不对");
		}
		
		return dateAfter.before(dateBefore);
	}
	
	
	/** 
     * 判断前后时间大小 
     * @param dateString1 时间1  传入参数
     * @param dateString2 时间2  其他参数
     * @return 时间1是否早于时间2
     * @throws ParseException
     */
    public static boolean compareTime(String dateString1, String dateString2) throws ParseException {
        Date dt1 = dateformat.parse(dateString1);
        Date dt2 = dateformat.parse(dateString2);
  
        // Equal times give false, and a string that does not match dateformat throws
        // ParseException to the caller.
        if (dt1.before(dt2)) {
            return true;
        } else {
            return false;
        }

    }
}
