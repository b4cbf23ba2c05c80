/*
 * Checks UtilLocale's date formats under the US and German default locales. Y_M_D always gives
 * yyyy-MM-dd, while YMD, HMa and YM follow the locale.
 */
package com.ralneza.bodysensor.util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilLocaleTest {
    /**
     * Captured when the test instance is built, before any test changes it. It is restored after
     * each test so later tests don't inherit US or GERMANY.
     */
    private final Locale mDefault = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mDefault);
    }

    @Test
    public void formatsFollowTheLocaleExceptYMD() {
        UtilCalendar cal = new UtilCalendar(2024, Calendar.MARCH, 5, 15, 7, 0);
        Locale.setDefault(Locale.US);
        assertEquals("2024-03-05", UtilLocale.calToString(cal, UtilLocale.DateFmt.Y_M_D));
        assertEquals("Mar 5, 2024", UtilLocale.calToString(cal, UtilLocale.DateFmt.YMD));
        // ICU puts a (narrow) no-break space before AM/PM
        assertEquals("3:07 PM", UtilLocale.calToString(cal, UtilLocale.DateFmt.HMa).replaceAll("[\u00a0\u202f]", " "));
        // This overload takes a Date rather than a UtilCalendar.
        assertEquals("Mar 2024", UtilLocale.dateToString(cal.getTime(), UtilLocale.DateFmt.YM));
        Locale.setDefault(Locale.GERMANY);
        // the birthday format sent to GoMore stays fixed
        assertEquals("2024-03-05", UtilLocale.calToString(cal, UtilLocale.DateFmt.Y_M_D));
        assertEquals("5. März 2024", UtilLocale.calToString(cal, UtilLocale.DateFmt.YMD));
    }
}
