/*
 * Pins UtilCalendar's first and last seconds of a day, week, month and year, its clearing of
 * minutes and seconds, and its conversion to and from Unix seconds. Results are compared as
 * "yyyy-MM-dd HH:mm:ss" text.
 */
package com.ralneza.bodysensor.util;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

public class UtilCalendarTest {
    private static String text(UtilCalendar cal) {
        // %tF prints the date. %<tT reuses the same argument for the time, so one calendar gives
        // both halves.
        return String.format("%tF %<tT", cal);
    }

    @Test
    public void boundsOfDayWeekMonthYear() {
        // a Sunday afternoon; weeks run Monday to Sunday
        UtilCalendar cal = new UtilCalendar(2024, Calendar.MARCH, 10, 15, 30, 45);
        assertEquals("2024-03-10 00:00:00", text(cal.getFirstSecondBDay()));
        assertEquals("2024-03-10 23:59:59", text(cal.getLastSecondBDay()));
        assertEquals("2024-03-04 00:00:00", text(cal.getFirstSecondBWeek()));
        assertEquals("2024-03-10 23:59:59", text(cal.getLastSecondBWeek()));
        assertEquals("2024-03-01 00:00:00", text(cal.getFirstSecondBMonth()));
        assertEquals("2024-03-31 23:59:59", text(cal.getLastSecondBMonth()));
        assertEquals("2024-01-01 00:00:00", text(cal.getFirstSecondBYear()));
        assertEquals("2024-12-31 23:59:59", text(cal.getLastSecondBYear()));
        // The hour is kept and only minutes and seconds are zeroed.
        assertEquals("2024-03-10 15:00:00", text(cal.getClearMinuteDay()));
        // the calendar asked stays as it was
        assertEquals("2024-03-10 15:30:45", text(cal));
    }

    @Test
    public void weekOfAMondayAndLeapFebruary() {
        UtilCalendar monday = new UtilCalendar(2024, Calendar.FEBRUARY, 26, 0, 0, 0);
        // A Monday is the first day of its own week, and that week runs on into March.
        assertEquals("2024-02-26 00:00:00", text(monday.getFirstSecondBWeek()));
        assertEquals("2024-03-03 23:59:59", text(monday.getLastSecondBWeek()));
        // 2024 is a leap year, so February ends on the 29th.
        assertEquals("2024-02-29 23:59:59", text(monday.getLastSecondBMonth()));
    }

    @Test
    public void unixSecondsBothWays() {
        UtilCalendar cal = new UtilCalendar(1700000000L);
        assertEquals(1700000000L, cal.getUnixTime());
        // Gives the later time minus the argument: 1700003600 - 1700000000 = 3600.
        assertEquals(3600, new UtilCalendar(1700003600L).getDiffSeconds(cal));
    }
}
