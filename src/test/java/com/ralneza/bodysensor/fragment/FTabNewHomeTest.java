/*
 * Robolectric tests of the bio home fragment. The first test syncs a fake B001 band that holds
 * steps, heart rate, HRV and blood pressure, with sleep records written straight into the
 * database, then reads the figures the fragment shows. The second test stores one HRV record for a
 * 70-year-old and reads the rating. Both tests store the profile age through ageAndDelegate before
 * anything else is written. Both use FTabBioTest's host, runUntil and text helpers.
 */
package com.ralneza.bodysensor.fragment;

import android.view.View;

import com.ixvanix.bluetooth.FakeBand;
import com.ixvanix.bluetooth.activitytracker.type.bio.hrv.HrvTransHz;
import com.ixvanix.bluetooth.activitytracker.type.bio.hrv.HrvTransType;
import com.ixvanix.bluetooth.activitytracker.type.bio.hrv.HrvValue;
import com.ralneza.bodysensor.BandApp;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.ActivityTrackerDBDelegate;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.ProfileData;
import com.ralneza.bodysensor.util.UtilCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static com.ralneza.bodysensor.fragment.bio.FTabBioTest.host;
import static com.ralneza.bodysensor.fragment.bio.FTabBioTest.runUntil;
import static com.ralneza.bodysensor.fragment.bio.FTabBioTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bio devices' home: the latest record of each kind, and the HRV rating by age. */
@RunWith(RobolectricTestRunner.class)
public class FTabNewHomeTest extends BandApp {
    private static final long MINUTE = 60000;

    /**
     * Saves a profile with only the age set, then builds a delegate over the same DBProgramData
     * singleton. The age is therefore stored before the delegate writes any record and before the
     * fragment reads it.
     */
    private static ActivityTrackerDBDelegate ageAndDelegate(int age) {
        ProfileData profile = new ProfileData();
        profile.age = age;
        DBProgramData.getInstance().saveUserProfile(profile);
        return new ActivityTrackerDBDelegate(DBProgramData.getInstance());
    }

    @Test
    public void aSyncShowsTheLatestRecords() throws Exception {
        ActivityTrackerDBDelegate delegate = ageAndDelegate(40);
        // Takes the first second of today in milliseconds; every record below is placed at an
        // offset from it.
        long today = new UtilCalendar(null).getFirstSecondBDay().getTime().getTime();
        // today's sleep: awake, light, deep, deep, awake, light, deep, deep
        int[] moves = {30, 10, 0, 1, 25, 5, 0, 0};
        // Move count i goes into the 15-minute slot that starts at today + 15·i minutes, so the
        // eight counts cover the day's first two hours.
        for (int i = 0; i < moves.length; i++) {
            delegate.update15MinutesBasedMoveRecord(MAC, new Date(today + 15 * i * MINUTE), moves[i]);
        }
        // The sleep log is dated today, and its two later times fall 5 and 120 minutes after the
        // day's start, inside the eight move slots.
        delegate.updateSleepLogRecord(MAC, new Date(today), new Date(today + 5 * MINUTE), new Date(today + 120 * MINUTE));
        FakeBand band = connect("B001");
        // The two minutes of steps, 120 and 80, add up to the 200 that the steps figure must show.
        band.addSteps(new Date(today), 120);
        band.addHeartRate(new Date(today), 60);
        band.addSteps(new Date(today + MINUTE), 80);
        band.addHeartRate(new Date(today + MINUTE), 80);
        // The current time is rounded down to a whole minute and taken back one hour, so the HRV
        // and blood pressure readings lie in the past on a minute boundary.
        Date time = new Date(System.currentTimeMillis() / MINUTE * MINUTE - 60 * MINUTE);
        // SDNN, LF, HF, LF/HF, stress, fatigue, body age, heart rate
        band.addHrv(time, 40, 1, 2, 3, 20, 30, 35, 70);
        band.addBloodPressure(time, 118, 76, 70);
        MainActivity activity = host(new FTabNewHome());

        activity.findViewById(R.id.button_home_sync).performClick();
        // The sync runs in the background; runUntil keeps stepping the main looper until the
        // progress reads 100 or 30 seconds pass.
        assertTrue(runUntil(() -> activity.getSyncProgress() == 100, 30000));
        View home = activity.getWindow().getDecorView();
        // The body age of 35 and the fatigue/stress pair 30/20 come from the addHrv arguments in
        // the order its comment gives.
        assertEquals("200 35 30/20", text(home, R.id.steps_data) + " " + text(home, R.id.body_age_data) + " " + text(home, R.id.fatigue_data));
        // at 40 the lines are 55, 35 and 18: an SDNN of 40 is good
        assertEquals("good", text(home, R.id.heart_health_data_annotation2));
        assertEquals("118/76", text(home, R.id.pwtt_data));
        assertEquals("70", text(home, R.id.resting_data));
        // 6.03 points over 8 slots
        assertEquals("75", text(home, R.id.sleep_data));
    }

    @Test
    public void pastSixtySevenOnlyTheTopLineFallsWithAge() {
        // SDNN "10" is far below the 40 of the first test; only the age differs in how it is
        // rated.
        HrvValue hrv = new HrvValue();
        hrv.setBioHrvDataPartA("10", "1", "2", "3", 20);
        hrv.setBioHrvDataPartB(30, 60, 70, new Date(), HrvTransType.RECORD, HrvTransHz.Hz_512);
        // Writes the record straight into the database without any band or sync.
        ageAndDelegate(70).updateBioHrvDataRecord(MAC, hrv);
        // FTabBioTest.host does not set the target device, so it is set here for the fragment to
        // read this MAC's records.
        DBProgramData.getInstance().setTargetDeviceMac(MAC);

        // the lines are 16, 5 and 0: 10 is good (at 40 it would be bad)
        assertEquals("good", text(host(new FTabNewHome()).getWindow().getDecorView(), R.id.heart_health_data_annotation2));
    }
}
