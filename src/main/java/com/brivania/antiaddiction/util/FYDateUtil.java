/*
 * Date helpers on the default time zone and calendar: a strict birthday check, formatting of a
 * millisecond timestamp, a same-day test, and today's time at a given hour in epoch seconds. Each
 * call builds its own Calendar or SimpleDateFormat, so callers never share a formatter.
 */
package com.brivania.antiaddiction.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类，按本地时区
 */
public class FYDateUtil {

    /**
     * 生日是否为真实的 YYYY-MM-DD 日期
     */
    public static boolean birthNumber(String birthday) {
        // The regex fixes the shape, so "2012/02/03" fails here; the strict parse below then
        // rejects "2012-02-30".
        if (birthday == null || !birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Without this line, "2012-02-30" would roll over to March 1 and pass.
        format.setLenient(false);
        try {
            format.parse(birthday);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    public static String getDate2String(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    public static boolean isToday(long millis, long nowMillis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(nowMillis);
        return day.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 今天 hour:00:00 的时间戳(秒)
     */
    public static long getEndTime(int hour) {
        Calendar calendar = Calendar.getInstance();
        // The lenient Calendar rolls hour 24 over to the next midnight, so getEndTime(0) to
        // getEndTime(24) spans all of today.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }
}
