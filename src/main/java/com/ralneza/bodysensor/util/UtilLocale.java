package com.ralneza.bodysensor.util;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text in the user's locale.
 */
public class UtilLocale {

    /** Each names the fields shown; Y_M_D is the fixed yyyy-MM-dd form. */
    public enum DateFmt {
        HMa("hm"), WeekHMa("EEEhm"), YM("yMMM"), YMD("yMMMd"), YMDHMa("yMMMdhm"),
        YMDWeek("yMMMdEEE"), Y_M_D(null);

        private final String mSkeleton;

        DateFmt(String skeleton) {
            mSkeleton = skeleton;
        }

        private SimpleDateFormat getFormat() {
            if (mSkeleton == null)
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Locale locale = Locale.getDefault();
            return new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, mSkeleton), locale);
        }
    }

    public static String calToString(Calendar cal, DateFmt fmt) {
        SimpleDateFormat format = fmt.getFormat();
        format.setTimeZone(cal.getTimeZone());
        return format.format(cal.getTime());
    }

    public static String dateToString(Date date, DateFmt fmt) {
        return fmt.getFormat().format(date);
    }
}
