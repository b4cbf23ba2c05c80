/*
 * Base fragment that holds heart-rate trend records and computes their highest and lowest values
 * for subclasses; calculateMaxAndMinHeartRate needs mTrendRecords to be non-null and writes
 * mHeartRateMax and mHeartRateMin.
 */
package com.ralneza.bodysensor.fragment;

import android.support.v4.app.Fragment;

import com.ralneza.bodysensor.data.heart.HeartRateTrendData;

import java.util.List;

import timber.log.Timber;

public class FTrendHrm extends Fragment
{
    protected static final int MAX_HEART_RATE = 1000;
    protected static final int MIN_HEART_RATE = 0;

    protected List<HeartRateTrendData>            mTrendRecords;

    protected int    mHeartRateMax = 0;
    protected int    mHeartRateMin = 0;
    protected int    mHeartRateAvg = 0;

    protected void calculateMaxAndMinHeartRate()
    {
        // Max starts at the floor and min at the ceiling so the first valid record sets both;
        // invalid records are skipped.
        int max = MIN_HEART_RATE;
        int min = MAX_HEART_RATE;
        for ( HeartRateTrendData value : mTrendRecords )
        {
            HeartRateTrendData heartData = (HeartRateTrendData)value;

            if ( heartData.isValid() )
            {
                max = Math.max(heartData.getMax(), max);
                min = Math.min(heartData.getMin(), min);

                Timber.d(this.getClass().getSimpleName() + " > " + "max | min > " + max + " | " + min);
            }
        }

        mHeartRateMax = max;
        // If no record was valid, max stays 0 and min is reset from 1000 to 0; for example, valid
        // ranges 55–120 and 60–140 give a max of 140 and a min of 55.
        mHeartRateMin = (max > MIN_HEART_RATE) ? min : MIN_HEART_RATE;
    }
}
