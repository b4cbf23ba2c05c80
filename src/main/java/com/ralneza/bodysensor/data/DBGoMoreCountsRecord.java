/*
 * Stores and reads exercise records in an SQLite table whose name the caller passes in, with each
 * row keyed by device MAC address and start time. Saving is an upsert: it counts the rows that
 * match that key, then inserts or updates. One read returns all of a device's rows sorted by start
 * time. Another read returns the row for one exact start time. All methods go through the shared
 * mDB handle, which must already hold an open database before any of them is called.
 */
package com.ralneza.bodysensor.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilTime;
import com.ixvanix.bluetooth.command.gomore.network_api.type.GoMoreBreath;
import com.ixvanix.bluetooth.command.gomore.network_api.type.GoMoreMuscle;
import com.ixvanix.bluetooth.command.gomore.network_api.type.GoMoreRpe;
import com.ixvanix.bluetooth.command.gomore.network_api.type.GoMoreTrainingEffect;
import com.ixvanix.bluetooth.command.gomore.network_api.type.GoMoreType;
import com.ixvanix.bluetooth.command.gomore.network_api.workout_data.ZoneGroup;
import com.ixvanix.bluetooth.command.gomore.sport.data.GoMoreExerciseCountsData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class DBGoMoreCountsRecord {
    /**
     * Database handle used for every query, insert, update and delete in this class; no method
     * here assigns or closes it.
     */
    protected SQLiteDatabase mDB;

    /**
     * Column names shared by the writer and both readers. Start and stop dates are stored as the
     * longs that UtilTime.getUnixTime returns, and the readers turn them back into Dates with
     * UtilTime.getMillisecond.
     */
    public class COLUMN {
        public static final String _ID = "_id";
        public static final String DEVICE_MAC = "deviceMac";
        public static final String STARTDATE = "startdate";
        public static final String STOPDATE = "stopdate";
        public static final String STEP = "step";
        public static final String DISTANCE = "distance";
        public static final String KCAL = "kcal";
        public static final String DISTANCE_KM =  "distance_km";
        public static final String KCAL_MAX = "kcal_max";
        public static final String DISTANCE_MAX =  "distance_max";
        public static final String HRM = "hrm";
        public static final String TRAINING_EFFECT = "training_effect";
        public static final String RECOVER_TIME = "recover_time";
        public static final String ACTIVITY_SCORE = "activity_score";
        public static final String VO2_MAX = "vo2_max";
        public static final String WORK_ID = "work_id";
        public static final String SPORT_TYPE = "sport";
        public static final String BREATH = "breath";
        public static final String MUSCLE = "muscle";
        public static final String RPE = "rpe";
        public static final String TARGET_TRAINING_EFFECT = "target_training_effect";
        public static final String HAS_OPERATIONAL = "has_operational";
        public static final String ZONE_GROUP = "zone_group";
    }

    /**
     * Upserts one record keyed by deviceMac and startDate. The type, breath, muscle, rpe and
     * targetTrainingEffect values must be non-null because getValue is called on each of them.
     * hasOperational is unboxed, so it must be non-null too. zoneGroup may be null.
     */
    protected void saveGoMoreExercise(final String tableName, String deviceMac, Date startDate, Date stopDate,
                                      int step, int distance, String kcal, String distanceKm,
                                      String kcalMax, String distanceMax,
                                      int hrm, float trainingEffect, int recoverTime, float activityScore, String vo2Max, String workId,
                                      GoMoreType type, GoMoreBreath breath, GoMoreMuscle muscle, GoMoreRpe rpe, GoMoreTrainingEffect targetTrainingEffect, Boolean hasOperational, ZoneGroup zoneGroup
                                        ) {
        final String selection;

        // The lookup key comes from this calendar's Unix time, while the stored value comes from
        // UtilTime.getUnixTime. The two must agree for the same startDate, or a later save would
        // miss the existing row and insert a second one.
        UtilCalendar searchDate = new UtilCalendar(startDate);
        final Gson gson = new Gson();

        ContentValues values = new ContentValues();
        values.put(COLUMN.DEVICE_MAC, deviceMac);
        values.put(COLUMN.STARTDATE, UtilTime.getUnixTime(startDate.getTime()));
        values.put(COLUMN.STOPDATE, UtilTime.getUnixTime(stopDate.getTime()));
        values.put(COLUMN.STEP, step);
        values.put(COLUMN.DISTANCE, distance);
        values.put(COLUMN.KCAL, kcal);
        values.put(COLUMN.DISTANCE_KM, distanceKm);
        values.put(COLUMN.KCAL_MAX, kcalMax);
        values.put(COLUMN.DISTANCE_MAX, distanceMax);
        values.put(COLUMN.HRM, hrm);
        // Training effect is stored as text, so 2.5f becomes "2.5"; both readers parse it back
        // with Float.parseFloat.
        values.put(COLUMN.TRAINING_EFFECT, trainingEffect+"");
        values.put(COLUMN.RECOVER_TIME, recoverTime);
        // Activity score is put as a float, but both readers fetch it with getString and parse
        // that text.
        values.put(COLUMN.ACTIVITY_SCORE, activityScore);
        values.put(COLUMN.VO2_MAX, vo2Max);
        values.put(COLUMN.WORK_ID, workId);
        values.put(COLUMN.SPORT_TYPE, type.getValue());
        values.put(COLUMN.BREATH, breath.getValue());
        values.put(COLUMN.MUSCLE, muscle.getValue());
        values.put(COLUMN.RPE, rpe.getValue());
        values.put(COLUMN.TARGET_TRAINING_EFFECT, targetTrainingEffect.getValue());
        // Stored as 1 or 0; the readers map only exactly 1 back to true.
        values.put(COLUMN.HAS_OPERATIONAL, hasOperational ? 1 : 0);
        // A null zone group is stored as an empty string. The readers turn an empty string into a
        // new ZoneGroup, so a saved null comes back as a default-constructed object rather than
        // null.
        values.put(COLUMN.ZONE_GROUP, zoneGroup == null ? "" : gson.toJson(zoneGroup));

        // The same selection and arguments serve both the existence check and the update, so the
        // update touches exactly the rows that were counted.
        selection = COLUMN.DEVICE_MAC + "=?"
                + " AND " + COLUMN.STARTDATE + "=?";
        String[] selectionArgs = new String[] {String.valueOf(deviceMac), Long.toString(searchDate.getUnixTime())};

        // Fetches only the MAC column, because just the number of matching rows is needed.
        Cursor c = mDB.query(true, tableName, new String[] {COLUMN.DEVICE_MAC},
                selection, selectionArgs, null, null, null, null);
        int count = c.getCount();
        // The cursor is closed before the write so it is not left open.
        c.close();

        if (count == 0) {
            // insert returns -1 on failure. That is only logged, so the caller cannot tell the
            // save did not happen.
            if (mDB.insert(tableName, null, values) == -1) {
                Timber.e("Could not save MinutesStepData");
            }
        } else {
            // With duplicates already present, the update below rewrites every matching row with
            // the same values rather than merging them.
            if (count > 1) {
                Timber.e("!! Assume that there is at most one row !!");
            }

            mDB.update(tableName, values, selection, selectionArgs);
        }
    }

    /**
     * Returns every row for the device, sorted by start time in the given direction, or an empty
     * list when there are none. Each row becomes a GoMoreExerciseCountsData with its dates
     * converted back to millisecond Dates.
     */
    protected List<GoMoreExerciseCountsData> queryGoMoreExerciseRecords(String tableName, String deviceMac, ORDER order) {

        String[] columns = new String[] {
                COLUMN.STARTDATE, COLUMN.STOPDATE, COLUMN.STEP, COLUMN.DISTANCE, COLUMN.KCAL, COLUMN.DISTANCE_KM,
                COLUMN.KCAL_MAX, COLUMN.DISTANCE_MAX,
                COLUMN.HRM, COLUMN.TRAINING_EFFECT, COLUMN.RECOVER_TIME, COLUMN.ACTIVITY_SCORE, COLUMN.VO2_MAX,COLUMN.WORK_ID,
                COLUMN.SPORT_TYPE,COLUMN.BREATH,COLUMN.MUSCLE,COLUMN.RPE,COLUMN.TARGET_TRAINING_EFFECT,COLUMN.HAS_OPERATIONAL,
                COLUMN.ZONE_GROUP
        };

        // Only the device MAC is filtered here, so rows from every start time are returned.
        String selection = getSelection();

        // The query is distinct, so rows identical in all selected columns are returned once.
        Cursor cursor = mDB.query(true, tableName, columns, selection,
                new String[] {String.valueOf(deviceMac)}, null, null, getOrder(order), null);


        List<GoMoreExerciseCountsData> resultList = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    long startDate = cursor.getLong(cursor.getColumnIndex(COLUMN.STARTDATE));
                    long stopDate = cursor.getLong(cursor.getColumnIndex(COLUMN.STOPDATE));
                    int step = cursor.getInt(cursor.getColumnIndex(COLUMN.STEP));
                    int distance = cursor.getInt(cursor.getColumnIndex(COLUMN.DISTANCE));
                    int hrm = cursor.getInt(cursor.getColumnIndex(COLUMN.HRM));
                    // Assumes the text written by saveGoMoreExercise; null or non-numeric text
                    // makes parseFloat throw, and the finally block still closes the cursor.
                    float trainingEffect = Float.parseFloat(cursor.getString(cursor.getColumnIndex(COLUMN.TRAINING_EFFECT)));
                    int recoverTime = cursor.getInt(cursor.getColumnIndex(COLUMN.RECOVER_TIME));

                    String str = cursor.getString(cursor.getColumnIndex(COLUMN.ACTIVITY_SCORE));
                    // An empty activity score is read as 0 rather than passed to parseFloat, which
                    // would throw on it.
                    if(str.isEmpty()){
                        str = "0";
                    }
                    float activityScore = Float.parseFloat(str);
                    String vo2Max = cursor.getString(cursor.getColumnIndex(COLUMN.VO2_MAX));
                    String workId = cursor.getString(cursor.getColumnIndex(COLUMN.WORK_ID));

                    // Each stored int is mapped back to its enum through that type's own lookup
                    // method.
                    GoMoreType type = GoMoreType.getGoMoreTpye(cursor.getInt(cursor.getColumnIndex(COLUMN.SPORT_TYPE)));
                    GoMoreBreath breath = GoMoreBreath.getGoMoreBreath(cursor.getInt(cursor.getColumnIndex(COLUMN.BREATH)));
                    GoMoreMuscle muscle = GoMoreMuscle.getGoMoreMuscle(cursor.getInt(cursor.getColumnIndex(COLUMN.MUSCLE)));
                    GoMoreRpe rpe = GoMoreRpe.getGoMoreRpe(cursor.getInt(cursor.getColumnIndex(COLUMN.RPE)));
                    GoMoreTrainingEffect targetTrainingEffect = GoMoreTrainingEffect.getGoMoreRpe(cursor.getInt(cursor.getColumnIndex(COLUMN.TARGET_TRAINING_EFFECT)));
                    Boolean hasOperational = cursor.getInt(cursor.getColumnIndex(COLUMN.HAS_OPERATIONAL)) == 1 ? true : false;
                    String kcal = cursor.getString(cursor.getColumnIndex(COLUMN.KCAL));
                    String distance_km = cursor.getString(cursor.getColumnIndex(COLUMN.DISTANCE_KM));
                    String kcal_max = cursor.getString(cursor.getColumnIndex(COLUMN.KCAL_MAX));
                    String distance_max = cursor.getString(cursor.getColumnIndex(COLUMN.DISTANCE_MAX));

                    String zoneGroupStr = cursor.getString(cursor.getColumnIndex(COLUMN.ZONE_GROUP));
                    // Starts from a default ZoneGroup so that the empty string written for a null
                    // group still gives a non-null object.
                    ZoneGroup zoneGroup = new ZoneGroup();
                    if(!zoneGroupStr.isEmpty()) {
                        zoneGroup = new Gson().fromJson(zoneGroupStr, ZoneGroup.class);
                    }

                    resultList.add(new GoMoreExerciseCountsData(new Date(UtilTime.getMillisecond(startDate)), new Date(UtilTime.getMillisecond(stopDate)),
                            step, distance, kcal, distance_km, kcal_max, distance_max, hrm,
                            trainingEffect, recoverTime, activityScore, vo2Max, workId,
                            type, breath, muscle, rpe, targetTrainingEffect, hasOperational, zoneGroup));
                } while (cursor.moveToNext());
            }
        } finally {
            // Runs even when parsing a row throws, so the cursor is closed on every path.
            if (cursor != null) {
                cursor.close();
            }
        }

        return resultList;
    }


    /**
     * Looks up the record whose stored start equals ts for this device and returns null when none
     * matches. The start column is not read; the result's start date is ts itself. If several rows
     * match, each one overwrites result in turn, so the last row the cursor returns is the one
     * given back.
     */
    protected GoMoreExerciseCountsData querySingleGoMoreExerciseRecords(String tableName, String deviceMac, Date ts) {


        String[] columns = new String[] {
                COLUMN.STOPDATE, COLUMN.STEP, COLUMN.DISTANCE, COLUMN.KCAL, COLUMN.DISTANCE_KM,
                COLUMN.KCAL_MAX, COLUMN.DISTANCE_MAX,
                COLUMN.HRM, COLUMN.TRAINING_EFFECT, COLUMN.RECOVER_TIME, COLUMN.ACTIVITY_SCORE, COLUMN.VO2_MAX,COLUMN.WORK_ID,
                COLUMN.SPORT_TYPE,COLUMN.BREATH,COLUMN.MUSCLE,COLUMN.RPE,COLUMN.TARGET_TRAINING_EFFECT,COLUMN.HAS_OPERATIONAL,
                COLUMN.ZONE_GROUP
        };

        // The start time is written into the SQL text as a literal number, and only the MAC is
        // bound as an argument.
        String selection = getSingleSportSelection(ts);

        // Sorting by startdate does not fix the order here, because every matching row has the
        // same start value.
        Cursor cursor = mDB.query(true, tableName, columns, selection,
                new String[] {String.valueOf(deviceMac)}, null, null, getOrder(ORDER.ASC), null);


        GoMoreExerciseCountsData result = null;

        try {
            if (cursor.moveToFirst()) {
                do {
                    long stopDate = cursor.getLong(cursor.getColumnIndex(COLUMN.STOPDATE));
                    int step = cursor.getInt(cursor.getColumnIndex(COLUMN.STEP));
                    int distance = cursor.getInt(cursor.getColumnIndex(COLUMN.DISTANCE));
                    int hrm = cursor.getInt(cursor.getColumnIndex(COLUMN.HRM));
                    float trainingEffect = Float.parseFloat(cursor.getString(cursor.getColumnIndex(COLUMN.TRAINING_EFFECT)));
                    int recoverTime = cursor.getInt(cursor.getColumnIndex(COLUMN.RECOVER_TIME));

                    // Unlike the list reader, this parses the activity score directly, so an empty
                    // stored value throws NumberFormatException here.
                    float activityScore = Float.parseFloat(cursor.getString(cursor.getColumnIndex(COLUMN.ACTIVITY_SCORE)));
                    String vo2Max = cursor.getString(cursor.getColumnIndex(COLUMN.VO2_MAX));
                    String workId = cursor.getString(cursor.getColumnIndex(COLUMN.WORK_ID));

                    GoMoreType type = GoMoreType.getGoMoreTpye(cursor.getInt(cursor.getColumnIndex(COLUMN.SPORT_TYPE)));
                    GoMoreBreath breath = GoMoreBreath.getGoMoreBreath(cursor.getInt(cursor.getColumnIndex(COLUMN.BREATH)));
                    GoMoreMuscle muscle = GoMoreMuscle.getGoMoreMuscle(cursor.getInt(cursor.getColumnIndex(COLUMN.MUSCLE)));
                    GoMoreRpe rpe = GoMoreRpe.getGoMoreRpe(cursor.getInt(cursor.getColumnIndex(COLUMN.RPE)));
                    GoMoreTrainingEffect targetTrainingEffect = GoMoreTrainingEffect.getGoMoreRpe(cursor.getInt(cursor.getColumnIndex(COLUMN.TARGET_TRAINING_EFFECT)));
                    Boolean hasOperational = cursor.getInt(cursor.getColumnIndex(COLUMN.HAS_OPERATIONAL)) == 1 ? true : false;
                    String kcal = cursor.getString(cursor.getColumnIndex(COLUMN.KCAL));
                    String distance_km = cursor.getString(cursor.getColumnIndex(COLUMN.DISTANCE_KM));
                    String kcal_max = cursor.getString(cursor.getColumnIndex(COLUMN.KCAL_MAX));
                    String distance_max = cursor.getString(cursor.getColumnIndex(COLUMN.DISTANCE_MAX));

                    String zoneGroupStr = cursor.getString(cursor.getColumnIndex(COLUMN.ZONE_GROUP));
                    ZoneGroup zoneGroup = new ZoneGroup();
                    if(!zoneGroupStr.isEmpty()) {
                        zoneGroup = new Gson().fromJson(zoneGroupStr, ZoneGroup.class);
                    }

                    // Uses the caller's ts as the start date, so its milliseconds are kept even
                    // though the stored key holds only UtilTime.getUnixTime of it.
                    result = new GoMoreExerciseCountsData(ts, new Date(UtilTime.getMillisecond(stopDate)),
                        step, distance, kcal, distance_km, kcal_max, distance_max, hrm,
                        trainingEffect, recoverTime, activityScore, vo2Max, workId,
                        type, breath, muscle, rpe, targetTrainingEffect, hasOperational, zoneGroup);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Sort direction whose text is appended to the ORDER BY clause built by getOrder.
     */
    public enum ORDER {
        ASC ("ASC"),
        DESC ("DESC");

        private String val;

        private ORDER(String val) {
            this.val = val;
        }

        public String getVal() {
            return val;
        }
    }

    // The device MAC is bound as the single selection argument.
    private String getSelection() {
        return new StringBuffer()
                .append(COLUMN.DEVICE_MAC)
                .append("=")
                .append("?")
                .toString();
    }

    // The device MAC is bound as the single selection argument.
    private String getSingleSportSelection(Date ts) {
        // Converted the same way saveGoMoreExercise stores STARTDATE, so the equality test can
        // match a saved row exactly.
        long startDate = UtilTime.getUnixTime(ts.getTime());

        return new StringBuffer()
                .append(COLUMN.DEVICE_MAC)
                .append("=")
                .append("?")
                .append(" AND ")
                .append(COLUMN.STARTDATE)
                .append("=")
                .append(startDate)
                .toString();
    }

    /**
     * Builds the ORDER BY clause; for example, DESC gives "startdate DESC".
     */
    private String getOrder(final ORDER order) {
        return COLUMN.STARTDATE + " " + order.getVal();
    }

    /**
     * Deletes every row for the device in the named table, whatever its start time. Returns true
     * only if at least one row was removed.
     */
    public boolean deleteRecords(String tableName, String deviceMac) {
        return (mDB.delete(tableName, COLUMN.DEVICE_MAC + "=?", new String[] {String.valueOf(deviceMac)}) > 0);
    }
}
