/*
 * Formats timestamps as relative labels (today, yesterday, tomorrow) or full dates, and computes
 * day offsets and end-of-period timestamps. Most relative methods compare the YEAR and DAY_OF_YEAR
 * fields of two Calendars. Those calendars use AppContext.getCurrentTime as "now", but
 * getDaysElapsed and getDaysBetween use the device clock instead. Label text comes from app string
 * resources through AppContext.app.
 */
package cn.valmeno.xrb.base.ui.helper;

import cn.valmeno.xrb.base.service.AppContext;
import cn.valmeno.xrb.base.service.utils.DateUtils;
import cn.valmeno.xrb.base.ui.R;

import java.util.Calendar;

public class DateUtil {

    /**
     * 将写经过格式化处理日期时间
     *
     * @param timestamp 日期时间
     *
     * @return 格式化之后的给予显示的日期和时间
     */
    public static String format(long timestamp, String formatStr) {
        return DateUtils.formatDate(timestamp, formatStr);
    }

    /**
     * 根据给出的一个时间戳返回一个格式化后的更加用户友好的字符串
     *
     * @param timestamp 时间戳
     *
     * @return 如果是今天则显示 今天，如果是昨天显示昨天，如果是明天显示明天，否则显示完整的年月日 2015/5/1
     */
    public static String formatRelativeDate(long timestamp) {
        Calendar sample = Calendar.getInstance();
        sample.setTimeInMillis(timestamp);

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(AppContext.getCurrentTime());

        // Days are compared only within one calendar year. A sample on 31 December seen on 1
        // January therefore skips the switch and falls through to the full date.
        if (sample.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            // A positive difference means the sample lies in the past. With today on day 100 and a
            // sample on day 99, the difference is 1 and the result is yesterday.
            switch (today.get(Calendar.DAY_OF_YEAR) - sample.get(Calendar.DAY_OF_YEAR)) {
                case 0:
                    return AppContext.app.getResources().getString(R.string.date_time_format_today);
                case 1:
                    return AppContext.app.getResources().getString(R.string.date_time_format_yesterday);
                case -1:
                    return AppContext.app.getResources().getString(R.string.date_time_format_tomorrow);
            }
        }

        // Reached for any other day, or for a different year.
        return format(timestamp, "yyyy/MM/dd");
    }

    /**
     * 根据给出的一个时间戳返回一个格式化后的更加用户友好的字符串
     *
     * @param timestamp 时间戳
     *
     * @return 如果是今天则显示 今天 14:32，如果是昨天显示 昨天 14:32，如果是明天显示明天 14:32，否则显示完整的年月日 2015/5/1 14:32
     */
    public static String formatRelativeDateTime(long timestamp) {
        Calendar sample = Calendar.getInstance();
        sample.setTimeInMillis(timestamp);

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(AppContext.getCurrentTime());

        // Uses the same same-year day-difference rule as formatRelativeDate, with the HH:mm time
        // appended to each label.
        if (sample.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            switch (today.get(Calendar.DAY_OF_YEAR) - sample.get(Calendar.DAY_OF_YEAR)) {
                case 0:
                    return AppContext.app.getResources().getString(R.string.date_time_format_today) + " " + format(timestamp, "HH:mm");
                case 1:
                    return AppContext.app.getResources().getString(R.string.date_time_format_yesterday) + " " + format(timestamp, "HH:mm");
                case -1:
                    return AppContext.app.getResources().getString(R.string.date_time_format_tomorrow) + " " + format(timestamp, "HH:mm");
            }
        }

        return format(timestamp, "yyyy/MM/dd HH:mm");
    }

    /**
     * 获取以当前时间为基准的偏差天数
     *
     * @param timestamp 时间戳
     *
     * @return 返回参数给出时间与当前时间相差的年份（正数代表未来）和天数（正数代表过去）。
     */
    public static int[] getDayOffsets(long timestamp) {
        Calendar sample = Calendar.getInstance();
        sample.setTimeInMillis(timestamp);

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(AppContext.getCurrentTime());
        // The two elements use opposite sign conventions. With a sample on day 5 of next year and
        // today on day 360, the result is [1, -355]; only the second element flips the sign.
        return new int[]{sample.get(Calendar.YEAR) - today.get(Calendar.YEAR), today.get(Calendar.DAY_OF_YEAR) - sample.get(Calendar.DAY_OF_YEAR)};
    }

    /**
     * (最近的日期显示当天的时间，其他显示日期与时间)
     */
    public static String formatRecentDateTime(long timestamp) {
        Calendar sample = Calendar.getInstance();
        sample.setTimeInMillis(timestamp);

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(AppContext.getCurrentTime());

        // Today shows just the time and yesterday shows the label plus the time. There is no
        // tomorrow case, so future days within the year get the full date and time.
        if (sample.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            switch (today.get(Calendar.DAY_OF_YEAR) - sample.get(Calendar.DAY_OF_YEAR)) {
                case 0:
                    return format(timestamp, "HH:mm");
                case 1:
                    return AppContext.app.getResources().getString(R.string.date_time_format_yesterday) + " " + format(timestamp, "HH:mm");
            }
        }

        return format(timestamp, "yyyy/MM/dd HH:mm");
    }

    /**
     * (最近的日期显示当天时间，其他显示日期)
     */
    public static String formatRecentDate(long timestamp) {
        Calendar sample = Calendar.getInstance();
        sample.setTimeInMillis(timestamp);

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(AppContext.getCurrentTime());

        // Today shows only the time, yesterday only the label, and everything else the date
        // without a time.
        if (sample.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            switch (today.get(Calendar.DAY_OF_YEAR) - sample.get(Calendar.DAY_OF_YEAR)) {
                case 0:
                    return format(timestamp, "HH:mm");
                case 1:
                    return AppContext.app.getResources().getString(R.string.date_time_format_yesterday);
            }
        }

        return format(timestamp, "yyyy/MM/dd");
    }

    /**
     * 获取给定时间到现在为止的天数（加一）
     *
     * @param timestamp 时间戳
     *
     * @return 到当前时间的天数
     */
    public static long getDaysElapsed(long timestamp) {
        // Measured against the device clock rather than AppContext.getCurrentTime.
        long interval = System.currentTimeMillis() - timestamp;
        if (interval < 0) {
            // Future timestamps are clamped to 1.
            return 1;
        }
        // Whole elapsed days plus one. For example, 36 hours gives 1 + 1 = 2, and anything under a
        // day gives 1.
        return (interval / (24 * 60 * 60 * 1000)) + 1;
    }

    /**
     * 获取两个日期之间的天数差
     *
     * @param timestamp 需要比较的时间戳
     *
     * @return 天数差值
     */
    public static int getDaysBetween(long timestamp) {
        Calendar sample = Calendar.getInstance();
        sample.setTimeInMillis(timestamp);
        // Both calendars are truncated to local midnight, so the result counts calendar days, not
        // 24-hour spans.
        sample.set(Calendar.HOUR_OF_DAY, 0);
        sample.set(Calendar.MINUTE, 0);
        sample.set(Calendar.SECOND, 0);
        sample.set(Calendar.MILLISECOND, 0);

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        // Rounding absorbs days that are not 24 hours long. A 23-hour daylight-saving day gives
        // about 0.958, which rounds to 1. A positive result means the timestamp lies in the past.
        long diff = Math.round((today.getTimeInMillis() - sample.getTimeInMillis()) / (1000.0 * 60 * 60 * 24));
        return (int) diff;
    }

    /**
     * 格式化日期时间字符串
     *
     * @param timeMillis 毫秒单位的时间戳
     */
    public static String formatDate(long timeMillis) {
        return DateUtils.formatDate(timeMillis, "yyyy/MM/dd");
    }

    /**
     * 获取本周结束时间（周日 23:59:59）时间戳
     *
     * @return 毫秒单位的时间戳
     */
    public static long getWeekEndMillis() {
        Calendar calendar = Calendar.getInstance();
        // With weeks starting on Monday, setting SUNDAY moves to the Sunday that ends the current
        // week, not the one that starts it.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        // PM plus HOUR 11 on the 12-hour clock gives 23:59:59.999.
        calendar.set(Calendar.AM_PM, Calendar.PM);
        calendar.set(Calendar.HOUR, 11);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * 获取下周结束时间（周日 23:59:59）时间戳
     *
     * @return 毫秒单位的时间戳
     */
    public static long getNextWeekEndMillis() {
        // 604,800,000 ms fits in an int, so this int multiplication does not overflow before it is
        // widened to long.
        final long ONE_WEEK_MILLISECOND = 7 * 24 * 60 * 60 * 1000;
        return getWeekEndMillis() + ONE_WEEK_MILLISECOND;
    }

    /**
     * 获取今天结束时间（23:59:59）时间戳
     *
     * @return 毫秒单位的时间戳
     */
    public static long getTodayEndMillis() {

        long current = AppContext.getCurrentTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(current);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTimeInMillis();
    }
}
