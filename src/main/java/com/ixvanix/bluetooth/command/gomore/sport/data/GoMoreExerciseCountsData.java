/*
 * Holds the summary of one exercise session as public fields filled by a single constructor. It
 * mixes raw counters such as steps, integer distance and heart rate with string-typed calorie and
 * distance values and the GoMore network type enums. The constructor copies every argument, then
 * replaces any of the four string values that equals exactly "0" with "1". getSec derives the
 * session length from the two dates. getDistanceKm and getDistanceMax both format the integer
 * distance field.
 */
package com.ixvanix.bluetooth.command.gomore.sport.data;

import com.ixvanix.bluetooth.command.gomore.network_api.type.GoMoreBreath;
import com.ixvanix.bluetooth.command.gomore.network_api.type.GoMoreMuscle;
import com.ixvanix.bluetooth.command.gomore.network_api.type.GoMoreRpe;
import com.ixvanix.bluetooth.command.gomore.network_api.type.GoMoreTrainingEffect;
import com.ixvanix.bluetooth.command.gomore.network_api.type.GoMoreType;
import com.ixvanix.bluetooth.command.gomore.network_api.workout_data.ZoneGroup;

import java.util.Date;

public class GoMoreExerciseCountsData {

    /**
     * Either date may be null; getSec then reports 0.
     */
    public Date startTime,endTime;
    public int steps;
    public int distance;

    public int hrm;
    public float training_effect;
    public int recover_time;
    public float activity_score;
    /**
     * The empty defaults on vo2max and workout_id are always overwritten, since the only
     * constructor assigns both from its arguments.
     */
    public String vo2max = "";

    public String workout_id = "";
    public GoMoreType type_id;
    public GoMoreBreath breath;
    public GoMoreMuscle muscle;
    public GoMoreRpe rpe;
    public GoMoreTrainingEffect target_training_effect;
    public Boolean has_operational;

    /**
     * Kept as text; the constructor rewrites an exact "0" to "1" in each of these four.
     */
    public String kcal,distance_km,kcal_max,distance_max;
    public ZoneGroup fileHrZone;

    public GoMoreExerciseCountsData(Date startTime, Date endTime, int steps, int distance, String kcal, String distance_km, String kcal_max, String distance_max
            ,int hrm, float training_effect, int recover_time, float activity_score, String vo2max, String workout_id, GoMoreType type_id
            , GoMoreBreath breath, GoMoreMuscle muscle, GoMoreRpe rpe, GoMoreTrainingEffect target_training_effect
            , Boolean has_operational, ZoneGroup fileHrZone)
    {
        this.startTime = startTime;
        this.endTime = endTime;
        this.steps = steps;
        this.distance = distance;
        this.kcal = kcal;
        this.distance_km = distance_km;
        this.kcal_max = kcal_max;
        this.distance_max = distance_max;

        this.hrm = hrm;
        this.training_effect = training_effect;
        this.recover_time = recover_time;
        this.activity_score = activity_score;
        this.vo2max = vo2max;
        this.workout_id = workout_id;
        this.type_id = type_id;
        this.breath = breath;
        this.muscle = muscle;
        this.rpe = rpe;
        this.target_training_effect = target_training_effect;
        this.has_operational = has_operational;
        this.fileHrZone = fileHrZone;

        // Runs after all fields are assigned, so the replacement overwrites the raw copy. All four
        // strings must be non-null because equals is called on each. Only the exact text "0" is
        // replaced, so "0.0" or " 0" pass through unchanged.
        if(kcal.equals("0"))
        {
            this.kcal = "1";
        }
        if(distance_km.equals("0"))
        {
            this.distance_km = "1";
        }
        if(kcal_max.equals("0"))
        {
            this.kcal_max = "1";
        }
        if(distance_max.equals("0"))
        {
            this.distance_max = "1";
        }
    }

    /**
     * Truncates the millisecond difference toward zero, so 90,999 ms gives 90; an end before the
     * start gives a negative count.
     */
    public int getSec()
    {
        int sec = 0;
        if(endTime != null && startTime != null)
        {
            long diff = endTime.getTime() - startTime.getTime();
            sec = (int)(diff / 1000);
        }
        return sec;
    }

    public String getDistanceKm()
    {
        // Divides the integer distance by 1000 and then by 100, a factor of 100000 overall, so a
        // distance of 250000 gives "2.5".
        return Float.toString(((float) distance / (float)1000) / (float)100);
    }

    public String getDistanceMax()
    {
        // Applies the same formula as getDistanceKm to the integer distance, so both methods
        // return the same text and neither reads the string fields.
        return Float.toString(((float) distance / (float)1000) / (float)100);
    }

    @Override
    public String toString() {
        return "GoMoreExerciseCountsData{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", steps=" + steps +
                ", distance=" + distance +
                ", hrm=" + hrm +
                ", training_effect=" + training_effect +
                ", recover_time=" + recover_time +
                ", activity_score=" + activity_score +
                ", vo2max='" + vo2max + '\'' +
                ", workout_id='" + workout_id + '\'' +
                ", type_id=" + type_id +
                ", breath=" + breath +
                ", muscle=" + muscle +
                ", rpe=" + rpe +
                ", target_training_effect=" + target_training_effect +
                ", has_operational=" + has_operational +
                ", kcal='" + kcal + '\'' +
                ", distance_km='" + distance_km + '\'' +
                ", kcal_max='" + kcal_max + '\'' +
                ", distance_max='" + distance_max + '\'' +
                ", fileHRZone=" + fileHrZone +
                '}';
    }
}
