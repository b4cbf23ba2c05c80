/*
 * Wraps one SQLite table of per-device workout summaries and forwards every call, with this
 * table's name, to inherited DBGoMoreCountsRecord helpers. A row holds start and stop dates, step
 * and distance counts, kcal and distance figures kept as text, hrm, training effect, recover time,
 * activity score, vo2_max and work id. It also holds sport, breath, muscle, rpe and target
 * training effect choices, an operational flag and a zone group. Writes go through one of two
 * saveGoMoreExercise overloads; reads return GoMoreExerciseCountsData, either as a list per device
 * or as one workout found by its start time.
 */
package com.ralneza.bodysensor.data.user;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.data.DBGoMoreCountsRecord;
import com.ixvanix.bluetooth.command.gomore.network_api.type.GoMoreBreath;
import com.ixvanix.bluetooth.command.gomore.network_api.type.GoMoreMuscle;
import com.ixvanix.bluetooth.command.gomore.network_api.type.GoMoreRpe;
import com.ixvanix.bluetooth.command.gomore.network_api.type.GoMoreTrainingEffect;
import com.ixvanix.bluetooth.command.gomore.network_api.type.GoMoreType;
import com.ixvanix.bluetooth.command.gomore.network_api.workout_data.ZoneGroup;
import com.ixvanix.bluetooth.command.gomore.sport.data.GoMoreExerciseCountsData;

import java.util.Date;
import java.util.List;

public class DBUserGoMoreCountsRecord extends DBGoMoreCountsRecord {

    public static final String TABLE = "DBGoMoreCountsRecord";

    /**
     * Fails with SQLException if the table already exists. Columns such as kcal, training_effect,
     * activity_score and zone_group are TEXT, so SQLite's TEXT affinity stores numbers written
     * there as text. sport, breath, muscle, rpe, target_training_effect and has_operational are
     * INTEGER columns.
     */
    public static void createTable(final SQLiteDatabase db) {
        //Create Table
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY," +
                "deviceMac TEXT NOT NULL," +
                "startdate INTEGER," +
                "stopdate INTEGER," +
                "step INTEGER," +
                "distance INTEGER," +
                "kcal TEXT," +
                "distance_km TEXT," +
                "kcal_max TEXT," +
                "distance_max TEXT," +
                "hrm INTEGER," +
                "training_effect TEXT," +
                "recover_time INTEGER," +
                "activity_score TEXT," +
                "vo2_max TEXT," +
                "work_id TEXT," +
                "sport INTEGER," +
                "breath INTEGER," +
                "muscle INTEGER," +
                "rpe INTEGER," +
                "target_training_effect INTEGER," +
                "has_operational INTEGER," +
                "zone_group TEXT" +
                ");");
    }

    /**
     * Static, so every getInstance caller shares this one object until releaseInstance sets it to
     * null.
     */
    private static DBUserGoMoreCountsRecord _manager;

    private DBUserGoMoreCountsRecord(SQLiteDatabase db) {
        mDB = db;
    }

    synchronized public static DBUserGoMoreCountsRecord getInstance() {
        return _manager;
    }

    public static void init(SQLiteDatabase db) {
        if (_manager == null) {
            _manager = new DBUserGoMoreCountsRecord(db);
        }
    }

    public void releaseInstance() {
        _manager = null;
    }

    /**
     * Full form: each value comes from the caller and is passed to the inherited helper in the
     * same order as the columns after deviceMac, with zoneGroup last for zone_group.
     */
    public void saveGoMoreExercise(String deviceMac,
                                   Date startDate,
                                   Date stopDate,
                                   int step,
                                   int distance,
                                   String kcal,
                                   String distance_km,
                                   String kcal_max,
                                   String distance_max,
                                   int hrm,
                                   float training_effect,
                                   int recover_time,
                                   float activity_score,
                                   String vo2_max,
                                   String work_id,
                                   GoMoreType sport,
                                   GoMoreBreath breath,
                                   GoMoreMuscle muscle,
                                   GoMoreRpe rpe,
                                   GoMoreTrainingEffect target_training_effect,
                                   Boolean has_operational,
                                   ZoneGroup zoneGroup) {

        saveGoMoreExercise(TABLE, deviceMac, startDate, stopDate, step, distance, kcal, distance_km, kcal_max, distance_max, hrm, training_effect, recover_time, activity_score, vo2_max, work_id, sport, breath, muscle, rpe, target_training_effect, has_operational, zoneGroup);
    }

    /**
     * Short form for callers that have only the summary numbers. It writes vo2_max as "-1",
     * work_id as an empty string, sport run, BREATH_HARD, MUSCLE_SORENESS, RPE_L_HARD, aero_2_5 as
     * the target effect, has_operational false and a null zone group, so rows saved this way carry
     * these fixed values rather than measured ones.
     */
    public void saveGoMoreExercise(String deviceMac,
                                   Date startDate,
                                   Date stopDate,
                                   int step,
                                   int distance,
                                   String kcal,
                                   String distance_km,
                                   String kcal_max,
                                   String distance_max,
                                   int hrm,
                                   float training_effect,
                                   int recover_time,
                                   float activity_score) {
        saveGoMoreExercise(TABLE,
                deviceMac,
                startDate,
                stopDate,
                step,
                distance,
                kcal,
                distance_km,
                kcal_max,
                distance_max,
                hrm,
                training_effect,
                recover_time,
                activity_score,
                "-1",
                "",
                GoMoreType.run,
                GoMoreBreath.BREATH_HARD,
                GoMoreMuscle.MUSCLE_SORENESS,
                GoMoreRpe.RPE_L_HARD,
                GoMoreTrainingEffect.aero_2_5,
                false,
                null
        );
    }

    /**
     * Returns this device's rows with the DESC option passed to the inherited query.
     */
    public List<GoMoreExerciseCountsData> queryGoMoreExerciseRecords(String deviceMac) {
        List<GoMoreExerciseCountsData> datas = queryGoMoreExerciseRecords(TABLE, deviceMac, DBGoMoreCountsRecord.ORDER.DESC);
        return datas;
    }

    /**
     * Fetches a single workout of this device selected by its start time, rather than a list.
     */
    public GoMoreExerciseCountsData querySingleGoMoreExerciseRecords(String deviceMac, Date startTime) {
        GoMoreExerciseCountsData data = querySingleGoMoreExerciseRecords(TABLE, deviceMac, startTime);
        return data;
    }

    /**
     * Removes every row for the device from this table and returns the helper's boolean.
     */
    public boolean deleteGoMoreExerciseRecords(String deviceMac) {
        return deleteRecords(TABLE, deviceMac);
    }

}
