package com.ralneza.bodysensor.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvanix.bluetooth.command.gomore.sport.data.GoMoreExerciseCountsData;
import com.ixvanix.bluetooth.weather.WeatherSimpleData;
import com.ralneza.bodysensor.data.activity.DailyRecordData;
import com.ralneza.bodysensor.data.activity.HourlyRecordData;
import com.ralneza.bodysensor.data.group.AttendanceMember;
import com.ralneza.bodysensor.data.group.DBAttendanceDetail;
import com.ralneza.bodysensor.data.group.DBAttendanceHistory;
import com.ralneza.bodysensor.data.group.DBGroupDevice;
import com.ralneza.bodysensor.data.group.DBGroupManager;
import com.ralneza.bodysensor.data.group.DBGroupMemberManager;
import com.ralneza.bodysensor.data.group.GroupData;
import com.ralneza.bodysensor.data.group.GroupMemberData;
import com.ralneza.bodysensor.data.group.HistoryData;
import com.ralneza.bodysensor.data.heart.HeartRateData;
import com.ralneza.bodysensor.data.migration.DBMigration;
import com.ralneza.bodysensor.data.migration.DBMigration006;
import com.ralneza.bodysensor.data.migration.DBMigration007;
import com.ralneza.bodysensor.data.migration.DBMigration008;
import com.ralneza.bodysensor.data.migration.DBMigration009;
import com.ralneza.bodysensor.data.migration.DBMigration010;
import com.ralneza.bodysensor.data.migration.DBMigration011;
import com.ralneza.bodysensor.data.migration.DBMigration012;
import com.ralneza.bodysensor.data.migration.DBMigration013;
import com.ralneza.bodysensor.data.migration.DBMigration014;
import com.ralneza.bodysensor.data.migration.DBMigration015;
import com.ralneza.bodysensor.data.migration.DBMigration016;
import com.ralneza.bodysensor.data.migration.DBMigration017;
import com.ralneza.bodysensor.data.migration.DBMigration018;
import com.ralneza.bodysensor.data.migration.DBMigration019;
import com.ralneza.bodysensor.data.migration.DBMigration020;
import com.ralneza.bodysensor.data.sleep.SleepLevel;
import com.ralneza.bodysensor.data.sleep.State;
import com.ralneza.bodysensor.data.sleep.StateStart;
import com.ralneza.bodysensor.data.sos.DBEmergencyContact;
import com.ralneza.bodysensor.data.sos.DBSOSRecordManager;
import com.ralneza.bodysensor.data.user.DBUser15MinutesRecord;
import com.ralneza.bodysensor.data.user.DBUserBioBpRecord;
import com.ralneza.bodysensor.data.user.DBUserBioExerciseCountsRecord;
import com.ralneza.bodysensor.data.user.DBUserBioExerciseDataRecord;
import com.ralneza.bodysensor.data.user.DBUserBioHrvRecord;
import com.ralneza.bodysensor.data.user.DBUserDailyRecord;
import com.ralneza.bodysensor.data.user.DBUserDevice;
import com.ralneza.bodysensor.data.user.DBUserGoMoreCountsRecord;
import com.ralneza.bodysensor.data.user.DBUserGoMoreDataRecord;
import com.ralneza.bodysensor.data.user.DBUserHeartRateRecord;
import com.ralneza.bodysensor.data.user.DBUserHourlyRecord;
import com.ralneza.bodysensor.data.user.DBUserMinutesMoveRecord;
import com.ralneza.bodysensor.data.user.DBUserMinutesStepRecord;
import com.ralneza.bodysensor.data.user.DBUserPackageInfoInfoRecord;
import com.ralneza.bodysensor.data.user.DBUserProfile;
import com.ralneza.bodysensor.data.user.DBUserRawDataRecord;
import com.ralneza.bodysensor.data.user.DBUserReminderRecord;
import com.ralneza.bodysensor.data.user.DBUserSleepLog;
import com.ralneza.bodysensor.data.user.DBUserSleepScore;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilFormula;
import com.ralneza.bodysensor.weather.WeatherData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * The app's one database, bs.db (DBUtils.DB_NAME, version DBUtils.VERSION), and every read and
 * write the screens, services and the band's sync make on it. The Application calls init(Context)
 * once before anything calls getInstance(). The primary user's profile is kept in
 * PrimaryProfileData and written through on each change. Writers are synchronized, so the BLE
 * sync and background threads may call them alongside the screens.
 */
public class DBProgramData extends SQLiteOpenHelper {
    /**
     * A 15-minute slot with at most this many moves is deep sleep, with at most LIGHT_SLEEP_MOVES
     * light sleep, and awake above that.
     */
    private static final int DEEP_SLEEP_MOVES = 2;
    private static final int LIGHT_SLEEP_MOVES = 20;
    private static final long SLOT_SECONDS = 15 * 60;

    private static DBProgramData sInstance = null;

    private final SQLiteDatabase mDB;
    private final PrimaryProfileData mProfile = PrimaryProfileData.getInstace();
    private boolean mUpgraded;

    /** Opens bs.db, creating or upgrading it. Only the first call does anything. */
    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new DBProgramData(context.getApplicationContext());
        }
    }

    /** Returns null until init has run. */
    public static synchronized DBProgramData getInstance() {
        return sInstance;
    }

    private DBProgramData(Context context) {
        super(context, DBUtils.DB_NAME, null, DBUtils.VERSION);
        mDB = getWritableDatabase();
        DBUserProfile.init(mDB);
        DBUserDevice.init(mDB);
        DBUserDailyRecord.init(mDB);
        DBUserHourlyRecord.init(mDB);
        DBUser15MinutesRecord.init(mDB);
        DBUserSleepLog.init(mDB);
        DBUserSleepScore.init(mDB);
        DBSOSRecordManager.init(mDB);
        DBEmergencyContact.init(mDB);
        DBUserHeartRateRecord.init(mDB);
        DBUserMinutesStepRecord.init(mDB);
        DBUserMinutesMoveRecord.init(mDB);
        DBUserBioBpRecord.init(mDB);
        DBUserBioHrvRecord.init(mDB);
        DBUserBioExerciseCountsRecord.init(mDB);
        DBUserBioExerciseDataRecord.init(mDB);
        DBUserGoMoreCountsRecord.init(mDB);
        DBUserGoMoreDataRecord.init(mDB);
        DBUserRawDataRecord.init(mDB);
        DBUserReminderRecord.init(mDB);
        DBUserPackageInfoInfoRecord.init(mDB);
        DBWeather3HRecord.init(mDB);
        DBGroupDevice.init(mDB);
        // A new database gets a primary profile with the defaults of ProfileData.
        if (!DBUserProfile.getInstance().loadPrimaryProfile(mProfile)) {
            ProfileData profile = new ProfileData();
            profile.isPrimaryProfile = 1;
            DBUserProfile.getInstance().saveProfile(profile);
            DBUserProfile.getInstance().loadPrimaryProfile(mProfile);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DBUtils.createAllDB(db);
    }

    /** Migration N takes the schema from version N-1 to N; there are none below 6. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Timber.d("upgrade %s from %d to %d", DBUtils.DB_NAME, oldVersion, newVersion);
        mUpgraded = true;
        DBMigration[] migrations = {new DBMigration006(), new DBMigration007(), new DBMigration008(),
                new DBMigration009(), new DBMigration010(), new DBMigration011(), new DBMigration012(),
                new DBMigration013(), new DBMigration014(), new DBMigration015(), new DBMigration016(),
                new DBMigration017(), new DBMigration018(), new DBMigration019(), new DBMigration020()};
        for (int version = Math.max(oldVersion + 1, 6); version <= newVersion; version++) {
            migrations[version - 6].up(db);
        }
    }

    /** Whether opening bs.db upgraded it from an older version (MainActivity.needUpgradeDB). */
    public boolean isUpgraded() {
        return mUpgraded;
    }

    /** Closes bs.db and lets go of the table managers; init must run again before further use. */
    @Override
    public synchronized void close() {
        super.close();
        DBUserProfile.getInstance().releaseInstance();
        DBUserDevice.getInstance().releaseInstance();
        DBUserDailyRecord.getInstance().releaseInstance();
        DBUserHourlyRecord.getInstance().releaseInstance();
        DBUser15MinutesRecord.getInstance().releaseInstance();
        DBUserSleepLog.getInstance().releaseInstance();
        DBUserSleepScore.getInstance().releaseInstance();
        DBSOSRecordManager.getInstance().releaseInstance();
        DBEmergencyContact.getInstance().releaseInstance();
        DBUserHeartRateRecord.getInstance().releaseInstance();
        DBUserMinutesStepRecord.getInstance().releaseInstance();
        DBUserMinutesMoveRecord.getInstance().releaseInstance();
        DBUserBioBpRecord.getInstance().releaseInstance();
        DBUserBioHrvRecord.getInstance().releaseInstance();
        DBUserBioExerciseCountsRecord.getInstance().releaseInstance();
        DBUserBioExerciseDataRecord.getInstance().releaseInstance();
        DBUserGoMoreCountsRecord.getInstance().releaseInstance();
        DBUserGoMoreDataRecord.getInstance().releaseInstance();
        DBUserRawDataRecord.getInstance().releaseInstance();
        DBUserReminderRecord.getInstance().releaseInstance();
        DBUserPackageInfoInfoRecord.getInstance().releaseInstance();
        DBWeather3HRecord.getInstance().releaseInstance();
        DBGroupDevice.getInstance().releaseInstance();
        synchronized (DBProgramData.class) {
            sInstance = null;
        }
    }

    // ------------------------------------ target device ------------------------------------

    /** "" when no band is paired. */
    public synchronized String getTargetDeviceMac() {
        return mProfile.targetDeviceMac;
    }

    /** Also registers a band not seen before as one of the user's devices. */
    public synchronized void setTargetDeviceMac(String mac) {
        mProfile.targetDeviceMac = mac;
        DBUserProfile.getInstance().saveProfile(mProfile);
        if (!mac.equals("") && getUserDeviceByAddress(mac) == null) {
            DeviceData device = new DeviceData();
            device.profileId = mProfile._Id;
            device.mac = mac;
            device.btAddress = mac;
            updateUserDeviceData(device);
        }
    }

    /** Returns null for a band that is not one of the user's. */
    public DeviceData getUserDeviceByAddress(String mac) {
        return DBUserDevice.getInstance().getDeviceByAddress(mac);
    }

    /** The user's bands, in the order they were registered. */
    public List<DeviceData> getUserDevices() {
        return DBUserDevice.getInstance().getDevices();
    }

    public synchronized void updateUserDeviceData(DeviceData device) {
        DBUserDevice.getInstance().saveDevice(device);
    }

    /** Removes every record synced from the band; the band itself stays registered. */
    public synchronized void removeUserDataByDevice(String mac) {
        mDB.beginTransaction();
        try {
            DBUserDailyRecord.getInstance().deleteDailyRecords(mac);
            DBUserHourlyRecord.getInstance().deleteHourlyRecords(mac);
            DBUser15MinutesRecord.getInstance().delete15MinutesRecords(mac);
            DBUserSleepLog.getInstance().deleteSleepLogs(mac);
            DBUserSleepScore.getInstance().deleteSleepScores(mac);
            DBUserHeartRateRecord.getInstance().deleteHeartRateRecords(mac);
            DBUserMinutesStepRecord.getInstance().deleteMinutesStepRecords(mac);
            DBUserMinutesMoveRecord.getInstance().deleteMinutesMoveRecords(mac);
            DBUserBioBpRecord.getInstance().deleteBioBpRecords(mac);
            DBUserBioHrvRecord.getInstance().deleteBioHrvRecords(mac);
            DBUserBioExerciseCountsRecord.getInstance().deleteBioExerciseRecords(mac);
            DBUserBioExerciseDataRecord.getInstance().deleteBioExerciseDataRecord(mac);
            DBUserGoMoreCountsRecord.getInstance().deleteGoMoreExerciseRecords(mac);
            DBUserGoMoreDataRecord.getInstance().deleteGoMoreExerciseRecords(mac);
            mDB.setTransactionSuccessful();
        } finally {
            mDB.endTransaction();
        }
    }

    // ------------------------------------ primary profile ------------------------------------

    public synchronized String getPersonName() {
        return mProfile.name;
    }

    /** Unix seconds. */
    public synchronized long getPersonBirthday() {
        return mProfile.birthday;
    }

    /** 0 is male, anything else female. */
    public synchronized int getPersonGender() {
        return mProfile.gender;
    }

    public synchronized double getPersonHeight() {
        return mProfile.height;
    }

    public synchronized double getPersonWeight() {
        return mProfile.weight;
    }

    public synchronized double getPersonStride() {
        return mProfile.stride;
    }

    /** The age saved with the profile. */
    public synchronized int getPersonAge() {
        return mProfile.age;
    }

    /** Full years from the birthday to today. */
    public synchronized int getPersonYearOld() {
        UtilCalendar now = new UtilCalendar(null);
        UtilCalendar birthday = new UtilCalendar(mProfile.birthday);
        int years = now.get(UtilCalendar.YEAR) - birthday.get(UtilCalendar.YEAR);
        if (now.get(UtilCalendar.MONTH) < birthday.get(UtilCalendar.MONTH)
                || (now.get(UtilCalendar.MONTH) == birthday.get(UtilCalendar.MONTH)
                && now.get(UtilCalendar.DAY_OF_MONTH) < birthday.get(UtilCalendar.DAY_OF_MONTH))) {
            years--;
        }
        return years;
    }

    public synchronized byte[] getPersonPhotoData() {
        return mProfile.photo;
    }

    /** Minutes of the day. */
    public synchronized int getPersonSMBegin() {
        return mProfile.sleepLogBegin;
    }

    /** Minutes of the day. */
    public synchronized int getPersonSMEnd() {
        return mProfile.sleepLogEnd;
    }

    public synchronized int getPersonRestingHeartRate() {
        return mProfile.restingHeartRate;
    }

    public synchronized void savePersonRestingHeartRate(int restingHeartRate) {
        mProfile.restingHeartRate = restingHeartRate;
        DBUserProfile.getInstance().saveProfile(mProfile);
    }

    /** Daily step goal. */
    public synchronized int getPersonGoal() {
        return mProfile.goal;
    }

    public synchronized void setPersonGoal(int goal) {
        mProfile.goal = goal;
        DBUserProfile.getInstance().saveProfile(mProfile);
    }

    /** Takes the fields the profile screen edits; the paired band and the goal stay. */
    public synchronized void saveUserProfile(ProfileData profile) {
        mProfile.name = profile.name;
        mProfile.gender = profile.gender;
        mProfile.birthday = profile.birthday;
        mProfile.height = profile.height;
        mProfile.weight = profile.weight;
        mProfile.stride = profile.stride;
        mProfile.photo = profile.photo;
        mProfile.sleepLogBegin = profile.sleepLogBegin;
        mProfile.sleepLogEnd = profile.sleepLogEnd;
        mProfile.restingHeartRate = profile.restingHeartRate;
        mProfile.age = profile.age;
        DBUserProfile.getInstance().saveProfile(mProfile);
    }

    // ------------------------------------ activity ------------------------------------

    /**
     * Days in the range, oldest first. The band's record of today is still growing, so today
     * counts the steps of its hourly records when those are more.
     */
    public List<DailyRecordData> queryDailyData(UtilCalendar fromDate, UtilCalendar toDate, UtilCalendar todayUTC, String mac) {
        double stride = getPersonStride();
        double weight = getPersonWeight();
        List<DailyRecordData> list = DBUserDailyRecord.getInstance().queryDailyRecords(mac, fromDate.getTime(), toDate.getTime(), stride, weight);
        UtilCalendar today = todayUTC.getFirstSecondBDay();
        if (today.before(fromDate) || today.after(toDate)) return list;

        int step = 0;
        double energy = 0;
        for (HourlyRecordData hour : queryHourlyData(today, todayUTC.getLastSecondBDay(), mac)) {
            step += hour.mStep;
            energy += hour.mAppEnergy;
        }
        // Days are oldest first, so today's record, if any, is the last.
        int last = list.size() - 1;
        boolean hasToday = last >= 0 && list.get(last).mTimeStamp.getUnixTime() == today.getUnixTime();
        if (step == 0 || (hasToday && list.get(last).mStep >= step)) return list;
        if (hasToday) list.remove(last);
        list.add(new DailyRecordData(today, step, energy, UtilFormula.calculateCalories(step, stride, weight),
                UtilFormula.calculateDistanceInKM(step, stride), getPersonGoal()));
        return list;
    }

    /** Hours in the range, oldest first. */
    public List<HourlyRecordData> queryHourlyData(UtilCalendar fromDate, UtilCalendar toDate, String mac) {
        return DBUserHourlyRecord.getInstance().queryHourlyRecords(mac, fromDate.getTime(), toDate.getTime(),
                getPersonStride(), getPersonWeight());
    }

    public MinutesStepData querySumMinutesStep(String mac, Date fromDate, Date toDate) {
        return DBUserMinutesStepRecord.getInstance().querySumMinutesStep(mac, fromDate, toDate);
    }

    public synchronized void saveMinutesSteps(String mac, Date startTime, int[] steps) {
        DBUserMinutesStepRecord.getInstance().saveMinutesSteps(mac, startTime, steps);
    }

    public synchronized boolean deleteMinutesStepRecords(String mac) {
        return DBUserMinutesStepRecord.getInstance().deleteMinutesStepRecords(mac);
    }

    // ------------------------------------ heart rate ------------------------------------

    public HeartRateData queryMaxHeartRate(String mac, Date fromDate, Date toDate) {
        return DBUserHeartRateRecord.getInstance().queryMaxHeartRate(mac, fromDate, toDate);
    }

    public HeartRateData queryMinHeartRate(String mac, Date fromDate, Date toDate) {
        return DBUserHeartRateRecord.getInstance().queryMinHeartRate(mac, fromDate, toDate);
    }

    public HeartRateData queryAvgHeartRate(String mac, Date fromDate, Date toDate) {
        return DBUserHeartRateRecord.getInstance().queryAvgHeartRate(mac, fromDate, toDate);
    }

    public HeartRateData queryLastHeartRateBetweenDate(String mac, Date fromDate, Date toDate) {
        return DBUserHeartRateRecord.getInstance().queryLastHeartRateBetweenDate(mac, fromDate, toDate);
    }

    public List<HeartRateData> queryHeartRateRecordsDesc(String mac, Date fromDate, Date toDate) {
        return DBUserHeartRateRecord.getInstance().queryHeartRateRecordsDesc(mac, fromDate, toDate);
    }

    /** Readings at or above lower and below upper. */
    public int queryCountsWithCondition(String mac, Date fromDate, Date toDate, int upper, int lower) {
        return DBUserHeartRateRecord.getInstance().queryCountsWithCondition(mac, fromDate, toDate, upper, lower);
    }

    public synchronized void saveHeartRates(String mac, Date startTime, int[] heartRates) {
        DBUserHeartRateRecord.getInstance().saveHeartRates(mac, startTime, heartRates);
    }

    public synchronized boolean deleteHeartRateRecords(String mac) {
        return DBUserHeartRateRecord.getInstance().deleteHeartRateRecords(mac);
    }

    // ------------------------------------ sleep ------------------------------------

    /** The number of sleep sessions of the day. */
    public int querySleepLogSize(UtilCalendar day, String mac) {
        return DBUserSleepLog.getInstance().querySleepLogs(mac, day).size();
    }

    /** The day's index-th session by start time, or null. */
    public SleepLogData querySleepLog(UtilCalendar day, int index, String mac) {
        List<SleepLogData> logs = DBUserSleepLog.getInstance().querySleepLogs(mac, day);
        return index >= 0 && index < logs.size() ? logs.get(index) : null;
    }

    /** The day's score goes with its last session. */
    public synchronized void deleteSleepLog(UtilCalendar day, int index, String mac) {
        SleepLogData log = querySleepLog(day, index, mac);
        if (log == null) return;
        DBUserSleepLog.getInstance().deleteSleepLog(log._Id);
        if (querySleepLogSize(day, mac) == 0) {
            DBUserSleepScore.getInstance().deleteSleepScore(mac, day);
        }
    }

    /** A session can be scored when it has 15-minute move records. */
    public boolean isValidateScore(UtilCalendar startTime, UtilCalendar stopTime, String mac) {
        return startTime.before(stopTime) && !DBUser15MinutesRecord.getInstance()
                .query15MinutesMoves(mac, getFirstSlot(startTime).getTime(), stopTime.getTime()).isEmpty();
    }

    /**
     * Scores a session from its 15-minute move records: each slot gets a sleep level, the levels
     * run through the State machine and the score is its total against one point a slot, as a
     * percentage. Falling awake from sleep counts as waking.
     */
    public SleepScore calculateSleepScore(UtilCalendar date, UtilCalendar startTime, UtilCalendar stopTime, String mac) {
        SleepScore score = new SleepScore(date, startTime, stopTime);
        score.mListSleepMove = DBUser15MinutesRecord.getInstance()
                .query15MinutesMoves(mac, getFirstSlot(startTime).getTime(), stopTime.getTime());
        score.mDiffMinute = stopTime.getDiffSeconds(startTime) / 60;
        State state = new StateStart();
        boolean asleep = false;
        for (SleepMoveData move : score.mListSleepMove) {
            if (move.mMove <= DEEP_SLEEP_MOVES) {
                move.mLevel = SleepLevel.DEEP;
                state = state.nextDeepSleep();
            } else if (move.mMove <= LIGHT_SLEEP_MOVES) {
                move.mLevel = SleepLevel.LIGHT;
                state = state.nextLightSleep();
            } else {
                move.mLevel = SleepLevel.AWAKE;
                state = state.nextAwake();
                if (asleep) score.mTimesWoke++;
            }
            asleep = move.mLevel != SleepLevel.AWAKE;
        }
        if (!score.mListSleepMove.isEmpty()) {
            score.mSleepScore = state.getSleepScore() * 100.0 / score.mListSleepMove.size();
        }
        return score;
    }

    /** The daily sleep scores in the range, oldest first. */
    public List<DSleepData> queryDSleepData(UtilCalendar fromDate, UtilCalendar toDate, String mac) {
        return DBUserSleepScore.getInstance().querySleepScores(mac, fromDate.getTime(), toDate.getTime());
    }

    /** Saves a session synced from the band with its score. */
    synchronized void saveSleepLog(String mac, Date date, Date startTime, Date stopTime) {
        DBUserSleepLog.getInstance().saveSleepLog(mac, date, startTime, stopTime);
        UtilCalendar start = new UtilCalendar(startTime);
        UtilCalendar stop = new UtilCalendar(stopTime);
        if (isValidateScore(start, stop, mac)) {
            SleepScore score = calculateSleepScore(new UtilCalendar(date), start, stop, mac);
            DBUserSleepScore.getInstance().saveSleepScore(mac, score.mDate, score.mSleepScore, score.mDiffMinute, score.mTimesWoke);
        }
    }

    /** The start of the 15-minute slot holding time. */
    private static UtilCalendar getFirstSlot(UtilCalendar time) {
        return new UtilCalendar(time.getUnixTime() / SLOT_SECONDS * SLOT_SECONDS);
    }

    // ------------------------------------ bio ------------------------------------

    public List<BioHrvData> queryBioHrv(String mac) {
        return DBUserBioHrvRecord.getInstance().queryBioHrvRecords(mac);
    }

    public List<BioBpData> queryBioBp(String mac) {
        return DBUserBioBpRecord.getInstance().queryBioBpRecords(mac);
    }

    public List<BioHrvRawData> queryBioHrvRawDataList(Date date) {
        return DBUserRawDataRecord.getInstance().queryRawDataRecord(date);
    }

    public synchronized void saveDBUserRawData(String status, Date date, String data, int index) {
        DBUserRawDataRecord.getInstance().saveRawDataRecord(status, date, data, index);
    }

    // ------------------------------------ exercise ------------------------------------

    public List<BioExerciseCountsData> queryBioExerciseList(String mac) {
        return DBUserBioExerciseCountsRecord.getInstance().queryBioExerciseRecords(mac);
    }

    public List<BioExerciseData> getBioExerciseDataList(String mac, Date startTime, Date endTime) {
        return DBUserBioExerciseDataRecord.getInstance().getBioExerciseData(mac, startTime, endTime);
    }

    public int getBioExerciseDataHrmMax(String mac, Date startTime, Date endTime) {
        return DBUserBioExerciseDataRecord.getInstance().getBioExerciseMaxHrm(mac, startTime, endTime);
    }

    public int getBioExerciseDataHrmAvg(String mac, Date startTime, Date endTime) {
        return DBUserBioExerciseDataRecord.getInstance().getBioExerciseAvgHrm(mac, startTime, endTime);
    }

    public int getBioExerciseDataHrmMin(String mac, Date startTime, Date endTime) {
        return DBUserBioExerciseDataRecord.getInstance().getBioExerciseMinHrm(mac, startTime, endTime);
    }

    public int getBioExerciseDataPaceMax(String mac, Date startTime, Date endTime) {
        return DBUserBioExerciseDataRecord.getInstance().getBioExerciseMaxPace(mac, startTime, endTime);
    }

    public List<GoMoreExerciseCountsData> queryGoMoreExerciseRecordList(String mac) {
        return DBUserGoMoreCountsRecord.getInstance().queryGoMoreExerciseRecords(mac);
    }

    public GoMoreExerciseCountsData querySingleGoMoreExerciseRecords(String mac, Date startTime) {
        return DBUserGoMoreCountsRecord.getInstance().querySingleGoMoreExerciseRecords(mac, startTime);
    }

    /** Saves the workout under its start time, replacing the one stored there. */
    public synchronized void saveGoMoreExerciseRecord(String mac, GoMoreExerciseCountsData d) {
        DBUserGoMoreCountsRecord.getInstance().saveGoMoreExercise(mac, d.startTime, d.endTime, d.steps, d.distance,
                d.kcal, d.distance_km, d.kcal_max, d.distance_max, d.hrm, d.training_effect, d.recover_time,
                d.activity_score, d.vo2max, d.workout_id, d.type_id, d.breath, d.muscle, d.rpe,
                d.target_training_effect, d.has_operational, d.fileHrZone);
    }

    public List<BioGoMoreData> getGoMoreDataList(String mac, Date startTime, Date endTime) {
        return DBUserGoMoreDataRecord.getInstance().getGoMoreDataList(mac, startTime, endTime);
    }

    public int getGoMoreDataMaxHrm(String mac, Date startTime, Date endTime) {
        return DBUserGoMoreDataRecord.getInstance().getGoMoreDataMaxHrm(mac, startTime, endTime);
    }

    public int getGoMoreDataMinHrm(String mac, Date startTime, Date endTime) {
        return DBUserGoMoreDataRecord.getInstance().getGoMoreDataMinHrm(mac, startTime, endTime);
    }

    public int getGoMoreDataMaxPace(String mac, Date startTime, Date endTime) {
        return DBUserGoMoreDataRecord.getInstance().getGoMoreDataMaxPace(mac, startTime, endTime);
    }

    // ------------------------------------ weather ------------------------------------

    public boolean isWeatherTableExist() {
        return DBWeather3HRecord.getInstance().isTableExist();
    }

    public boolean isExistDataByDayAndCity(long date, String city) {
        return DBWeather3HRecord.getInstance().isExistDataByDayAndCity(date, city);
    }

    public WeatherData getWeatherByDate(long date) {
        return DBWeather3HRecord.getInstance().getWeatherByDate(date);
    }

    public synchronized void saveWeather(WeatherData data) {
        DBWeather3HRecord.getInstance().saveWeather(data);
    }

    public synchronized void saveWeathers(List<WeatherData> list, long dt) {
        DBWeather3HRecord.getInstance().saveWeathers(list, dt);
    }

    public List<WeatherSimpleData> getWeatherSimpleDataListByDate(long date, int type) {
        return DBWeather3HRecord.getInstance().getWeatherSimpleDataListByDate(date, type);
    }

    // ------------------------------------ reminders ------------------------------------

    public List<ReminderData> queryReminderData() {
        return DBUserReminderRecord.getInstance().queryReminderRecord();
    }

    public synchronized void saveReminderData(String status, int hour, int min, int repeat, String tag, int timestamp) {
        DBUserReminderRecord.getInstance().saveReminderRecord(status, hour, min, repeat, tag, timestamp);
    }

    public synchronized void updataReminderData(int id, String status, int hour, int min, int repeat, String tag, int timestamp) {
        DBUserReminderRecord.getInstance().updataReminderRecord(id, status, hour, min, repeat, tag, timestamp);
    }

    public synchronized boolean deleteReminderData(int id) {
        return DBUserReminderRecord.getInstance().deleteReminderDataRecord(id);
    }

    // ------------------------------------ notified apps ------------------------------------

    /** Whether notifications of the package go to the band. */
    public boolean queryApplicationInfoData(String packageName) {
        return DBUserPackageInfoInfoRecord.getInstance().queryPackageInfoInfo(packageName);
    }

    public synchronized void saveApplicationInfoData(String packageName) {
        DBUserPackageInfoInfoRecord.getInstance().savePackageInfoInfoRecord(packageName);
    }

    public synchronized void deleteApplicationInfoData(String packageName) {
        DBUserPackageInfoInfoRecord.getInstance().deletePackageInfoInfoRecord(packageName);
    }

    // ------------------------------------ groups ------------------------------------

    /** Returns null when no member has this id. */
    public GroupMemberData getGroupMember(long memberId) {
        return DBGroupMemberManager.queryMember(mDB, memberId);
    }

    /** Stores a new member and sets its _Id. */
    public synchronized long addNewMember(GroupMemberData member) {
        member._Id = DBGroupMemberManager.insertMember(mDB, member);
        return member._Id;
    }

    public synchronized boolean updateMemberProfile(GroupMemberData member) {
        return DBGroupMemberManager.updateMember(mDB, member);
    }

    public synchronized boolean removeGroupDevice(long memberId, String address) {
        return DBGroupDevice.getInstance().deleteDevice(memberId, address);
    }

    public DeviceData getGroupDeviceByAddress(String address) {
        return DBGroupDevice.getInstance().getDeviceByAddress(address);
    }

    /** Stores a new group and sets its group_Id. */
    public synchronized long addNewGroup(GroupData group) {
        group.group_Id = DBGroupManager.insertGroup(mDB, group);
        return group.group_Id;
    }

    /** Returns null when no group has this id. */
    public GroupData getGroup(long groupId) {
        return DBGroupManager.queryGroup(mDB, groupId);
    }

    public List<GroupMemberData> queryGroupMembers(long groupId) {
        return DBGroupMemberManager.queryGroupMembers(mDB, groupId);
    }

    /** Clears the synced mark of each of the group's members. */
    public synchronized void clearGroupSynced(long groupId) {
        for (GroupMemberData member : queryGroupMembers(groupId)) {
            member.isSynced = false;
            updateMemberProfile(member);
        }
    }

    /**
     * Pairs a band to a group member: the band (its sync dates starting at firstSyncTime) and the
     * member's target MAC. The user's own target band stays as it is.
     */
    public synchronized void saveGroupDevice(long memberId, String mac, String name, long firstSyncTime) {
        DeviceData device = getGroupDeviceByAddress(mac);
        if (device == null) {
            device = new DeviceData();
            device.mac = mac;
            device.btAddress = mac;
        }
        device.profileId = memberId;
        device.displayName = name;
        device.lastMinutesSyncTime = firstSyncTime;
        device.lastHourlySyncTime = firstSyncTime;
        device.lastDailySyncTime = firstSyncTime;
        DBGroupDevice.getInstance().saveDevice(device);
        GroupMemberData member = getGroupMember(memberId);
        member.targetDeviceMac = mac;
        updateMemberProfile(member);
    }

    /** Newest first. */
    public List<HistoryData> queryHistoryByGroupId(long groupId) {
        return DBAttendanceHistory.queryHistoryByGroupId(mDB, groupId);
    }

    /** Records the group's attendance at this date: a member attended when synced. */
    public synchronized long saveAttendance(long groupId, Date date) {
        long historyId = DBAttendanceHistory.inertNewHistory(mDB, groupId, date);
        List<AttendanceMember> details = new ArrayList<>();
        for (GroupMemberData member : queryGroupMembers(groupId)) {
            details.add(new AttendanceMember(member._Id, member.isSynced));
        }
        DBAttendanceDetail.bulkInsertAttendanceDetail(mDB, historyId, details);
        return historyId;
    }

    public List<AttendanceMember> queryAttendanceMembers(long historyId) {
        return DBAttendanceDetail.queryAttendanceMembers(mDB, historyId);
    }
}
