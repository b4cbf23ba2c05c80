/*
 * Drives the tracker singleton through scan, connect, settings, attribute reads and sync against
 * FakeBand. One dynamic proxy stands in for every listener and for the database delegate. The
 * proxy records each call's arguments by method name in mCalls, and the tests poll that map
 * through FakeBand.idleUntil to wait for callbacks. In each test the band is installed and given
 * its data before connect() runs, and tearDown resets FakeBand so the next test installs a new
 * one.
 */
package com.ixvanix.bluetooth.activitytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvanix.bluetooth.AdvertisingData;
import com.ixvanix.bluetooth.AttributeListener;
import com.ixvanix.bluetooth.BTEventListener;
import com.ixvanix.bluetooth.FakeBand;
import com.ixvanix.bluetooth.activitytracker.type.GenderType;
import com.ixvanix.bluetooth.command.AttributeValue;
import com.ixvanix.bluetooth.command.feature.AttributeType;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tracker as the app drives it, against the wristband stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MGActivityTrackerTest {

    /**
     * The same address is given to FakeBand.install and to tracker.connect, so both must stay in
     * step.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    /** Every listener and delegate call, by method name. */
    private final Map<String, List<Object[]>> mCalls = new ConcurrentHashMap<>();
    /**
     * Returned by getLastMinutesSyncDate and null unless a test sets it. The B-series test sets it
     * to the start of the last hour before connecting.
     */
    private Date mLastMinutesSync;
    /**
     * The proxy implements all four interfaces, so one object can be registered as every listener
     * and as the delegate.
     */
    private final Object mListener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{BTEventListener.class,
            AttributeListener.class, MGActivityTrackerListener.class, MGActivityTrackerDBDelegate.class}, (proxy, method, args) -> {
        switch (method.getName()) {
            // hashCode and equals are answered by identity so the proxy can sit in the tracker's
            // listener collections. Falling into the default branch would return null for a
            // primitive return type and throw.
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            // Answered from the field rather than recorded, because the tracker needs a date back.
            case "getLastMinutesSyncDate":
                return mLastMinutesSync;
            default:
                // Calls without arguments are stored as an empty array, so lookups never see null.
                // Returning null here only suits void or object-returning methods.
                mCalls.computeIfAbsent(method.getName(), name -> new CopyOnWriteArrayList<>()).add(args == null ? new Object[0] : args);
                return null;
        }
    });

    @After
    public void tearDown() throws Exception {
        // Clears the installed band so each test starts without one.
        FakeBand.reset();
    }

    @Test
    public void pairsAndConnectsThenTheBandTakesTimeAndSettingsAndAnswersReads() throws Exception {
        // Installed before connect() so the scan finds it. The last argument is the pair code it
        // advertises, checked below.
        FakeBand band = FakeBand.install(RuntimeEnvironment.getApplication(), ADDRESS, "A200", "1A2B");
        band.setBattery(57);
        band.setVersions("2.0.7", "H3", "1.1", "SN0042");
        MGActivityTrackerApi tracker = connect();

        // Argument 1 of the first discovery callback is the advertised data of the installed band.
        AdvertisingData advertised = (AdvertisingData) mCalls.get("onDeviceDiscover").get(0)[1];
        assertTrue(advertised.isPairing);
        assertEquals("1A2B", advertised.getPairCode());
        assertEquals("A200", tracker.getDeviceModelNumber(ADDRESS));
        // connecting sets the band's clock
        assertTrue(FakeBand.idleUntil(() -> Math.abs(band.getClock().getTime() - System.currentTimeMillis()) < 3000, 5000));

        // The arguments go in the order of the names array below: stride, weight, age, height,
        // gender, max and rest heart rate. GenderType.MALE reaches the band as 1.
        tracker.configUserSetting(70, 65, 30, 175, GenderType.MALE, 190, 60);
        tracker.readFWRevision();
        tracker.readSerialNumber();
        // Battery is never requested in this test, yet its read must arrive. The wait ends only
        // when both the serial number and the battery have been reported.
        assertTrue(FakeBand.idleUntil(() -> attribute(AttributeType.SERIAL_NUMBER) != null && attribute(AttributeType.BATTERY_LEVEL) != null, 5000));
        assertEquals("2.0.7", attribute(AttributeType.FW_REVISION).toString());
        assertEquals("SN0042", attribute(AttributeType.SERIAL_NUMBER).toString());
        assertEquals(57, attribute(AttributeType.BATTERY_LEVEL).toInt());
        int[] settings = {70, 65, 30, 175, 1, 190, 60};
        String[] names = {"stride", "weight", "age", "height", "gender", "maxHeartRate", "restHeartRate"};
        for (int i = 0; i < names.length; i++) {
            // The message argument names the setting that differs.
            assertEquals(names[i], settings[i], (int) band.getSetting(names[i]));
        }
    }

    @Test
    public void syncBringsBackYesterdaysRecords() throws Exception {
        FakeBand band = FakeBand.install(RuntimeEnvironment.getApplication(), ADDRESS, "A200", "1A2B");
        // day(-1) is midnight yesterday, and the records below are placed at fixed times on that
        // day.
        Date yesterday = day(-1);
        Date ten = at(yesterday, 10, 0);
        // The steps at 10:05 and 10:06 add up to 200 for the 10:00 hour. Adding the 300 at 11:10
        // gives 500 for the day, as asserted below.
        band.addSteps(at(yesterday, 10, 5), 120);
        band.addSteps(at(yesterday, 10, 6), 80);
        band.addSteps(at(yesterday, 11, 10), 300);
        band.addHeartRate(at(yesterday, 10, 5), 88);
        band.addSleep(at(yesterday, 1, 0), at(yesterday, 6, 30));
        MGActivityTrackerApi tracker = connect();

        tracker.sync();
        assertTrue(FakeBand.idleUntil(() -> mCalls.containsKey("onSyncFinish"), 30000));
        // record() matches on argument 1, the record's date, and argument 3 holds the count.
        assertEquals(200, record("updateHourlyEnergyRecord", ten)[3]);
        assertEquals(500, record("updateDailyEnergyRecord", yesterday)[3]);
        // The per-minute arrays are indexed by minute within the hour, so index 5 is 10:05.
        assertEquals(88, ((int[]) record("updateHeartRateRecord", ten)[2])[5]);
        assertEquals(120, ((int[]) record("updateMinutesBaseStepRecord", ten)[2])[5]);
        // The sleep log is dated to yesterday's midnight. Arguments 2 and 3 are its start and end,
        // compared to the second.
        Object[] sleep = record("updateSleepLogRecord", yesterday);
        assertEquals(seconds(at(yesterday, 1, 0)), seconds((Date) sleep[2]));
        assertEquals(seconds(at(yesterday, 6, 30)), seconds((Date) sleep[3]));
    }

    @Test
    public void bSeriesSetsTimeOnRequestAndSyncsMinuteAndBloodPressureRecords() throws Exception {
        FakeBand band = FakeBand.install(RuntimeEnvironment.getApplication(), ADDRESS, "B000", "0B0C");
        Calendar lastHour = Calendar.getInstance();
        lastHour.add(Calendar.HOUR_OF_DAY, -1);
        // hour is the start of the previous hour, taken on that hour's own day so it also works
        // just after midnight.
        Date hour = at(lastHour.getTime(), lastHour.get(Calendar.HOUR_OF_DAY), 0);
        // 180000 ms is 3 minutes past the hour, so these land at index 3 of the minute arrays. The
        // pressure reading is 10 minutes in.
        band.addSteps(new Date(hour.getTime() + 180000), 45);
        band.addHeartRate(new Date(hour.getTime() + 180000), 101);
        band.addBloodPressure(new Date(hour.getTime() + 600000), 121, 79, 70);
        // Set before connecting, so the delegate already answers with this hour.
        mLastMinutesSync = hour;
        MGActivityTrackerApi tracker = connect();
        // a B-series band keeps its own clock until asked
        assertTrue(band.getClock().before(day(-1)));

        // The band's clock moves only after this call, unlike the A200 case where connecting set
        // it.
        tracker.syncTime();
        assertTrue(FakeBand.idleUntil(() -> Math.abs(band.getClock().getTime() - System.currentTimeMillis()) < 3000, 5000));
        tracker.sync();
        assertTrue(FakeBand.idleUntil(() -> mCalls.containsKey("onSyncFinish"), 30000));
        assertEquals(45, ((int[]) record("updateMinutesBaseStepRecord", hour)[2])[3]);
        assertEquals(101, ((int[]) record("updateHeartRateRecord", hour)[2])[3]);
        // Arguments 1 to 3 carry the three values in the order addBloodPressure took them, and
        // argument 4 carries the time.
        Object[] pressure = mCalls.get("updateBioBpDataRecord").get(0);
        assertEquals(121, pressure[1]);
        assertEquals(79, pressure[2]);
        assertEquals(70, pressure[3]);
        assertEquals(seconds(new Date(hour.getTime() + 600000)), seconds((Date) pressure[4]));
    }

    /**
     * Registers the proxy in every role, scans until the band is discovered, stops the scan, then
     * connects and waits for onDeviceReady. Any step that doesn't happen within 5 s fails the
     * test.
     */
    private MGActivityTrackerApi connect() throws Exception {
        MGActivityTrackerApi tracker = MGActivityTracker.getInstance(RuntimeEnvironment.getApplication());
        tracker.registerBTEventListener((BTEventListener) mListener);
        tracker.registerAttributeListener((AttributeListener) mListener);
        tracker.registerActivityTrackerListener((MGActivityTrackerListener) mListener);
        tracker.setDBDelegate((MGActivityTrackerDBDelegate) mListener);
        tracker.scan(0);
        assertTrue(FakeBand.idleUntil(() -> mCalls.containsKey("onDeviceDiscover"), 5000));
        tracker.stopScan();
        tracker.connect(ADDRESS, 0);
        assertTrue(FakeBand.idleUntil(() -> mCalls.containsKey("onDeviceReady"), 5000));
        return tracker;
    }

    private AttributeValue attribute(AttributeType type) {
        // Returns the earliest read of that type, or null if none has come yet. getOrDefault
        // covers the time before any read.
        for (Object[] args : mCalls.getOrDefault("onAttributeRead", new CopyOnWriteArrayList<>())) {
            if (args[0] == type) {
                return (AttributeValue) args[1];
            }
        }
        return null;
    }

    /** The delegate call whose date (second argument) is at the given time. */
    private Object[] record(String method, Date date) {
        for (Object[] args : mCalls.get(method)) {
            // Compared at second resolution, so millisecond differences from conversion to unix
            // seconds don't matter.
            if (seconds((Date) args[1]) == seconds(date)) {
                return args;
            }
        }
        throw new AssertionError(method + " has no record at " + date);
    }

    private static long seconds(Date date) {
        return date.getTime() / 1000;
    }

    private static Date day(int offset) {
        Calendar calendar = Calendar.getInstance();
        // Moves by whole days, then at() sets midnight.
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return at(calendar.getTime(), 0, 0);
    }

    private static Date at(Date day, int hour, int minute) {
        // Keeps the date of day, sets the hour and minute, and zeroes seconds and milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
