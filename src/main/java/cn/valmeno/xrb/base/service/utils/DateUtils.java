package cn.valmeno.xrb.base.service.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text and back, in the device's time zone.
 */
public class DateUtils {

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static Date parseWithPattern(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
    }

    /**
     * Milliseconds of a "yyyy-MM-dd HH:mm:ss" text.
     */
    public static long parseDefaultTime(String text) throws ParseException {
        return parseWithPattern(text, "yyyy-MM-dd HH:mm:ss").getTime();
    }
}
