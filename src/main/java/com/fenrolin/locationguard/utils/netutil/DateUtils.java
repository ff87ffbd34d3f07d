package com.fenrolin.locationguard.utils.netutil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getToday() {
        return format("yyyy-MM-dd", System.currentTimeMillis());
    }

    /**
     * Now as yyyy-MM-dd HH:mm.
     */
    public static String getTodays() {
        return format("yyyy-MM-dd HH:mm", System.currentTimeMillis());
    }

    /**
     * Epoch milliseconds as yyyy-MM-dd HH:mm.
     */
    public static String getDateToStringYYYYMMDDHHMM(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * Epoch milliseconds as yyyy-MM-dd HH:mm:ss.
     */
    public static String getDateToYMDHMS(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /**
     * A yyyy-MM-dd HH:mm:ss time as epoch milliseconds; 0 when the text is not such a time.
     */
    public static long getSysTime(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
