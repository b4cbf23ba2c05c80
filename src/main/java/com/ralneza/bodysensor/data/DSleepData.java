/*
 * A plain value holder: the constructor copies the four figures into public fields, which callers
 * read and may overwrite. Nothing is checked, so a score outside 0-100 is kept as given.
 */
package com.ralneza.bodysensor.data;

import com.ralneza.bodysensor.util.UtilCalendar;

/**
 * One day's sleep for the weekly, monthly and yearly sleep charts: the score (0-100), the minutes
 * slept and how often the sleeper woke.
 */
public class DSleepData {
    public UtilCalendar mDate;
    public double mScore;
    public double mDuration;
    public int mTimesWoke;

    public DSleepData(UtilCalendar date, double score, double duration, int timesWoke) {
        mDate = date;
        mScore = score;
        mDuration = duration;
        mTimesWoke = timesWoke;
    }
}
