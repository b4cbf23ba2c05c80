/*
 * Checks that each chart adapter counts records on both edge days of its period, and that the
 * period's length follows the calendar, leap days included. The activity test feeds two
 * DailyRecordData to updateActivityChartData, then updateTotalDetails writes the goal text into
 * the inflated layout, where it is read back. The sleep test feeds DSleepData to the weekly and
 * yearly sleep adapters and reads the summed quality. UtilCalendar months are counted from zero
 * here, so month 1 is February and month 11 is December.
 */
package com.ralneza.bodysensor.data.activity;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.DSleepData;
import com.ralneza.bodysensor.data.sleep.SleepChartAdapter;
import com.ralneza.bodysensor.data.sleep.SleepWeeklyChart;
import com.ralneza.bodysensor.data.sleep.SleepYearlyChart;
import com.ralneza.bodysensor.ui.ViewTrendChart;
import com.ralneza.bodysensor.util.UtilCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Records on the first and the last day of a period land in its chart, which spans the period's days. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityChartAdapterTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The layout is inflated without a parent, so the goal text that updateTotalDetails writes can
     * be read back only from mRoot.
     */
    private final View mRoot = LayoutInflater.from(mApp).inflate(R.layout.fragment_trend_a, null);
    private final ViewTrendChart mChart = (ViewTrendChart) mRoot.findViewById(R.id.chart_trend_a);

    private static DailyRecordData day(int month, int day) {
        // Every record carries the same numbers and differs only in its date, so a changed count
        // can come only from which dates the chart accepts.
        return new DailyRecordData(new UtilCalendar(2024, month, day, 0, 0, 0), 1000, 0, 0, 0, 500);
    }

    private String goalHits(ActivityChartAdapter chart, DailyRecordData first, DailyRecordData last) {
        chart.updateActivityChartData(Arrays.asList(first, last), 70, 65);
        chart.updateTotalDetails();
        // The text reads as hits over days in the period: two records against 7, 29 or 366 days.
        return ((TextView) mRoot.findViewById(R.id.text_trend_activity_goal)).getText().toString();
    }

    @Test
    public void activityChartsSpanTheirPeriod() {
        SharedPrefWrapper.initInstance(mApp);
        UtilCalendar leapFebruary = new UtilCalendar(2024, 1, 10, 0, 0, 0);
        // the week of 5 February 2024 runs Monday to Sunday
        assertEquals("2/7", goalHits(new ActivityWeeklyChart(mApp, mRoot, mChart, leapFebruary, null), day(1, 5), day(1, 11)));
        // 2024 is a leap year, so February has 29 days and the year 366; dropping 29 February or
        // 31 December would show 1 instead of 2.
        assertEquals("2/29", goalHits(new ActivityMonthlyChart(mApp, mRoot, mChart, leapFebruary, null), day(1, 1), day(1, 29)));
        assertEquals("2/366", goalHits(new ActivityYearlyChart(mApp, mRoot, mChart, leapFebruary, null), day(0, 1), day(11, 31)));
    }

    @Test
    public void sleepChartsTakeSundayAndDecember() {
        DSleepData monday = new DSleepData(new UtilCalendar(2024, 1, 5, 0, 0, 0), 80, 420, 1);
        DSleepData sunday = new DSleepData(new UtilCalendar(2024, 1, 11, 0, 0, 0), 60, 480, 3);
        DSleepData december = new DSleepData(new UtilCalendar(2024, 11, 31, 0, 0, 0), 90, 400, 0);
        SleepChartAdapter week = new SleepWeeklyChart(mApp, mChart, monday.mDate);
        week.updateSleepChartData(Arrays.asList(monday, sunday));
        // 900 is 420 + 480, the third arguments of the Monday and Sunday records, so the Sunday
        // record must be counted in the week.
        assertEquals(900, week.getSleepQuality().getDuration(), 0);
        SleepChartAdapter year = new SleepYearlyChart(mApp, mChart, monday.mDate);
        year.updateSleepChartData(Arrays.asList(monday, december));
        assertEquals(1, year.getSleepQuality().getAwake(), 0);
    }
}
