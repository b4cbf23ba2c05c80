/*
 * Runs MainActivity under Robolectric through the first-start flow (welcome, profile, pairing,
 * goal) and through the start of an app whose band is already paired. The tests act through views,
 * the first-start container's nextStep and the DBProgramData and SharedPrefWrapper singletons.
 * They move time by idling the main looper. The database singleton and the static BleDeviceModel
 * and PhoneAlertManager instances outlive a test, so tearDown closes and clears them through
 * reflection. The paired-band tests also clear them before installing their fake band.
 * startWithPairedBand seeds the database and the Bluetooth device list, then waits for the
 * automatic sync to reach 100 percent.
 */
package com.ralneza.bodysensor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.DeviceData;
import com.ralneza.bodysensor.fragment.FContainerFirst;
import com.ralneza.bodysensor.fragment.FSearchDevices;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ixvanix.bluetooth.FakeBand;
import com.ixvanix.bluetooth.MGPeripheral.DeviceModel;
import com.ixvanix.bluetooth.dao.DBManager;
import com.ixvanix.bluetooth.dao.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Each test starts from a new app: the singletons MXWApp makes are let go. */
    @After
    public void tearDown() throws Exception {
        // The database is closed before the static instances are dropped, so the next test opens
        // it again instead of inheriting an open handle.
        DBProgramData.getInstance().close();
        forgetBandAndAlerts();
    }

    private static void forgetBandAndAlerts() throws Exception {
        FakeBand.reset();
        for (Class<?> type : new Class<?>[]{BleDeviceModel.class, PhoneAlertManager.class}) {
            // Each class keeps its instance in a differently named private static field:
            // sDeviceModel in BleDeviceModel, sManager in PhoneAlertManager.
            Field instance = type.getDeclaredField(type == BleDeviceModel.class ? "sDeviceModel" : "sManager");
            instance.setAccessible(true);
            // A null target is how Field.set reaches a static field; the stored instance is
            // dropped.
            instance.set(null, null);
        }
        // a tap in the next test's clock, which starts again, is not taken for a double tap
        Field lastClick = MXWApp.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, -1000L);
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by whole seconds and runs every task that falls due by
        // then, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void firstStartShowsTheWelcomePageThenTheProfile() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a first start the activity adds the first-start container under TAG_CONTAINER_FIRST.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_CONTAINER_FIRST) instanceof FContainerFirst);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.first_view_pager);
        // the welcome logo has faded in and gone, and the profile page followed
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgLogo).getVisibility());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theSavedProfileLeadsToPairing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ten seconds of looper time let the welcome page pass, so the profile page is current
        // before it is filled in.
        idle(10);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.first_view_pager);
        View profile = activity.findViewById(R.id.profile_layout);
        ((EditText) profile.findViewById(R.id.edit_username)).setText("Ann");
        profile.findViewById(R.id.btnOK).performClick();
        idle(1);
        assertEquals("Ann", DBProgramData.getInstance().getPersonName());
        // Saving the profile moves the pager from the profile page at index 1 to the pairing page
        // at index 2.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aSavedProfileAndGoalLeadToTheMainScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(10);
        View profile = activity.findViewById(R.id.profile_layout);
        ((EditText) profile.findViewById(R.id.edit_username)).setText("Ann");
        profile.findViewById(R.id.btnOK).performClick();
        // no band: on past the pairing page to the goal
        ((FContainerFirst) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_CONTAINER_FIRST)).nextStep();
        idle(1);
        View goal = activity.findViewById(R.id.goal_layout);
        ((EditText) goal.findViewById(R.id.edit_daily_goal)).setText("8000");
        // Saving an 8000-step goal ends the first start: the flag is cleared and the tabbed home
        // screen with its four tabs replaces the container.
        goal.findViewById(R.id.btnOK).performClick();
        idle(1);
        assertFalse(SharedPrefWrapper.getInstance().isAppFirstStart());
        FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        assertEquals(4, tabs.getTabWidget().getTabCount());
        assertEquals("HOME", tabs.getCurrentTabTag());
        // The home screen reads the saved name and goal back; the goal button shows the number as
        // text.
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.home_profile_name)).getText().toString());
        assertEquals("8000", ((TextView) activity.findViewById(R.id.btn_home_use_goal)).getText().toString());
    }

    @Test
    public void skippingPairingThenSyncKeepsTheAppUp() {
        // a band in range (Bluetooth on), which the user does not pair
        FakeBand.install(RuntimeEnvironment.getApplication(), "AA:BB:CC:DD:EE:01", "B001", "1A2B");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(10);
        View profile = activity.findViewById(R.id.profile_layout);
        ((EditText) profile.findViewById(R.id.edit_username)).setText("Ann");
        profile.findViewById(R.id.btnOK).performClick();
        idle(1);
        // Skipping pairing leaves no target band, although one is in range.
        activity.findViewById(R.id.view_skip_pair).performClick();
        idle(1);
        // no band paired: nothing to connect
        activity.findViewById(R.id.button_home_sync).performClick();
        idle(1);
        assertFalse(activity.isConnected());
        // With no paired band, sync leaves the activity unconnected and the sync button still
        // shown.
        assertTrue(activity.findViewById(R.id.button_home_sync).isShown());
    }

    @Test
    public void aBandInRangeIsPairedAndBecomesTheTarget() throws Exception {
        String mac = "AA:BB:CC:DD:EE:01";
        FakeBand.install(RuntimeEnvironment.getApplication(), mac, "B001", "1A2B");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FContainerFirst) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_CONTAINER_FIRST)).nextStep();
        idle(1);
        // nextStep was called without saving a profile, going to the pairing page; view_next there
        // starts the search that fills rv_devices.
        activity.findViewById(R.id.view_next).performClick();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_devices);
        assertTrue(FakeBand.idleUntil(() -> list.getAdapter().getItemCount() > 0, 5000));
        ((FSearchDevices.DeviceAdapter) list.getAdapter()).mOnItemClickedListener.onItemClicked(0);
        // the pair code is shown; the first sync is to reach 14 days back
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        final DBProgramData pd = DBProgramData.getInstance();
        // The target address is set asynchronously after the dialog is answered, so the test polls
        // for up to ten seconds.
        assertTrue(FakeBand.idleUntil(() -> mac.equals(pd.getTargetDeviceMac()), 10000));
        UtilCalendar firstSync = new UtilCalendar(null);
        firstSync.add(UtilCalendar.DAY_OF_MONTH, -14);
        // The expected value is the first second of the day 14 days back in unix seconds; for
        // example, on the 20th of a month it is the start of the 6th.
        assertEquals(firstSync.getFirstSecondBDay().getUnixTime(), pd.getUserDeviceByAddress(mac).lastHourlySyncTime);
        idle(1);
        // One more second lets the pairing page show its next button.
        assertTrue(activity.findViewById(R.id.next).isShown());
    }

    /**
     * The address that startWithPairedBand pairs and that both paired-band tests query.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:02";

    /**
     * The app starting again after a first start that paired the band with its sync dates days
     * back (what DFAddNewDevice stores): BleDeviceModel connects on its own, MainActivity syncs.
     * The activity comes back from a saved state, so it makes no container: the main screen is not
     * under test here.
     */
    private static void startWithPairedBand(DeviceModel model, int days) throws Exception {
        DBProgramData pd = DBProgramData.getInstance();
        pd.setTargetDeviceMac(MAC);
        DeviceData device = pd.getUserDeviceByAddress(MAC);
        // All three sync times point at the first second of the day that many days back, so the
        // first sync starts there.
        device.lastMinutesSyncTime = device.lastHourlySyncTime = device.lastDailySyncTime = day(-days).getUnixTime();
        pd.updateUserDeviceData(device);
        SharedPrefWrapper.getInstance().setAppFirstStart(false);
        // The band is also recorded in the Bluetooth library's device list with its model value,
        // next to the app's own device row.
        DBManager.getInstance(RuntimeEnvironment.getApplication()).addDevice(new Device(MAC, model.getValue()));
        // the phone's alarm sound, which alerts play
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // BleDeviceModel is initialised before the activity is built.
        BleDeviceModel.initInstance(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup(new Bundle()).get();
        // CONNECTION_DELAY is in milliseconds; integer division gives whole seconds, and the poll
        // that follows covers any remainder.
        idle(BleDeviceModel.CONNECTION_DELAY / 1000);
        // Both paired-band tests read the database only after the sync progress has reached 100,
        // polled for up to 60 seconds.
        assertTrue(FakeBand.idleUntil(() -> activity.getSyncProgress() == 100, 60000));
    }

    private static UtilCalendar day(int offset) {
        UtilCalendar day = new UtilCalendar(null);
        day.add(UtilCalendar.DAY_OF_MONTH, offset);
        // The first second of the day offset days from today; day(0) is the start of today.
        return day.getFirstSecondBDay();
    }

    private static Date at(UtilCalendar day, int hour) {
        // Cloned so the caller's day is left as it was; the result is hour:05 on that day.
        UtilCalendar time = (UtilCalendar) day.clone();
        time.set(UtilCalendar.HOUR_OF_DAY, hour);
        time.set(UtilCalendar.MINUTE, 5);
        return time.getTime();
    }

    @Test
    public void aPairedClassicBandIsSyncedFourteenDaysBackAtTheStart() throws Exception {
        // Drops singletons left by an earlier test before this test's band and BleDeviceModel are
        // set up.
        forgetBandAndAlerts();
        FakeBand band = FakeBand.install(RuntimeEnvironment.getApplication(), MAC, "A200", "1A2B");
        // The 90 steps 15 days back lie before the 14-day start, and the 70 steps 10 days back lie
        // inside it.
        band.addSteps(at(day(-15), 9), 90);
        band.addSteps(at(day(-10), 9), 70);
        band.setVersions("2.0.7", "H3", "1.1", "SN0042");
        band.setBattery(15);
        startWithPairedBand(DeviceModel.POWER_WATCH_A200, 14);

        DBProgramData pd = DBProgramData.getInstance();
        assertTrue(pd.queryDailyData(day(-15), day(-15).getLastSecondBDay(), day(0), MAC).isEmpty());
        // Day -15 stays empty and day -10 holds 70, so the sync kept only data from its start date
        // onward.
        assertEquals(70, pd.queryDailyData(day(-10), day(-10).getLastSecondBDay(), day(0), MAC).get(0).mStep);
        // what the firmware row and the low-battery alert show
        assertEquals("2.0.7", pd.getUserDeviceByAddress(MAC).fwRevision);
        // A battery level of 15 must leave the low-battery alert as the latest dialog, recognised
        // by its title.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dlg_bt_device_low_battery_title),
                ((TextView) alert.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void aPairedBSeriesBandIsSyncedOneDayBackAtTheStart() throws Exception {
        forgetBandAndAlerts();
        FakeBand band = FakeBand.install(RuntimeEnvironment.getApplication(), MAC, "B001", "1A2B");
        // With a one-day start, the steps two days back fall outside the sync, while yesterday's
        // 45 steps and the blood pressure fall inside it.
        band.addSteps(at(day(-2), 10), 90);
        band.addSteps(at(day(-1), 10), 45);
        band.addBloodPressure(at(day(-1), 11), 121, 79, 70);
        startWithPairedBand(DeviceModel.SID2_WATCH_B001, 1);

        DBProgramData pd = DBProgramData.getInstance();
        // The minute-step sum over day -2 is 0 and over day -1 is 45.
        assertEquals(0, pd.querySumMinutesStep(MAC, day(-2).getTime(), day(-1).getTime()).step);
        assertEquals(45, pd.querySumMinutesStep(MAC, day(-1).getTime(), day(0).getTime()).step);
        assertEquals(121, pd.queryBioBp(MAC).get(0).sys);
    }
}
