/*
 * Tests DBProgramData, the app's singleton database, together with ActivityTrackerDBDelegate,
 * which the tracker uses to write synced band data into it. Each test opens the database through
 * open(). It then writes directly, through the delegate or through a full FakeBand scan, connect
 * and sync, and reads back through the query methods the screens use. The @After hook closes the
 * singleton and resets FakeBand, so the next open() starts a fresh instance. The last two tests
 * work on the raw SQLiteDatabase: one drops and recreates the schema, and one builds a version 13
 * file and has open() upgrade it.
 */
package com.ralneza.bodysensor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixvanix.bluetooth.BTEventListener;
import com.ixvanix.bluetooth.FakeBand;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerListener;
import com.ralneza.bodysensor.data.activity.DailyRecordData;
import com.ralneza.bodysensor.data.activity.HourlyRecordData;
import com.ralneza.bodysensor.data.sleep.SleepLevel;
import com.ralneza.bodysensor.data.user.DBUserBioHrvRecord;
import com.ralneza.bodysensor.util.UtilCalendar;

import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBProgramDataTest {
    /**
     * This band address is used throughout; the test that checks bands are kept apart uses a
     * second address that differs only in its last byte.
     */
    private static final String MAC = "C0:11:22:33:44:55";

    /**
     * init must run before getInstance. Calling it again after close() is how the tests reopen the
     * database and show that saved values survive a reopen.
     */
    private DBProgramData open() {
        DBProgramData.init(RuntimeEnvironment.getApplication());
        return DBProgramData.getInstance();
    }

    @After
    public void close() throws Exception {
        // Every test calls open(), so a singleton exists to close here; FakeBand.reset also
        // removes the band installed by the sync test.
        DBProgramData.getInstance().close();
        FakeBand.reset();
    }

    @Test
    public void profileIsSavedAndReadBackAfterReopening() {
        DBProgramData pd = open();
        // A newly created database reports that it was not upgraded, and it returns an empty
        // string rather than null for the target mac.
        assertFalse(pd.isUpgraded());
        assertEquals("", pd.getTargetDeviceMac());
        ProfileData profile = new ProfileData();
        profile.name = "Ann";
        profile.gender = 1;
        // Thirty years ago tomorrow: 29 full years.
        UtilCalendar birthday = new UtilCalendar(null);
        birthday.add(UtilCalendar.YEAR, -30);
        birthday.add(UtilCalendar.DAY_OF_MONTH, 1);
        profile.birthday = birthday.getUnixTime();
        profile.height = 165;
        profile.weight = 55;
        profile.stride = 66;
        profile.photo = new byte[]{1, 2};
        profile.sleepLogBegin = 1350;
        profile.restingHeartRate = 60;
        // The stored age reads back as 34, separately from getPersonYearOld, which the test
        // expects to give 29 from the birthday.
        profile.age = 34;
        pd.saveUserProfile(profile);
        pd.setPersonGoal(8000);
        pd.setTargetDeviceMac(MAC);
        pd.close();

        // Going back through init after close means every read below comes from the reopened
        // database.
        pd = open();
        assertEquals("Ann", pd.getPersonName());
        assertEquals(1, pd.getPersonGender());
        assertEquals(profile.birthday, pd.getPersonBirthday());
        // The getter is compared with a delta of 0, so the stride of 66 must read back exactly.
        assertEquals(66, pd.getPersonStride(), 0);
        assertEquals(2, pd.getPersonPhotoData().length);
        assertEquals(1350, pd.getPersonSMBegin());
        assertEquals(60, pd.getPersonRestingHeartRate());
        assertEquals(34, pd.getPersonAge());
        assertEquals(29, pd.getPersonYearOld());
        assertEquals(8000, pd.getPersonGoal());
        assertEquals(MAC, pd.getTargetDeviceMac());
        // The test expects setTargetDeviceMac to leave a device record that getUserDeviceByAddress
        // finds under the same address.
        assertEquals(MAC, pd.getUserDeviceByAddress(MAC).mac);
    }

    @Test
    public void syncedDayIsReadByHomeAndTrend() throws Exception {
        DBProgramData pd = open();
        pd.setTargetDeviceMac(MAC);
        // The third argument is the model number the tracker reports for the band; the band is
        // installed at MAC so the scan below can find it.
        FakeBand band = FakeBand.install(RuntimeEnvironment.getApplication(), MAC, "A200", "1A2B");
        // yesterday is the first second of the day before today; at() builds clock times on that
        // day.
        UtilCalendar yesterday = new UtilCalendar(null).getFirstSecondBDay();
        yesterday.add(UtilCalendar.DAY_OF_MONTH, -1);
        // Steps at 10:05 and 10:06 add up to 200 in hour 10, and 300 land in hour 11, so the day
        // holds 500, as the assertions expect.
        band.addSteps(at(yesterday, 10, 5), 120);
        band.addSteps(at(yesterday, 10, 6), 80);
        band.addSteps(at(yesterday, 11, 10), 300);
        band.addSleep(at(yesterday, 1, 0), at(yesterday, 6, 30));
        Set<String> events = ConcurrentHashMap.newKeySet();
        // One dynamic proxy implements both listener interfaces and records the name of each
        // callback it receives. hashCode and equals get real answers because returning null for
        // them would fail when unboxed to int or boolean.
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BTEventListener.class, MGActivityTrackerListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("hashCode")) return 0;
                    if (method.getName().equals("equals")) return proxy == args[0];
                    events.add(method.getName());
                    return null;
                });
        MGActivityTrackerApi tracker = MGActivityTracker.getInstance(RuntimeEnvironment.getApplication());
        tracker.registerBTEventListener((BTEventListener) listener);
        tracker.registerActivityTrackerListener((MGActivityTrackerListener) listener);
        // The delegate wraps pd, so everything the sync writes lands in the database the test
        // queries below.
        tracker.setDBDelegate(new ActivityTrackerDBDelegate(pd));
        // Scan, connect and sync run in that order, and each step waits for the event that shows
        // the previous one finished; the sync gets up to 30 seconds.
        tracker.scan(0);
        assertTrue(FakeBand.idleUntil(() -> events.contains("onDeviceDiscover"), 5000));
        tracker.stopScan();
        tracker.connect(MAC, 0);
        assertTrue(FakeBand.idleUntil(() -> events.contains("onDeviceReady"), 5000));
        tracker.sync();
        assertTrue(FakeBand.idleUntil(() -> events.contains("onSyncFinish"), 30000));

        // FTabHome's hours, FTabTrend's week and its daily sleep.
        int[] steps = new int[24];
        // Hourly records are added up by hour of day, so several records in the same hour still
        // count toward that hour's total.
        for (HourlyRecordData hour : pd.queryHourlyData(yesterday, yesterday.getLastSecondBDay(), MAC)) {
            steps[hour.mTimeStamp.get(UtilCalendar.HOUR_OF_DAY)] += hour.mStep;
        }
        assertEquals(200, steps[10]);
        assertEquals(300, steps[11]);
        int daySteps = -1;
        // The week's range covers yesterday. Only the entry whose timestamp equals yesterday's
        // first second is taken, and daySteps stays -1 if none matches.
        for (DailyRecordData day : pd.queryDailyData(yesterday.getFirstSecondBWeek(), yesterday.getLastSecondBWeek(), new UtilCalendar(null), MAC)) {
            if (day.mTimeStamp.getUnixTime() == yesterday.getUnixTime()) daySteps = day.mStep;
        }
        assertEquals(500, daySteps);
        SleepLogData log = pd.querySleepLog(yesterday, 0, MAC);
        // at() gives milliseconds while getUnixTime gives seconds, so the expected value is
        // divided by 1000.
        assertEquals(at(yesterday, 1, 0).getTime() / 1000, log.mStartTime.getUnixTime());
        assertEquals(at(yesterday, 6, 30).getTime() / 1000, log.mStopTime.getUnixTime());
        // After the sync, the device's lastHourlySyncTime is expected to be later than the start
        // of yesterday.
        assertTrue(pd.getUserDeviceByAddress(MAC).lastHourlySyncTime > yesterday.getUnixTime());
    }

    /** A band that goes in the middle of a sync leaves the tracker without an address: its sync date is dropped. */
    @Test
    public void aSyncDateWithoutABandIsDropped() {
        ActivityTrackerDBDelegate delegate = new ActivityTrackerDBDelegate(open());
        delegate.updateLastHourlySyncDate(null, new Date());
        assertNull(delegate.getLastHourlySyncDate(null));
    }

    @Test
    public void aBandsMeasurementsAreReadWithoutAnotherBandsOnes() {
        DBProgramData pd = open();
        ActivityTrackerDBDelegate delegate = new ActivityTrackerDBDelegate(pd);
        String other = "C0:11:22:33:44:66";
        // The current time is cut to a whole second, so 1,700,000,000,123 ms becomes
        // 1,700,000,000,000.
        Date now = new Date(System.currentTimeMillis() / 1000 * 1000);
        // Each band gets one blood pressure and one HRV record with different values (systolic 121
        // against 140, sdnn "40" against "50"), so a row from the other band would show in either
        // the count or the values.
        delegate.updateBioBpDataRecord(MAC, 121, 81, 70, now);
        delegate.updateBioBpDataRecord(other, 140, 90, 75, new Date(now.getTime() - 60000));
        DBUserBioHrvRecord.getInstance().saveBioHrv(MAC, new BioHrvData("40", "1", "1", "1", 20, 30, 35, 70, now, 0, 0));
        DBUserBioHrvRecord.getInstance().saveBioHrv(other, new BioHrvData("50", "1", "1", "1", 20, 30, 35, 75, now, 0, 0));

        List<BioBpData> pressures = pd.queryBioBp(MAC);
        assertEquals(1, pressures.size());
        assertEquals(121, pressures.get(0).sys);
        List<BioHrvData> hrvs = pd.queryBioHrv(MAC);
        assertEquals(1, hrvs.size());
        assertEquals("40", hrvs.get(0).sdnn);
    }

    /**
     * Works on a clone so the caller's calendar is left unchanged, and sets only the hour and
     * minute; seconds and milliseconds come from day, which the callers pass as a day's first
     * second.
     */
    private static Date at(UtilCalendar day, int hour, int minute) {
        UtilCalendar time = (UtilCalendar) day.clone();
        time.set(UtilCalendar.HOUR_OF_DAY, hour);
        time.set(UtilCalendar.MINUTE, minute);
        return time.getTime();
    }

    @Test
    public void todayCountsItsHourlyStepsWhenTheyAreMore() {
        DBProgramData pd = open();
        pd.setPersonGoal(5000);
        ActivityTrackerDBDelegate delegate = new ActivityTrackerDBDelegate(pd);
        UtilCalendar today = new UtilCalendar(2024, 2, 13, 0, 0, 0);
        // Today's hourly steps add up to 1000 + 2000 = 3000, which is more than the 500 in today's
        // daily record; the previous day's daily record holds 8000.
        delegate.updateHourlyEnergyRecord(MAC, new UtilCalendar(2024, 2, 13, 9, 0, 0).getTime(), 20, 1000);
        delegate.updateHourlyEnergyRecord(MAC, new UtilCalendar(2024, 2, 13, 10, 0, 0).getTime(), 40, 2000);
        delegate.updateDailyEnergyRecord(MAC, new UtilCalendar(2024, 2, 12, 0, 0, 0).getTime(), 300, 8000);
        delegate.updateDailyEnergyRecord(MAC, today.getTime(), 10, 500);

        // The third argument is the day treated as today; the expected values show that only that
        // day's count is raised to its hourly total.
        List<DailyRecordData> days = pd.queryDailyData(today.getFirstSecondBWeek(), today.getLastSecondBWeek(), today, MAC);
        assertEquals(2, days.size());
        assertEquals(8000, days.get(0).mStep);
        assertEquals(3000, days.get(1).mStep);
        assertEquals(5000, days.get(1).mGoal);
        // Distance is expected as steps × 70 / 100000, so 3000 steps give 2.1.
        assertEquals(3000 * 70 / 100000.0, days.get(1).mDistance, 1e-9);
        // Another day than today keeps the band's count.
        assertEquals(500, pd.queryDailyData(today, today.getLastSecondBDay(), days.get(0).mTimeStamp, MAC).get(0).mStep);
    }

    @Test
    public void sleepLogIsScoredFromItsMoves() {
        DBProgramData pd = open();
        ActivityTrackerDBDelegate delegate = new ActivityTrackerDBDelegate(pd);
        // 23:00 to 01:00 in eight slots: awake, light, deep, deep, awake, light, deep, deep.
        int[] moves = {30, 10, 0, 1, 25, 5, 0, 0};
        for (int i = 0; i < moves.length; i++) {
            // Each move count goes into the slot 15 × i minutes after 23:00 on the 12th.
            delegate.update15MinutesBasedMoveRecord(MAC, new UtilCalendar(2024, 2, 12, 23, 15 * i, 0).getTime(), moves[i]);
        }
        UtilCalendar day = new UtilCalendar(2024, 2, 12, 0, 0, 0);
        // Sleep starts at 23:05, inside the first slot, and ends at 01:00 the next day: 115
        // minutes, which mDiffMinute must equal.
        UtilCalendar start = new UtilCalendar(2024, 2, 12, 23, 5, 0);
        UtilCalendar stop = new UtilCalendar(2024, 2, 13, 1, 0, 0);
        delegate.updateSleepLogRecord(MAC, day.getTime(), start.getTime(), stop.getTime());

        // The log is filed under the day passed to updateSleepLogRecord, even though the sleep
        // ends on the following date.
        assertEquals(1, pd.querySleepLogSize(day, MAC));
        SleepLogData log = pd.querySleepLog(day, 0, MAC);
        assertEquals(start.getUnixTime(), log.mStartTime.getUnixTime());
        assertEquals(stop.getUnixTime(), log.mStopTime.getUnixTime());
        assertTrue(pd.isValidateScore(log.mStartTime, log.mStopTime, MAC));

        SleepScore score = pd.calculateSleepScore(log.mDate, log.mStartTime, log.mStopTime, MAC);
        assertEquals(8, score.mListSleepMove.size());
        assertEquals(SleepLevel.AWAKE, score.mListSleepMove.get(0).mLevel);
        assertEquals(SleepLevel.LIGHT, score.mListSleepMove.get(1).mLevel);
        assertEquals(SleepLevel.DEEP, score.mListSleepMove.get(2).mLevel);
        // Two slots are awake, yet one waking is expected, so the awake slot at the start of the
        // night is not counted as a waking.
        assertEquals(1, score.mTimesWoke);
        assertEquals(115, score.mDiffMinute);
        // 0.33 + 0.6 + 0.9 + 1 + 0.7 + 0.6 + 0.9 + 1 over 8 slots.
        assertEquals(6.03 * 100 / 8, score.mSleepScore, 1e-4);

        // The week's sleep summary holds one row for the night, with the same score and a duration
        // of 115.
        List<DSleepData> week = pd.queryDSleepData(day.getFirstSecondBWeek(), day.getLastSecondBWeek(), MAC);
        assertEquals(1, week.size());
        assertEquals(score.mSleepScore, week.get(0).mScore, 1e-9);
        assertEquals(115, week.get(0).mDuration, 0);

        // Deleting the day's log at index 0 is expected to remove both the log and its row in the
        // weekly summary.
        pd.deleteSleepLog(day, 0, MAC);
        assertEquals(0, pd.querySleepLogSize(day, MAC));
        assertTrue(pd.queryDSleepData(day.getFirstSecondBWeek(), day.getLastSecondBWeek(), MAC).isEmpty());
    }

    @Test
    public void theWholeSchemaIsDroppedAndMadeAgainEmpty() {
        SQLiteDatabase db = open().getWritableDatabase();
        // A row inserted before the drop shows that createAllDB makes empty tables rather than
        // keeping old rows.
        db.execSQL("INSERT INTO DBPackageInfoInfoRecord (packageName) VALUES ('a.b')");
        DBUtils.dropAllDB(db);
        DBUtils.createAllDB(db);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "DBPackageInfoInfoRecord"));
    }

    @Test
    public void version13DatabaseIsUpgraded() {
        Application app = RuntimeEnvironment.getApplication();
        // The old database is created at the app's own path under DBUtils.DB_NAME, so the open()
        // below finds and upgrades this file.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DBUtils.DB_NAME), null);
        DBUtils.createAllDB(old);
        // Take back what migrations 015 to 019 add.
        old.execSQL("ALTER TABLE DBBioHrvRecord DROP COLUMN record_type");
        old.execSQL("ALTER TABLE DBBioHrvRecord DROP COLUMN record_hz");
        old.execSQL("ALTER TABLE DBProfile DROP COLUMN restingHeartRate");
        old.execSQL("ALTER TABLE DBDevice DROP COLUMN init_gomore");
        old.execSQL("DROP TABLE DBGoMoreCountsRecord");
        old.execSQL("DROP TABLE DBGoMoreDataRecord");
        // A primary profile and a package row are stored before the upgrade, to see what is left
        // of them afterwards.
        old.execSQL("INSERT INTO DBProfile (name, isPrimaryProfile) VALUES ('Ann', 1)");
        old.execSQL("INSERT INTO DBPackageInfoInfoRecord (packageName) VALUES ('a.b')");
        // Marking the file as version 13 makes the next open run the upgrade path up to
        // DBUtils.VERSION.
        old.setVersion(13);
        old.close();

        DBProgramData pd = open();
        assertTrue(pd.isUpgraded());
        assertEquals(DBUtils.VERSION, pd.getReadableDatabase().getVersion());
        assertEquals("Ann", pd.getPersonName());
        // The existing profile row is expected to hold 72 in the restingHeartRate column that the
        // upgrade adds back.
        assertEquals(72, pd.getPersonRestingHeartRate());
        // The package row stored before the upgrade is no longer found afterwards.
        assertFalse(pd.queryApplicationInfoData("a.b"));
        pd.setTargetDeviceMac(MAC);
        DeviceData device = pd.getUserDeviceByAddress(MAC);
        // init_gomore was dropped from the old schema, so a round trip through isGomoreInit shows
        // the upgrade added it back.
        device.isGomoreInit = true;
        pd.updateUserDeviceData(device);
        assertTrue(pd.getUserDeviceByAddress(MAC).isGomoreInit);
        // DBGoMoreCountsRecord was dropped before the upgrade; storing a record and reading its
        // kcal back as "300" shows the table is back and in use.
        new ActivityTrackerDBDelegate(pd).updateGoMoreCountsRecord(MAC, new UtilCalendar(2024, 2, 12, 8, 0, 0).getTime(),
                new UtilCalendar(2024, 2, 12, 9, 0, 0).getTime(), 5000, 400000, 120, 2.5f, 3600, 60, 300, 4, 45, 150, null);
        assertEquals("300", pd.queryGoMoreExerciseRecordList(MAC).get(0).kcal);
    }
}
