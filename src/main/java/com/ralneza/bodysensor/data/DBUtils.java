/*
 * Builds and tears down the local SQLite schema, split into four groups: user info, user records,
 * group info and group records. Creation hands the same open database to each table class's own
 * createTable, so the DDL lives in those classes. Removal instead names tables as literal strings
 * in DROP TABLE IF EXISTS statements. dropAllDB runs the four drop helpers and createAllDB the two
 * create helpers, in the order written, all against the caller's database handle.
 */
package com.ralneza.bodysensor.data;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.group.DBAttendanceDetail;
import com.ralneza.bodysensor.data.group.DBAttendanceHistory;
import com.ralneza.bodysensor.data.group.DBGroup15MinutesRecord;
import com.ralneza.bodysensor.data.group.DBGroupDailyRecord;
import com.ralneza.bodysensor.data.group.DBGroupDevice;
import com.ralneza.bodysensor.data.group.DBGroupHourlyRecord;
import com.ralneza.bodysensor.data.group.DBGroupManager;
import com.ralneza.bodysensor.data.group.DBGroupMemberManager;
import com.ralneza.bodysensor.data.group.DBGroupSleepLog;
import com.ralneza.bodysensor.data.group.DBGroupSleepScore;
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

public class DBUtils
{
	/**
	 * Plain compile-time constants; none of the SQL in this class reads VERSION or DB_NAME, so
	 * changing them has no effect on what these methods drop or create.
	 */
	public static final int VERSION = 20;
	public static final String DB_NAME = "bs.db";

	/**
	 * IF EXISTS turns each drop into a no-op when the table is absent, so this can run on a fresh
	 * or partly built database without execSQL throwing.
	 */
	public static void deleteDatabaseUserInfo(SQLiteDatabase db)
	{
		//Drop DBProfile, DBDevice
		db.execSQL("DROP TABLE IF EXISTS DBProfile");
		db.execSQL("DROP TABLE IF EXISTS DBDevice");
	}

	/**
	 * Each statement runs on its own with no transaction here, so if one execSQL throws, the
	 * earlier drops in this list stay done and the later ones never run.
	 */
	public static void deleteDatabaseUserRecords(SQLiteDatabase db)
	{
		//Drop user records
		db.execSQL("DROP TABLE IF EXISTS DBDailyRecord");
		// Tables are removed only if their literal name appears in this list, so a record table
		// added in createUserDB also needs its name here to be cleared by dropAllDB.
		db.execSQL("DROP TABLE IF EXISTS DBHourlyRecord");
		db.execSQL("DROP TABLE IF EXISTS DBSleepRecord");
		db.execSQL("DROP TABLE IF EXISTS DBAlarmRecord");
		db.execSQL("DROP TABLE IF EXISTS DBDailySleepScoreRecord");
		db.execSQL("DROP TABLE IF EXISTS DB15MinutesRecord");
		db.execSQL("DROP TABLE IF EXISTS DBSleepLog");
		db.execSQL("DROP TABLE IF EXISTS DB15MinutesRecord");
		db.execSQL("DROP TABLE IF EXISTS DBSOSHistory");
		db.execSQL("DROP TABLE IF EXISTS DBHeartRateRecord");
		db.execSQL("DROP TABLE IF EXISTS DBEmergencyContact");
		db.execSQL("DROP TABLE IF EXISTS DBMinutesStepRecord");
		db.execSQL("DROP TABLE IF EXISTS DBWeather3HRecord");
		db.execSQL("DROP TABLE IF EXISTS DBRawDataRecord");
		db.execSQL("DROP TABLE IF EXISTS DBBioExerciseDataRecord");
		db.execSQL("DROP TABLE IF EXISTS DBReminderRecord");
		db.execSQL("DROP TABLE IF EXISTS DBMinutesMoveRecord");
		db.execSQL("DROP TABLE IF EXISTS DBBioBpRecord");
		db.execSQL("DROP TABLE IF EXISTS DBBioHrvRecord");
		db.execSQL("DROP TABLE IF EXISTS DBBioExerciseCountsRecord");
		db.execSQL("DROP TABLE IF EXISTS DBGoMoreCountsRecord");
		db.execSQL("DROP TABLE IF EXISTS DBGoMoreDataRecord");
		db.execSQL("DROP TABLE IF EXISTS DBPackageInfoInfoRecord");
	}

	/**
	 * Covers the group info tables; the group record tables are dropped separately in
	 * deleteDatabaseGroupRecords.
	 */
	public static void deleteDatabaseGroupInfo(SQLiteDatabase db)
	{
		//Drop group info
		db.execSQL("DROP TABLE IF EXISTS DBGroup");
		db.execSQL("DROP TABLE IF EXISTS DBGroupMember");
		db.execSQL("DROP TABLE IF EXISTS DBDevice_Group");
	}

	/**
	 * As with the user drops, only these literal names are removed and a missing table is skipped.
	 */
	public static void deleteDatabaseGroupRecords(SQLiteDatabase db)
	{
		//Drop group records: hourly, daily, 15 minutes, sleep, daily sleep score, group attendance
		db.execSQL("DROP TABLE IF EXISTS DBHourlyRecord_Group");
		db.execSQL("DROP TABLE IF EXISTS DBDailyRecord_Group");
		db.execSQL("DROP TABLE IF EXISTS DB15MinutesRecord_Group");
		db.execSQL("DROP TABLE IF EXISTS DBSleepLog_Group");
		db.execSQL("DROP TABLE IF EXISTS DBDailySleepScoreRecord_Group");
		db.execSQL("DROP TABLE IF EXISTS DBAttendanceHistory");
		db.execSQL("DROP TABLE IF EXISTS DBAttendanceDetail");
	}

	/**
	 * Every table class gets the same db handle in turn, info tables first and then records;
	 * whether a repeat call fails on existing tables depends on each class's createTable SQL.
	 */
	public static void createUserDB(SQLiteDatabase db)
	{
		//user info
		DBUserProfile.createTable(db);
		DBUserDevice.createTable(db);

		//user records
		DBUserDailyRecord.createTable(db);
		DBUserHourlyRecord.createTable(db);
		DBUser15MinutesRecord.createTable(db);
		DBUserSleepLog.createTable(db);
		DBUserSleepScore.createTable(db);
		DBSOSRecordManager.createTable(db);
		DBEmergencyContact.createTable(db); //save Contact
		DBUserHeartRateRecord.createTable(db);
		DBUserMinutesStepRecord.createTable(db);
		DBUserMinutesMoveRecord.createTable(db);
		DBUserBioBpRecord.createTable(db);
		DBUserBioHrvRecord.createTable(db);
		DBUserBioExerciseCountsRecord.createTable(db);
		DBUserBioExerciseDataRecord.createTable(db);
		DBUserGoMoreCountsRecord.createTable(db);
		DBUserGoMoreDataRecord.createTable(db);
		DBUserRawDataRecord.createTable(db);
		DBUserReminderRecord.createTable(db);
		DBUserPackageInfoInfoRecord.createTable(db);
		DBWeather3HRecord.createTable(db);
	}

	/**
	 * Group counterpart of createUserDB, building the group info tables before the group record
	 * tables.
	 */
	public static void createGroupDB(SQLiteDatabase db)
	{
		//group info
		DBGroupManager.createTable(db);
		DBGroupMemberManager.createTable(db);
		DBGroupDevice.createTable(db);

		//group records
		DBGroupHourlyRecord.createTable(db);
		DBGroupDailyRecord.createTable(db);
		DBGroup15MinutesRecord.createTable(db);
		DBGroupSleepLog.createTable(db);
		DBGroupSleepScore.createTable(db);
		DBAttendanceHistory.createTable(db);
		DBAttendanceDetail.createTable(db);
	}

	/**
	 * Runs user info, user records, group info, then group records; any table not named in those
	 * four lists survives.
	 */
	public static void dropAllDB(SQLiteDatabase db)
	{
		deleteDatabaseUserInfo(db);
		deleteDatabaseUserRecords(db);
		deleteDatabaseGroupInfo(db);
		deleteDatabaseGroupRecords(db);
	}

	/**
	 * Calling dropAllDB first and then this gives empty tables for everything the create helpers
	 * cover.
	 */
	public static void createAllDB(SQLiteDatabase db)
	{
		createUserDB(db);
		createGroupDB(db);
	}
}
