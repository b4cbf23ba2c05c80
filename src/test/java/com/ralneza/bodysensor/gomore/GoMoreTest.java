/*
 * Runs the GoMore path end to end against a local GoMoreServer, reached through the gomore.api.url
 * property. A B061 band holding a ten-minute workout is connected. The resting heart rate dialog
 * then sets up GoMore and writes keys and a setting to the band, a sync stores the workout's
 * seconds, and GoMoreCalculateHandle sends them and stores the results that the exercise tab then
 * shows. tearDown closes the database, resets FakeBand, clears BleDeviceModel's static
 * sDeviceModel by reflection, stops the server and clears the property, so the next test starts
 * without any of this state.
 */
package com.ralneza.bodysensor.gomore;

import static com.ralneza.bodysensor.fragment.bio.FTabBioTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.ixvanix.bluetooth.FakeBand;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.command.gomore.network_api.GoMoreServer;
import com.ixvanix.bluetooth.command.gomore.sport.data.GoMoreExerciseCountsData;
import com.ralneza.bodysensor.BleDeviceModel;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.DeviceData;
import com.ralneza.bodysensor.data.ProfileData;
import com.ralneza.bodysensor.dialogfragment.DFRestingHeartRate;
import com.ralneza.bodysensor.fragment.exercise.FTabExercise;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GoMore on a band that has it, from the resting heart rate dialog to a calculated workout. */
@RunWith(RobolectricTestRunner.class)
public class GoMoreTest {
    private static final String MAC = "AA:BB:CC:DD:EE:03";
    private final GoMoreServer mServer = new GoMoreServer();

    /**
     * Declared to throw Exception because the field initializer calls the GoMoreServer
     * constructor, and Java requires every constructor to declare any checked exception thrown
     * from instance initializers.
     */
    public GoMoreTest() throws Exception {
    }

    @After
    public void tearDown() throws Exception {
        DBProgramData.getInstance().close();
        FakeBand.reset();
        Field model = BleDeviceModel.class.getDeclaredField("sDeviceModel");
        model.setAccessible(true);
        // Setting the static field to null through reflection drops the model cached during this
        // test.
        model.set(null, null);
        mServer.stop();
        System.clearProperty("gomore.api.url");
    }

    @Test
    public void restingHeartRateSetsUpTheBandAndASyncedWorkoutIsCalculated() throws Exception {
        System.setProperty("gomore.api.url", mServer.getUrl());
        // the app's data directory, which a device has (the workout file is written below it)
        new File(Environment.getDataDirectory(), "data/" + RuntimeEnvironment.getApplication().getPackageName()).mkdirs();
        FakeBand band = FakeBand.install(RuntimeEnvironment.getApplication(), MAC, "B061", "0B0C");
        // start is the beginning of the previous hour: 10:37 becomes 09:00.
        Date start = new Date((System.currentTimeMillis() / 3600000 - 1) * 3600000);
        // Ten minutes of 120 steps each, with a heart rate of 100 for the first four minutes and
        // 150 for the remaining six.
        for (int minute = 0; minute < 10; minute++) {
            band.addSteps(new Date(start.getTime() + minute * 60000), 120);
            band.addHeartRate(new Date(start.getTime() + minute * 60000), minute < 4 ? 100 : 150);
        }
        band.addExercise(start, new Date(start.getTime() + 600000));
        DBProgramData pd = DBProgramData.getInstance();
        ProfileData profile = new ProfileData();
        profile.name = "Ann";
        // GregorianCalendar months count from 0, so 5 is June; the birthday is stored in seconds.
        profile.birthday = new GregorianCalendar(1950, 5, 1).getTimeInMillis() / 1000;
        pd.saveUserProfile(profile);
        pd.setTargetDeviceMac(MAC);
        DeviceData device = pd.getUserDeviceByAddress(MAC);
        device.lastMinutesSyncTime = start.getTime() / 1000; // synced up to the workout's hour
        pd.updateUserDeviceData(device);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MGActivityTracker tracker = (MGActivityTracker) activity.getmMaxwellBLE();
        tracker.scan(0);
        assertTrue(FakeBand.idleUntil(() -> "B061".equals(tracker.getDeviceModelNumber(MAC)), 5000));
        tracker.stopScan();
        tracker.connect(MAC, 0);
        // The tracker has to report GoMore support and a device_id before the dialog below can set
        // the band up.
        assertTrue(FakeBand.idleUntil(() -> tracker.isSupportGoMore() && tracker.device_id != null, 5000));

        DFRestingHeartRate dialog = new DFRestingHeartRate();
        dialog.setOnRestingHeartRateListener(heartRate -> { });
        dialog.showHelper(activity);
        // This idles a full 100 ms so the dialog's view exists before its fields are filled.
        FakeBand.idleUntil(() -> false, 100);
        ((EditText) dialog.getView().findViewById(R.id.rest_heart_rate)).setText("52");
        dialog.getView().findViewById(R.id.btnOK).performClick();
        // Both conditions must hold: the device record is marked as set up, and the dialog has
        // closed.
        assertTrue(FakeBand.idleUntil(() -> pd.getUserDeviceByAddress(MAC).isGomoreInit && !dialog.isAdded(), 15000));
        assertEquals(52, (int) band.getSetting("restHeartRate"));
        // The tracker holds its keys in Base64, so they are decoded before being compared byte for
        // byte with what the band received under each id.
        assertArrayEquals(Base64.decode(tracker.checksum_01, Base64.DEFAULT), band.getGoMoreKey(0x55));
        assertArrayEquals(Base64.decode(tracker.secret_key, Base64.DEFAULT), band.getGoMoreKey(0x54));

        tracker.sync();
        // the sync ends by deleting the band's workouts (0x50)
        assertTrue(FakeBand.idleUntil(() -> band.getLastWrite("G50") != null, 30000));
        // The test expects 599 stored rows for the workout's 600-second window.
        assertEquals(599, pd.getGoMoreDataList(MAC, start, new Date(start.getTime() + 600000)).size());
        GoMoreCalculateHandle handle = new GoMoreCalculateHandle();
        // with no seconds stored for its time there is nothing to upload, and the handle is free again
        GoMoreExerciseCountsData empty = pd.querySingleGoMoreExerciseRecords(MAC, start);
        // Setting endTime to startTime leaves the record with no seconds in its span.
        empty.endTime = empty.startTime;
        handle.calculateGoMoreSport(activity, tracker, empty);
        assertTrue(FakeBand.idleUntil(handle::isCalculateSportFinish, 2000));
        handle.calculateGoMoreSport(activity, tracker, pd.querySingleGoMoreExerciseRecords(MAC, start));
        // The vo2Max setting shows the results reached the band as well as the database.
        assertTrue(FakeBand.idleUntil(() -> handle.isCalculateSportFinish() && band.getSetting("vo2Max") != null, 20000));
        // The band's seconds at rest + half the reserve or less, then at the peak, give the
        // service's figures: TRIMP 29.3, VO2max 15.3 * 150 / 52.
        GoMoreExerciseCountsData workout = pd.querySingleGoMoreExerciseRecords(MAC, start);
        assertTrue(workout.has_operational);
        assertEquals("5000", workout.workout_id);
        assertEquals(1.5f, workout.training_effect, 0f);
        assertEquals(10577, workout.recover_time);
        assertEquals("44.1", workout.vo2max);
        assertEquals(360, workout.fileHrZone.zone5.seconds);
        // The band holds vo2Max as the bits of a float, so Float.intBitsToFloat turns it back into
        // 44.1.
        assertEquals(44.1f, Float.intBitsToFloat(band.getSetting("vo2Max")), 0f);
        // a workout calculated already is not sent again, and the handle is free again
        handle.calculateGoMoreSport(activity, tracker, workout);
        assertTrue(FakeBand.idleUntil(handle::isCalculateSportFinish, 2000));
        // the exercise tab's summary shows the stored results
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FTabExercise()).commitNow();
        FakeBand.idleUntil(() -> false, 100);
        // The GoMore summary view becomes visible and shows the stored training effect and VO2max.
        View sum = activity.findViewById(R.id.view_gomore_sum_parameter);
        assertEquals(View.VISIBLE, sum.getVisibility());
        assertEquals("1.5 44.1", text(sum, R.id.training_effect_data) + " " + text(sum, R.id.txt_vo2_data));
    }
}
