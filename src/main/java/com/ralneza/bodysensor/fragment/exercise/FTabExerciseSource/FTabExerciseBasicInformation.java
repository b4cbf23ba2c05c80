/*
 * Fills an exercise summary view with the date, clock span, duration, distance, calories and step
 * count of one exercise record. The constructor binds the text views once, and either overload of
 * setExerciseBasicData can then be called, one for each record type. The private helpers turn the
 * record's Date pair and counts into display strings.
 */
package com.ralneza.bodysensor.fragment.exercise.FTabExerciseSource;

import android.view.View;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.BioExerciseCountsData;
import com.ixvanix.bluetooth.command.gomore.sport.data.GoMoreExerciseCountsData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FTabExerciseBasicInformation {
    private TextView mDataDate, mDataTime, mDuration, mDistance, mDistance_m, mCalories, mSteps;

    public FTabExerciseBasicInformation(View view) {
        mDataDate = (TextView) view.findViewById(R.id.hrv_date);
        mDataTime = (TextView) view.findViewById(R.id.data_time);

        mDuration = (TextView) view.findViewById(R.id.sport_session_duration_data);
        mDistance = (TextView) view.findViewById(R.id.sport_session_distance_data);
        mDistance_m = (TextView) view.findViewById(R.id.sport_session_distance_data_m);
        mCalories = (TextView) view.findViewById(R.id.sport_session_calories_data);
        mSteps = (TextView) view.findViewById(R.id.sport_session_steps_data);
    }

    /**
     * The step parameter is passed to setCalories as the stride length, and the record's own step
     * count is the count.
     */
    public void setExerciseBasicData(BioExerciseCountsData bioExerciseCountsData, double step, double weight) {
        mDataDate.setText(setDate(bioExerciseCountsData.startDate));
        mDataTime.setText(setDataTime(bioExerciseCountsData.startDate, bioExerciseCountsData.stopDate));
        mDuration.setText(setTime(bioExerciseCountsData.startDate, bioExerciseCountsData.stopDate));

        // distance is divided by 100000 for km and by 100 otherwise, so 250000 shows 2.50 km and
        // 4230 shows 42.30. The unit label is set in both branches.
        if (bioExerciseCountsData.distance >= 100000) {
            mDistance.setText(String.valueOf(new DecimalFormat("##0.00").format((float) bioExerciseCountsData.distance / 100000.0)));
            mDistance_m.setText("km");
        } else {
            mDistance.setText(String.valueOf(new DecimalFormat("##0.00").format((float) bioExerciseCountsData.distance / 100.0)));
            mDistance_m.setText("m");
        }

        mCalories.setText(setCalories(bioExerciseCountsData.step, step, weight));
        mSteps.setText(String.valueOf(bioExerciseCountsData.step));
    }

    /**
     * Uses the same steps and thresholds as the overload above, reading startTime, endTime and
     * steps from this record type.
     */
    public void setExerciseBasicData(GoMoreExerciseCountsData goMoreExerciseCountsData, double step, double weight) {
        mDataDate.setText(setDate(goMoreExerciseCountsData.startTime));
        mDataTime.setText(setDataTime(goMoreExerciseCountsData.startTime, goMoreExerciseCountsData.endTime));
        mDuration.setText(setTime(goMoreExerciseCountsData.startTime, goMoreExerciseCountsData.endTime));

        if (goMoreExerciseCountsData.distance >= 100000) {
            mDistance.setText(String.valueOf(new DecimalFormat("##0.00").format((float) goMoreExerciseCountsData.distance / 100000.0)));
            mDistance_m.setText("km");
        } else {
            mDistance.setText(String.valueOf(new DecimalFormat("##0.00").format((float) goMoreExerciseCountsData.distance / 100.0)));
            mDistance_m.setText("m");
        }

        mCalories.setText(setCalories(goMoreExerciseCountsData.steps, step, weight));
        mSteps.setText(String.valueOf(goMoreExerciseCountsData.steps));
    }


    /**
     * Multiplies counts by stride length divided by 100 and by weight divided by 1000, then rounds
     * to two decimals. For example, 1000 steps with stride 70 and weight 60 gives 1000 × 0.7 ×
     * 0.06 = 42.00. Zero steps always gives 0.00.
     */
    private String setCalories(int counts, double strideLength, double weight) {
        double count = counts;
        double length = strideLength;
        double weig = weight;

        double length_converse = length / 100;
        double burn_cal_converse = count * length_converse * (weig / 1000);

        return String.format("%.2f", burn_cal_converse);
    }

    /**
     * Formats the elapsed milliseconds as if they were a moment after the epoch. The formatter is
     * set to GMT so that no local offset is added: 5,400,000 ms prints as 01:30:00.
     */
    private String setTime(Date start, Date end) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        Long time_start_Long = start.getTime();
        Long time_stop_Long = end.getTime();

        time_stop_Long = time_stop_Long - time_start_Long;
        Date date_start = new Date(time_stop_Long);

        return sdf.format(date_start.getTime());
    }

    /**
     * Formats start and end separately in the default time zone with a 12-hour clock, for example
     * "9:05 AM - 10:35 AM".
     */
    private String setDataTime(Date start, Date end) {
        Long time_start_Long = start.getTime();
        Long time_stop_Long = end.getTime();

        Date date_start = new Date(time_start_Long);
        Date date_stop = new Date(time_stop_Long);

        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        long fistTime = date_start.getTime();
        long secondTime = date_stop.getTime();

        return sdf.format(fistTime) + " - " + sdf.format(secondTime);
    }

    /**
     * Prints the start day as year/month/day in the default time zone, such as 2024/03/07.
     */
    private String setDate(Date start) {
        Long time_start_Long = start.getTime();
        Date date_start = new Date(time_start_Long);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        long fistTime = date_start.getTime();

        return sdf.format(fistTime);
    }

}
