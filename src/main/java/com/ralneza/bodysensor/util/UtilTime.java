/*
 * Converts between epoch milliseconds and whole unix seconds, formats a second count as h:mm:ss,
 * sleeps without throwing, and turns a minutes-since-midnight value into today's epoch millis in
 * the default time zone. All methods are static and share no state.
 */
package com.ralneza.bodysensor.util;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Conversions between milliseconds and the unix seconds the tables store.
 */
public class UtilTime {

    public static long getUnixTime(long millis) {
        // Integer division drops the remainder, so 1999 ms gives 1 s and the sub-second part is
        // lost on a round trip.
        return millis / 1000;
    }

    public static long getUnixTime(Date date) {
        return getUnixTime(date.getTime());
    }

    public static long getMillisecond(long unixTime) {
        return unixTime * 1000;
    }

    /** seconds as h:mm:ss. */
    public static String humanTimeFormat(long seconds) {
        // Hours are not wrapped at 24: 90061 s gives 25:01:01.
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt is logged and the method returns early, so callers can't tell whether
            // the full time passed.
            Timber.w(e, "sleep interrupted");
        }
    }

    /** minutes since midnight as the millis of that time today. */
    public static long getMillisForIntTime(int time) {
        Calendar cal = Calendar.getInstance();
        // For example, 615 gives 10:15. The Calendar is lenient by default, so values of 1440 or
        // more roll into the next day.
        cal.set(Calendar.HOUR_OF_DAY, time / 60);
        cal.set(Calendar.MINUTE, time % 60);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
