package com.drariro.android.air.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app stores and shows them: days as yyyy-MM-dd, times as yyyy-MM-dd HH:mm:ss.
 */
public class DateUtil {

    public static final String DAY_FORMAT = "yyyy-MM-dd";

    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Today, as yyyy-MM-dd. */
    public static String getCurrentDate() {
        return new SimpleDateFormat(DAY_FORMAT, Locale.US).format(new Date());
    }

    /** Yesterday, as yyyy-MM-dd (the night that a sleep record of today belongs to). */
    public static String getPreviousDate() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        return new SimpleDateFormat(DAY_FORMAT, Locale.US).format(c.getTime());
    }

    /** Now, as yyyy-MM-dd HH:mm:ss. */
    public static String getNowTime() {
        return DialogUtils.formatNow(TIME_FORMAT);
    }

    /** A time in milliseconds, as yyyy-MM-dd HH:mm:ss. */
    public static String format(long time) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(time));
    }

    /** The id of a GPS run started at the given yyyy-MM-dd HH:mm:ss time: its epoch second. */
    public static int getIdFromTime(String time) {
        try {
            return (int) (new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time).getTime() / 1000);
        } catch (ParseException e) {
            return (int) (System.currentTimeMillis() / 1000);
        }
    }

    /** The help page's anchor: today's date. */
    public static String getHelpAnchor() {
        return getCurrentDate();
    }
}
