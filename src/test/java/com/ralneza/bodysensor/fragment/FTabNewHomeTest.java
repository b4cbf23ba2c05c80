package com.ralneza.bodysensor.fragment;

import android.os.Looper;
import android.widget.TextView;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bio devices' home: the latest records of each kind, and the HRV rating by age. */
@RunWith(RobolectricTestRunner.class)
public class FTabNewHomeTest extends BandApp {
    private static final long MINUTE = 60000;

    private static MainActivity host() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FTabNewHome()).commitNow();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void setAge(int age) {
        ProfileData profile = new ProfileData();
        profile.age = age;
        DBProgramData.getInstance().saveUserProfile(profile);
    }

    private static long today() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    @Test
    public void aSyncShowsTheLatestRecords() throws Exception {
        setAge(40);
        // today's sleep session and its moves (awake, light, deep, deep, awake, light, deep, deep)
        ActivityTrackerDBDelegate delegate = new ActivityTrackerDBDelegate(DBProgramData.getInstance());
        int[] moves = {30, 10, 0, 1, 25, 5, 0, 0};
        for (int i = 0; i < moves.length; i++) {
            delegate.update15MinutesBasedMoveRecord(MAC, new Date(today() + 15 * i * MINUTE), moves[i]);
        }
        delegate.updateSleepLogRecord(MAC, new Date(today()), new Date(today() + 5 * MINUTE), new Date(today() + 120 * MINUTE));
        FakeBand band = connect("B001");
        band.addSteps(new Date(today()), 120);
        band.addSteps(new Date(today() + MINUTE), 80);
        band.addHeartRate(new Date(today()), 60);
        band.addHeartRate(new Date(today() + MINUTE), 80);
        Date time = new Date(System.currentTimeMillis() / MINUTE * MINUTE - 60 * MINUTE);
        // SDNN, LF, HF, LF/HF, stress, fatigue, body age, heart rate
        band.addHrv(time, 40, 1, 2, 3, 20, 30, 35, 70);
        band.addBloodPressure(time, 118, 76, 70);
        MainActivity activity = host();

        activity.findViewById(R.id.button_home_sync).performClick();
        assertTrue(FakeBand.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return activity.getSyncProgress() == 100;
        }, 30000));
        assertEquals("200", text(activity, R.id.steps_data));
        assertEquals("35", text(activity, R.id.body_age_data));
        assertEquals("30/20", text(activity, R.id.fatigue_data));
        // at 40 the lines are 55, 35 and 18: an SDNN of 40 is good
        assertEquals("40 good", text(activity, R.id.heart_health_data) + " " + text(activity, R.id.heart_health_data_annotation2));
        assertEquals("118/76", text(activity, R.id.pwtt_data));
        assertEquals("70", text(activity, R.id.resting_data));
        // 6.03 points over 8 slots
        assertEquals("75", text(activity, R.id.sleep_data));
    }

    @Test
    public void pastSixtySevenOnlyTheTopLineFallsWithAge() {
        setAge(70);
        DBProgramData.getInstance().setTargetDeviceMac(MAC);
        HrvValue hrv = new HrvValue();
        hrv.setBioHrvDataPartA("10", "1", "2", "3", 20);
        hrv.setBioHrvDataPartB(30, 60, 70, new Date(), HrvTransType.RECORD, HrvTransHz.Hz_512);
        new ActivityTrackerDBDelegate(DBProgramData.getInstance()).updateBioHrvDataRecord(MAC, hrv);

        // the lines are 16, 5 and 0: 10 is good (at 40 it would be bad)
        assertEquals("good", text(host(), R.id.heart_health_data_annotation2));
    }
}
