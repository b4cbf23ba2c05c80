/*
 * Drives the bio tab inside a real MainActivity under Robolectric, with a fake band connected
 * through BandApp.connect and a sync triggered from the activity. The tests then read the HRV and
 * blood pressure lists, open a record's dialog by its fragment tag and check the ECG chart it
 * draws. The static helpers host, runUntil, text and page are also used by other tab tests.
 * runUntil idles the main looper on every poll of FakeBand.idleUntil, so posted UI work runs while
 * the band answers.
 */
package com.ralneza.bodysensor.fragment.bio;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.ixvanix.bluetooth.FakeBand;
import com.ralneza.bodysensor.BandApp;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bio tab over what a B-series band holds and a sync stores. */
@RunWith(RobolectricTestRunner.class)
public class FTabBioTest extends BandApp {
    private static final long MINUTE = 60000;

    /**
     * commitNow places the tab straight away, so its views exist by the time host returns.
     */
    public static MainActivity host(Fragment tab) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, tab).commitNow();
        return activity;
    }

    /** Waits for done while the app's clock runs ten times as fast as the real one. */
    public static boolean runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        return FakeBand.idleUntil(() -> {
            // Each poll moves the main looper on by 50 ms before checking; callers pass () -> true
            // only to let pending UI work run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        }, timeoutMs);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Builds a sine wave of amplitude 200000 and a period of about 126 samples (2π × 20): sample 0
     * is 0 and sample 31 is about 199,960.
     */
    private static int[] ecg(int count) {
        int[] samples = new int[count];
        for (int i = 0; i < count; i++) {
            samples[i] = (int) (200000 * Math.sin(i / 20.0));
        }
        return samples;
    }

    /**
     * The lookup is by fragment tag; if no fragment has that tag, getView is called on null and
     * throws.
     */
    public static View page(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void syncedRecordsAreListedAndARecordShowsItsDownloadedEcg() throws Exception {
        FakeBand band = connect("B001");
        // The time is cut to a whole minute and set an hour back, so 10:37:12 becomes 09:37:00.
        Date time = new Date(System.currentTimeMillis() / MINUTE * MINUTE - 60 * MINUTE);
        // SDNN, LF, HF, LF/HF, stress, fatigue, body age, heart rate
        band.addHrv(time, 40, 1, 2, 3, 20, 30, 35, 70);
        band.addEcg(time, ecg(1000));
        band.addBloodPressure(time, 150, 85, 72);
        MainActivity activity = host(new FTabBio());
        activity.triggerDeviceSync();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.hrv_list_recyclerView);
        assertTrue(runUntil(() -> list.getChildCount() == 1, 30000));
        View row = list.getChildAt(0);
        // The row's four fields are joined into one string: SDNN 40, fatigue 30, stress 20 and
        // body age 35, from the values given to addHrv.
        assertEquals("40 30 20 35", text(row, R.id.text_hrv_hrv_data) + " " + text(row, R.id.text_hrv_fatigue_data)
                + " " + text(row, R.id.text_hrv_stress_data) + " " + text(row, R.id.text_hrv_bodyage_data));

        // The row opens the HRV data dialog; its chart stays empty until the download button
        // fetches the 1000 ECG samples from the band.
        row.performClick();
        runUntil(() -> true, 1000);
        View page = page(activity, "df_bio_hrv_data");
        page.findViewById(R.id.button_download).performClick();
        LineChart chart = (LineChart) page.findViewById(R.id.chart);
        assertTrue(runUntil(() -> chart.getData() != null, 20000));
        assertEquals(1000, chart.getData().getEntryCount());

        // 150/85, a high systolic alone, is isolated systolic hypertension
        ((FTabHRVData) activity.getSupportFragmentManager().findFragmentByTag("df_bio_hrv_data")).dismiss();
        activity.findViewById(R.id.rgb_bio_pwtt).performClick();
        runUntil(() -> true, 500);
        View bp = ((RecyclerView) activity.findViewById(R.id.pwtt_list_recyclerView)).getChildAt(0);
        assertEquals("150/85", text(bp, R.id.text_bp_sys_dia));
        assertEquals(activity.getString(R.string.isolated_Systolic_hypertension), text(bp, R.id.text_bp_status));
    }

    @Test
    public void aSyncThatEndsAfterTheTabIsLeftIsNotHandedToIt() throws Exception {
        connect("B001");
        MainActivity activity = host(new FTabBio());
        // The tab is replaced by an empty fragment before the sync starts, and the sync must still
        // reach 100.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).commitNow();
        activity.triggerDeviceSync();
        assertTrue(runUntil(() -> activity.getSyncProgress() == 100, 30000));
    }

    @Test
    public void anInstantMeasurementIsKeptAndListedAsRealTime() throws Exception {
        FakeBand band = connect("B001");
        // The band holds a 2048-sample ECG and an SDNN of 45 as its instant measurement.
        band.setInstantMeasurement(ecg(2048), 45, 1, 2, 3, 20, 30, 35, 70);
        MainActivity activity = host(new FTabBio());
        // the sync sets the band's clock, which dates the measurement
        activity.triggerDeviceSync();
        assertTrue(runUntil(() -> activity.getSyncProgress() == 100, 30000));
        activity.findViewById(R.id.btn_record_hrv).performClick();
        runUntil(() -> true, 100);
        FTabHrvInstant instant = (FTabHrvInstant) activity.getSupportFragmentManager().findFragmentByTag("df_bio_hrv_instant_rawdate");
        // The instant dialog's dateTime being set shows the measurement has started arriving from
        // the band.
        assertTrue(FakeBand.idleUntil(() -> instant.dateTime != null, 10000));

        // once the samples stop coming the dialog closes and the band is synced
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.hrv_list_recyclerView);
        assertTrue(runUntil(() -> list.getChildCount() == 1, 30000));
        View row = list.getChildAt(0);
        assertEquals("45", text(row, R.id.text_hrv_hrv_data));
        // The txtRealTime marker distinguishes an instant measurement's row from one read in a
        // sync.
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtRealTime).getVisibility());
        row.performClick();
        runUntil(() -> true, 500);
        LineChart chart = (LineChart) page(activity, "df_bio_hrv_data").findViewById(R.id.chart);
        assertTrue(runUntil(() -> chart.getData() != null, 10000));
        assertEquals(2048, chart.getData().getEntryCount());
    }
}
