package com.ralneza.bodysensor.util;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A local-time calendar that speaks unix seconds, with the day/week/month/year bounds the trend
 * screens and tables query by. Weeks start on Monday. Bounds are new instances; this one is kept.
 */
public class UtilCalendar extends GregorianCalendar {

    /** date null means now. */
    public UtilCalendar(Date date) {
        super();
        setTime(date == null ? new Date() : date);
    }

    public UtilCalendar(long unixTime) {
        super();
        setTimeInMillis(UtilTime.getMillisecond(unixTime));
    }

    public UtilCalendar(int year, int month, int day, int hour, int minute, int second) {
        super(year, month, day, hour, minute, second);
    }

    public long getUnixTime() {
        return UtilTime.getUnixTime(getTimeInMillis());
    }

    /** Seconds from other to this. */
    public int getDiffSeconds(UtilCalendar other) {
        return (int) (getUnixTime() - other.getUnixTime());
    }

    /** The start of this hour. */
    public UtilCalendar getClearMinuteDay() {
        UtilCalendar cal = (UtilCalendar) clone();
        cal.set(MINUTE, 0);
        cal.set(SECOND, 0);
        cal.set(MILLISECOND, 0);
        return cal;
    }

    public UtilCalendar getFirstSecondBDay() {
        UtilCalendar cal = getClearMinuteDay();
        cal.set(HOUR_OF_DAY, 0);
        return cal;
    }

    public UtilCalendar getLastSecondBDay() {
        UtilCalendar cal = getFirstSecondBDay();
        cal.set(HOUR_OF_DAY, 23);
        cal.set(MINUTE, 59);
        cal.set(SECOND, 59);
        return cal;
    }

    public UtilCalendar getFirstSecondBWeek() {
        UtilCalendar cal = getFirstSecondBDay();
        // Back to Monday: Sunday (1) is six days after it.
        int day = cal.get(DAY_OF_WEEK);
        cal.add(DAY_OF_MONTH, day == SUNDAY ? -6 : MONDAY - day);
        return cal;
    }

    public UtilCalendar getLastSecondBWeek() {
        UtilCalendar cal = getFirstSecondBWeek();
        cal.add(DAY_OF_MONTH, 6);
        return cal.getLastSecondBDay();
    }

    public UtilCalendar getFirstSecondBMonth() {
        UtilCalendar cal = getFirstSecondBDay();
        cal.set(DAY_OF_MONTH, 1);
        return cal;
    }

    public UtilCalendar getLastSecondBMonth() {
        UtilCalendar cal = getFirstSecondBMonth();
        cal.set(DAY_OF_MONTH, cal.getActualMaximum(DAY_OF_MONTH));
        return cal.getLastSecondBDay();
    }

    public UtilCalendar getFirstSecondBYear() {
        UtilCalendar cal = getFirstSecondBMonth();
        cal.set(MONTH, JANUARY);
        return cal;
    }

    public UtilCalendar getLastSecondBYear() {
        UtilCalendar cal = getFirstSecondBYear();
        cal.set(MONTH, DECEMBER);
        cal.set(DAY_OF_MONTH, 31);
        return cal.getLastSecondBDay();
    }
}
