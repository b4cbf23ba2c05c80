/*
 * Syncs a 30-minute workout from a fake B-series band into MainActivity, then shows FTabExercise.
 * It checks the list row, the figures on the workout's detail dialog, and that the dialog comes
 * back after the activity is recreated. The tab is added only after the sync reaches 100, so it
 * reads records that are already stored. Polling and view lookups use FTabBioTest's helpers.
 */
package com.ralneza.bodysensor.fragment.exercise;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.ixvanix.bluetooth.FakeBand;
import com.ralneza.bodysensor.BandApp;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

import static com.ralneza.bodysensor.fragment.bio.FTabBioTest.page;
import static com.ralneza.bodysensor.fragment.bio.FTabBioTest.runUntil;
import static com.ralneza.bodysensor.fragment.bio.FTabBioTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The exercise tab over a workout a sync read from a B-series band. */
@RunWith(RobolectricTestRunner.class)
public class FTabExerciseTest extends BandApp {
    private static final long MINUTE = 60000;

    @Test
    public void aSyncedWorkoutOpensWithItsFigures() throws Exception {
        FakeBand band = connect("B001");
        // start is a whole minute 90 minutes back. Thirty minutes of 100 steps make 3000 steps;
        // heart rate is 90 for the first 15 minutes and 120 after, so the shown maximum is 120.
        long start = System.currentTimeMillis() / MINUTE * MINUTE - 90 * MINUTE;
        for (int i = 0; i < 30; i++) {
            band.addSteps(new Date(start + i * MINUTE), 100);
            band.addHeartRate(new Date(start + i * MINUTE), i < 15 ? 90 : 120);
        }
        band.addExercise(new Date(start), new Date(start + 30 * MINUTE));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.triggerDeviceSync();
        assertTrue(runUntil(() -> activity.getSyncProgress() == 100, 30000));
        // the tab reads the records when it comes up
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FTabExercise()).commitNow();
        runUntil(() -> true, 100);

        // Only the first row is read; it is the one synced workout.
        View row = ((RecyclerView) activity.findViewById(R.id.exercise_list_recyclerView)).getChildAt(0);
        assertEquals("3000 30", text(row, R.id.text_exercise_step_data) + " " + text(row, R.id.text_exercise_min_data));
        row.performClick();
        runUntil(() -> true, 100);
        View page = page(activity, "df_bio_exercise_data");
        assertEquals("3000", text(page, R.id.sport_session_steps_data));
        assertEquals("00:30:00", text(page, R.id.sport_session_duration_data));
        assertEquals("Max 120 bpm", text(page, R.id.sport_session_hrm_max));
        // 3000 steps of 70 cm at 65 kg
        assertEquals("136.50", text(page, R.id.sport_session_calories_data));
        assertTrue(((LineChart) page.findViewById(R.id.hrm_chart)).getData().getEntryCount() > 0);
        // turned, the app rebuilds the page with the same record
        controller.recreate();
        runUntil(() -> true, 100);
        assertEquals("3000", text(page(controller.get(), "df_bio_exercise_data"), R.id.sport_session_steps_data));
    }
}
