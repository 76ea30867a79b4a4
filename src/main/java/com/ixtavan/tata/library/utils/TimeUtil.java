/*
 * Static helpers that turn epoch timestamps into display strings and compare calendar dates. Most
 * methods take epoch milliseconds, but secToTime and getAVCallTime take seconds, and
 * getElapseTimeForShow takes milliseconds in an int. Every formatter creates a fresh
 * SimpleDateFormat or Calendar per call, so the class keeps no mutable state, and only its
 * constants are shared. Output uses the device's default time zone and locale, except the two
 * Beijing methods, which pin the Asia/Shanghai zone. The relative-time formatters reuse
 * isSameWeekDates, isSameYearDates and getWeekOfDate to choose a label.
 */
package com.ixtavan.tata.library.utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    /**
     * Milliseconds in a fixed 24-hour day. Subtracting it from a midnight gives the previous
     * midnight only on days without a clock shift.
     */
    public static final long TWENTY_FOUR__HOURS = 86400000L;
    public static final long SEVEN_DAYS_MILLISECONDS = TWENTY_FOUR__HOURS * 7;
    /**
     * One minute in milliseconds, stored as an int (60000).
     */
    public static final int MIN_IN_MS = 1000 * 60;

    /**
     * Returns true when more than daysDiff whole days have passed since time. The int daysDiff is
     * widened to long by the multiplication, so large day counts do not overflow. For example,
     * daysDiff 3 gives a threshold of 259200000 ms, and the method returns true only if the gap is
     * strictly larger.
     */
    public static boolean isEarly(int daysDiff, long time) {
        long currentDate = currentTimeMillis();
        if ((currentDate - time) > (daysDiff * TWENTY_FOUR__HOURS)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取当前系统时间
     */
    public static long getNow_millisecond() {
        Date now = new Date();
        return now.getTime();
    }

    /**
     * 获得系统当前时间 单位为秒
     */
    public static int currentTimeSecond() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * 获得系统当前时间 单位为毫秒
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    // 返回 [时间戳，一天开始的时间戳（还是今天，不是昨天的时间戳）]
    // 注意：时间戳是秒
    public static long[] getTsTimes() {
        // The milliseconds field is not cleared, but the division by 1000 below drops any leftover
        // milliseconds. So the second value is exactly local midnight in seconds.
        Calendar cal = Calendar.getInstance();
        long nowMs = cal.getTimeInMillis();
        long nowTs = nowMs / 1000;
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        long nowMsStartDay = cal.getTimeInMillis();
        long nowTsStartDay = nowMsStartDay / 1000;

        return new long[] {nowTs, nowTsStartDay};
    }

    /**
     * 得到所需格式的日期
     */
    public static String getFormatDatetime(int year, int month, int date) {
        // GregorianCalendar months are zero-based, so callers pass month 0 to get "01" in the MM
        // field. Out-of-range values roll over leniently into the next month or year.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date2 = new GregorianCalendar(year, month, date).getTime();
        return formatter.format(date2);
    }

    /**
     * yyyy-MM-dd格式 返回Date对象，解析失败返回null
     */
    public static Date getDateFromFormatString(String str) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Parsing is lenient by default, so inputs such as a 13th month roll over into a valid
            // Date instead of failing. Only a ParseException produces the null result.
            return formatter.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 得到日期 yyyy-MM-dd HH:mm:ss 格式
     */
    public static String getDatetime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date2 = new Date(time);
        return formatter.format(date2);
    }

    /**
     * 获取对应日期的日历对象
     */
    public static Calendar getCalendar(long ms) {
        Calendar ca = Calendar.getInstance();
        Date date = new Date(ms);
        ca.setTime(date);
        return ca;
    }
    
    /**
     * 得到当前日期 yyyy-MM-dd HH:mm:ss 格式
     */
    public static String getNowDatetime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date2 = new Date();
        return formatter.format(date2);
    }

    /**
     * 获得当前系统时间 单位为秒
     */
    public static int getNow() {
        // Same value as currentTimeSecond, computed from a new Date. The int cast holds epoch
        // seconds only up to Integer.MAX_VALUE.
        return (int) (new Date().getTime() / 1000);
    }

    /**
     * 得到当前时间，格式由timePattern决定
     */
    public static String getNowDateTime(String timePattern) {
        Date now = new Date();
        SimpleDateFormat dformat = new SimpleDateFormat(timePattern, Locale.getDefault());
        return dformat.format(now);
    }

    
    public static String getDateString(long ms) {
        return getDateTimeString(ms, "yyyyMMdd");
    }

    public static String getTimeString(long ms) {
        return getDateTimeString(ms, "HHmmss");
    }

    /**
     * 获取时间，格式为 yyyy-mm-dd hh:mm:ss
     */
    public static String getTimeFullString(long ms) {
        return getDateTimeString(ms, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 获取时间，格式为 yyyy-MM-dd HH:mm
     */
    public static String getTimeWithoutSeconds(long ms) {
        String date = "";
        try {
            date = getDateTimeString(ms, "yyyy-MM-dd HH:mm");
        } catch (Exception e) {
            e.printStackTrace();
            Blog.e("getTimeWithoutSeconds:" + e.getMessage());
            date = ms + "";
        }
        return date;
    }

    /**
     * 获取北京时间
     */
    public static String getBeijingNowTimeString(String time_format_str) {
        // The zone is fixed, so the result shows Beijing wall-clock time whatever zone the device
        // uses.
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        Date date = new Date(currentTimeMillis());
        SimpleDateFormat sf = new SimpleDateFormat(time_format_str, Locale.getDefault());
        sf.setTimeZone(tz);

        Calendar gc = new GregorianCalendar();
        gc.setTimeZone(tz);
        // AM_PM is read from a calendar set to the same zone, so the morning or afternoon prefix
        // matches the formatted time. A value of 0 means AM.
        int ap = gc.get(Calendar.AM_PM);
        String strap = "上午";
        if (ap == 0) {
            strap = "上午";
        } else {
            strap = "下午";
        }
        return strap + sf.format(date);
    }

    /**
     * 获取北京时间
     */
    public static String getBeijingNowTime(String time_format_str) {
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        Date date = new Date(currentTimeMillis());
        SimpleDateFormat sf = new SimpleDateFormat(time_format_str, Locale.getDefault());
        sf.setTimeZone(tz);

        return sf.format(date);
    }

    /**
     * 获取时间，格式由format决定 例如： 2012-1-17-17:35
     */
    public static String getDateTimeString(long ms, String format) {
        Date date = new Date(ms);
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        return formatter.format(date);
    }

    /**
     * 获取收藏作品的时间
     */
    public static String getFavoriteCollectTime(long ms) {
        String date = "";
        Date currentTime = new Date();
        String format = "";
        Date dateTime = new Date(ms);
        // The deprecated getYear() returns the year minus 1900, and the Date(int,int,int)
        // constructor expects that same offset. Together they build local midnight on January 1 of
        // the current year. Timestamps from this year onward drop the year from the output.
        if (!dateTime.before(new Date(currentTime.getYear(), 0, 1))) {
            format = "MM-dd";
        } else {
            format = "yyyy-MM-dd";
        }
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        date = formatter.format(dateTime);
        return date;
    }

    /**
     * 获取时间显示方式: 今天的时间形如 21:16
     */
    public static String getTimeShowString(long ms) {
        Date dateTime = new Date(ms);
        Date currentTime = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Cut-off three minutes before now. Anything at or after it is labelled "刚刚", before any
        // other check.
        Date now3M = new Date(currentTime.getTime() - (60 * 1000 * 3));

        Date todayBegin = calendar.getTime();
        Date yesterdayBegin = new Date(todayBegin.getTime() - TWENTY_FOUR__HOURS);

        String tempStr = "";
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String hourStr = formatter.format(dateTime);

        // The checks run from newest to oldest, and the first match wins. The order is: within 3
        // minutes, then today as HH:mm, then yesterday's label, then the weekday name if in the
        // same week, then M/d within this year, else yyyy/M/d. For example, a timestamp from
        // earlier today but more than 3 minutes old returns just its HH:mm.
        if (!dateTime.before(now3M)) {
            tempStr = "刚刚";
        } else if (!dateTime.before(todayBegin)) {
            tempStr = hourStr;
        } else if (!dateTime.before(yesterdayBegin)) {
            tempStr = "昨天";
        } else if (isSameWeekDates(dateTime, currentTime)) {
            tempStr = getWeekOfDate(dateTime);
        } else {
            if (isSameYearDates(dateTime, currentTime)) {
                SimpleDateFormat dateformat = new SimpleDateFormat("M/d", Locale.getDefault());
                tempStr = dateformat.format(dateTime);
            } else {
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/M/d", Locale.getDefault());
                tempStr = dateformat.format(dateTime);
            }
        }
        return tempStr;
    }

    /**
     * 获取时间显示方式: 今天的时间形如 10:30，更早的时间带日期
     */
    public static String getTimeShowString(long ms, boolean isOnly) {
        Date dateTime = new Date(ms);
        Date currentTime = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date todayBegin = calendar.getTime();
        Date yesterdayBegin = new Date(todayBegin.getTime() - TWENTY_FOUR__HOURS);
        // Two days before today's midnight. It is not read by the ladder below.
        Date yesterdayBeforeBegin = new Date(yesterdayBegin.getTime() - TWENTY_FOUR__HOURS);

        String tempStr = "";
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String hourStr = formatter.format(dateTime);
        if (!dateTime.before(todayBegin)) {
            tempStr = hourStr;
        } else {
            if (!dateTime.before(yesterdayBegin)) {
                tempStr = "昨天";
            } else if (isSameWeekDates(dateTime, currentTime)) {
                tempStr = getWeekOfDate(dateTime);
            } else {
                if (isSameYearDates(dateTime, currentTime)) {
                    SimpleDateFormat dateformat = new SimpleDateFormat("MM月dd日", Locale.getDefault());
                    tempStr = dateformat.format(dateTime);
                } else {
                    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy年 MM月dd日", Locale.getDefault());
                    tempStr = dateformat.format(dateTime);
                }
            }

            if (isOnly) {
                return tempStr;
            } else {
                if (!dateTime.before(todayBegin)) {
                    tempStr = getTodayTimeBucket(dateTime);
                } else {
                    tempStr += " " + hourStr;
                }
            }
        }
        return tempStr;
    }

    /**
     * 获取今天的具体时间段，如 有 下午 21:16
     */
    public static String getTodayTimeBucket(Date dateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime);
        String tempStr = "";
        SimpleDateFormat dateformat = new SimpleDateFormat("KK:mm", Locale.getDefault());
        SimpleDateFormat dateformatH = new SimpleDateFormat("hh:mm", Locale.getDefault());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= 0 && hour < 5) {
            tempStr = "凌晨";
            tempStr += " " + dateformat.format(dateTime);
        } else if (hour >= 5 && hour < 12) {
            tempStr = "上午";
            tempStr += " " + dateformat.format(dateTime);
        } else if (hour >= 12 && hour < 18) {
            tempStr = "下午";
            tempStr += " " + dateformatH.format(dateTime);
        } else if (hour >= 18 && hour < 24) {
            tempStr = "晚上";
            tempStr += " " + dateformatH.format(dateTime);
        }
        return tempStr;
    }

    /**
     * 获取本周几
     */
    public static String getWeekOfDate(Date dateTime) {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateTime);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the array
        // from Sunday at 0 to Saturday at 6.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        return weekDays[w];
    }

    public static boolean isSameDay(long ms1, long ms2) {
        Date date1 = new Date(ms1);
        Date date2 = new Date(ms2);
        return isSameDay(date1, date2);
    }

    /**
     * Compares by year plus day-of-year in the default zone, so two times on the same local date
     * match even if they are hours apart.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        return isSameYear && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 判断是否同一周
     */
    public static boolean isSameWeekDates(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
        if (0 == subYear) {
            // WEEK_OF_YEAR follows the default locale's first day of week. The under-7-days check
            // stops a match when the two dates carry the same week number but lie more than a week
            // apart.
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)
                    && Math.abs(cal1.get(Calendar.DAY_OF_YEAR) - cal2.get(Calendar.DAY_OF_YEAR)) < 7)
                return true;
        } else if (1 == subYear && 11 == cal2.get(Calendar.MONTH)) {
            // 如果12月的最后一周横跨来年第一周的话则最后一周即算做来年的第一周
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
                return true;
        } else if (-1 == subYear && 11 == cal1.get(Calendar.MONTH)) {
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
                return true;
        }
        return false;
    }

    /**
     * 判断是否同一年
     */
    public static boolean isSameYearDates(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
        if (0 == subYear) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否同一个月
     */
    public static boolean isSameMonthDates(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
        if (0 == subYear && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)) {
            return true;
        }
        return false;
    }


    /**
     * 将毫秒换为秒（四舍五入）
     */
    public static long getSecondsByMilliseconds(long millisecond) {
        // The value is divided as a float, then rounded half-up to whole seconds. For example,
        // 1500 ms becomes 1.5 and rounds to 2, while 1499 ms becomes 1.499 and rounds to 1.
        BigDecimal db = new BigDecimal(millisecond / 1000f);
        db = db.setScale(0, BigDecimal.ROUND_HALF_UP);
        return db.intValue();
    }

    /**
     * 将秒数转换为 00:00 或 00:00:00 格式
     */
    public static String secToTime(int seconds) {
        String timeStr;
        int hour;
        int minute;
        int second;
        // Zero or negative input gives "00:00". Under an hour it prints mm:ss, and otherwise
        // HH:mm:ss. For example, 59 gives "00:59", and 3661 splits into 61 minutes, then 1 hour
        // and 1 minute, giving "01:01:01".
        if (seconds <= 0)
            return "00:00";
        else {
            minute = seconds / 60;
            if (minute < 60) {
                second = seconds % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;

                // 超过99小时则不显示
                if (hour > 99) {
                    return "99:59:59";
                }
                minute = minute % 60;
                second = seconds - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * 给一位数的数值前加个0
     */
    public static String unitFormat(int i) {
        String retStr = null;
        // Only 0-9 is padded to two digits. Negative values and values of 10 or more are returned
        // unchanged.
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    /**
     * 通过间隔的时间输出时间显示
     */
    public static String getElapseTimeForShow(int time) {
        StringBuilder sb = new StringBuilder();
        int unitSecond = 3600;
        int unitMinute = 60;
        // The argument is in milliseconds. Sub-second values are raised to 1 second, so the result
        // is never empty.
        int elapse = time / 1000;
        elapse = elapse < 1 ? 1 : elapse;// 最小时间是1秒

        int hour = 0;
        int minute = 0;
        int second = 0;
        // Zero parts are left out. For example, 3725000 ms becomes 3725 s, which prints as 1 hour,
        // 2 minutes and 5 seconds. An exact 3600000 ms prints only the hour part.
        if ((hour = elapse / unitSecond) != 0) {
            sb.append(hour).append("小时");
        }

        second = elapse - hour * unitSecond;
        if ((minute = second / unitMinute) != 0) {
            sb.append(minute).append("分");
        }

        second = second - minute * unitMinute;
        if (second != 0)
            sb.append(second).append("秒");

        return sb.toString();
    }

    /**
     * 返回 [相差天数, 年, 月, 日]
     */
    public static ArrayList<String> getQrCodeTime(long now, long oldTime) {
        ArrayList<String> mNumList = new ArrayList<String>();
        // 计算天
        long day = (now - oldTime) / (24 * 60 * 60 * 1000);
        mNumList.add("" + day);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day0f = calendar.get(Calendar.DAY_OF_MONTH);
        mNumList.add("" + year);
        // Calendar.MONTH is zero-based, so 1 is added to store the human month number. The list
        // order is days, year, month, day-of-month.
        mNumList.add("" + (month + 1));
        mNumList.add("" + day0f);
        return mNumList;
    }

    // 获取红包记录时间
    public static String getRedPacketRecordTime(long time) {
        String redPacketTime = "";
        Date dateTime = new Date(time);
        Date currentTime = new Date();
        SimpleDateFormat dateformat;
        if (isSameYearDates(dateTime, currentTime)) {
            dateformat = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
        } else {
            dateformat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
        }
        redPacketTime = dateformat.format(dateTime);
        return redPacketTime;
    }

    /**
     * 判断是否为今天
     */
    public static Boolean isSameDay(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String nowDate = sdf.format(new Date());
        String createTime = sdf.format(new Date(time));
        return nowDate.equals(createTime);
    }

    /**
     * 全局搜索会话内item时间 例如：10/12 or 10:20
     */
    public static String getSearchInSessionItemTime(long ms) {
        String dateString = "";
        if (isSameDay(ms)) {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // DateFormat.format(Object) accepts a Number as epoch milliseconds, so the autoboxed
            // long is formatted directly.
            dateString = formatter.format(ms);
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd", Locale.getDefault());
            dateString = formatter.format(ms);
        }
        return dateString;
    }

    /**
     * The input is in seconds. The hour field appears only once the total reaches 3600, and hours
     * are not capped. For example, 59 gives "00:59" and 3725 gives "01:02:05".
     */
    public static String getAVCallTime(long longTime) {
        long hour = 0;
        long minute = 0;
        long second = longTime;
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        if (hour == 0) {
            return String.format("%s:%s", getTwoLength(minute), getTwoLength(second));
        } else {
            return String.format("%s:%s:%s", getTwoLength(hour), getTwoLength(minute), getTwoLength(second));
        }
    }

    /**
     * Pads only values below 10 with a leading zero.
     */
    private static String getTwoLength(long data) {
        if (data < 10) {
            return "0" + data;
        } else return "" + data;
    }

    public static String parseTimeForMetal(long longtime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        Date date = new Date(longtime);
        return sdf.format(date);
    }

    /**
     * 转换播放时长显示
     * 
     * @param duration 毫秒
     */
    public static String getVideoDuration(long duration) {
        if (duration <= 0) {
            return "00:00";
        }
        StringBuilder temp = new StringBuilder();
        // Adding 500 ms before splitting rounds to the nearest second, so 59500 ms shows "01:00".
        // Minutes are not folded into hours, so one hour shows "60:00".
        long delTime = (duration + 500) / (60 * 1000);
        long delSecond = ((duration + 500) % (60 * 1000)) / 1000;
        if (delTime < 10) {
            temp.append("0");
        }
        temp.append(delTime).append(":");
        if (delSecond < 10) {
            temp.append("0");
        }
        temp.append(delSecond);
        return temp.toString();
    }

    /**
     * 转换播放时长显示
     *
     * @param duration 毫秒
     */
    public static String getRecordAudioDuration(long duration) {
        if (duration <= 0) {
            return "00:00";
        }
        StringBuilder temp = new StringBuilder();
        // Unlike getVideoDuration, this truncates to whole seconds, so 59500 ms shows "00:59".
        long delTime = duration / (60 * 1000);
        long delSecond = (duration % (60 * 1000)) / 1000;
        if (delTime < 10) {
            temp.append("0");
        }
        temp.append(delTime).append(":");
        if (delSecond < 10) {
            temp.append("0");
        }
        temp.append(delSecond);
        return temp.toString();
    }

    /**
     * 是否同一个月
     */
    public static boolean isSameMonth(long time1, long time2) {
        // Two timestamps match when their local yyyy-MM strings are equal, which requires both the
        // same year and the same month.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        String month1 = sdf.format(new Date(time1));
        String month2 = sdf.format(new Date(time2));
        return month1.equals(month2);
    }

    /**
     * 获取M月d日
     */
    public static String getMonthDay(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("M月d日", Locale.getDefault());
        return sdf.format(new Date(time));
    }

    /**
     * 获取点赞/献花的时间
     */
    public static String getFlowerDecorationTime(long time) {
        SimpleDateFormat dateformat;
        Date dateTime = new Date(time);
        Date currentTime = new Date();
        // In the current year and month this returns a fixed "本月" label. Other months of this year
        // show just the month, and earlier or later years include the year.
        if (isSameYearDates(dateTime, currentTime)) {
            if (isSameMonth(System.currentTimeMillis(), time)) {
                return "本月";
            }
            dateformat = new SimpleDateFormat("M月", Locale.getDefault());
        } else {
            dateformat = new SimpleDateFormat("yyyy年M月", Locale.getDefault());
        }
        return dateformat.format(dateTime);
    }


    /**
     * 获取（ai_note，created_at）分割出来的时间
     */
    public static String getAINoteGroupTime(long time) {
        SimpleDateFormat dateformat;
        Date dateTime = new Date(time);
        dateformat = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
        return dateformat.format(dateTime);
    }

    /**
     * 转换为 yyyy年M月 格式
     */
    public static String formatTimestampStyleOne(long createdAt) {
        String date = "";
        try {
            Date dateTime = new Date(createdAt);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年M月", Locale.getDefault());
            date = formatter.format(dateTime);
        } catch (Exception e) {
            e.printStackTrace();
            // If formatting throws, the raw millisecond value is returned as text instead.
            date = createdAt + "";
        }
        return date;
    }

    /**
     * 转换为 M/dd HH:mm 格式
     */
    public static String formatTimestampStyleTwo(long createdAt) {
        String date = "";
        try {
            Date dateTime = new Date(createdAt);
            SimpleDateFormat formatter = new SimpleDateFormat("M/dd HH:mm", Locale.getDefault());
            date = formatter.format(dateTime);
        } catch (Exception e) {
            e.printStackTrace();
            // Same fallback as formatTimestampStyleOne: any formatting exception yields the raw
            // number as a string.
            date = createdAt + "";
        }
        return date;
    }



}
