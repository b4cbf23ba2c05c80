/*
 * Robolectric tests of the main screen's tabs hosted in MainActivity. They cover the home totals
 * after a sync, the daily goal sent to the band, the trend tab's week sums, sharing an image,
 * sleep entries, and switching between two bands. Data comes either from a FakeBand that a sync
 * reads or from records written straight into the DBProgramData singleton. idle advances the main
 * looper so that posted tasks and animations run. FakeBand.idleUntil and await instead wait on
 * conditions that the background sync work must meet.
 */
package com.ralneza.bodysensor.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvanix.bluetooth.FakeBand;
import com.ixvanix.bluetooth.MGPeripheral.DeviceModel;
import com.ixvanix.bluetooth.dao.DBManager;
import com.ixvanix.bluetooth.dao.Device;
import com.ralneza.bodysensor.BandApp;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.ActivityTrackerDBDelegate;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.DeviceData;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs, each hosted in MainActivity over the data a sync leaves in DBProgramData. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends BandApp {
    /**
     * Advances the paused main looper's clock by the given seconds and runs every task that falls
     * due in that span. Dialog shows and animation steps happen only through this call.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /**
     * Sets the target MAC before the activity is built, so the tab reads MAC's records. setup
     * takes the activity through create, start and resume. commitNow attaches the tab at once, so
     * its views exist when the method returns.
     */
    private static MainActivity host(Fragment tab) {
        DBProgramData.getInstance().setTargetDeviceMac(MAC);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, tab).commitNow();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Works on a clone so the caller's calendar is left unchanged. The minutes and seconds carry
     * over from day, which callers pass as a day's start; for example, at(yesterday, 0, 13) is
     * yesterday at 13:00:00.
     */
    private static Date at(UtilCalendar day, int dayOffset, int hour) {
        UtilCalendar time = (UtilCalendar) day.clone();
        time.add(UtilCalendar.DAY_OF_MONTH, dayOffset);
        time.set(UtilCalendar.HOUR_OF_DAY, hour);
        return time.getTime();
    }

    @Test
    public void homeShowsTheTotalsOfTheSyncedDay() throws Exception {
        FakeBand band = connect("A200");
        UtilCalendar today = new UtilCalendar(null).getFirstSecondBDay();
        // Adds 3000 steps at the day's first minute and 2000 a minute later: 5000 in all.
        band.addSteps(today.getTime(), 3000);
        band.addSteps(new Date(today.getTime().getTime() + 60000), 2000);
        DBProgramData.getInstance().setPersonGoal(10000);
        MainActivity activity = host(new FTabHome());

        activity.findViewById(R.id.button_home_sync).performClick();
        // Waits for the sync to end; the two seconds of looper time after it let the home screen
        // finish updating.
        assertTrue(FakeBand.idleUntil(() -> !activity.isSyncing(), 30000));
        idle(2);

        // 5000 steps of a 70 cm stride are 3.5 km; at 65 kg that is 236 kcal
        assertEquals("5000", text(activity, R.id.fhTextUserStep));
        assertEquals("3.50", text(activity, R.id.fhTextDistance));
        assertEquals("236", text(activity, R.id.fhTextCalories));
        // The goal button shows the 10000 set before the activity was built.
        assertEquals("10000", text(activity, R.id.btn_home_use_goal));
    }

    /** The band gets the goal when it is set up on connecting, and a goal saved from home at once. */
    @Test
    public void theDailyGoalReachesTheBand() throws Exception {
        // The goal is set before connecting, so the first wait proves the connection setup sends
        // it without any screen open.
        DBProgramData.getInstance().setPersonGoal(9000);
        FakeBand band = connect("A200");
        assertTrue(FakeBand.idleUntil(() -> Integer.valueOf(9000).equals(band.getSetting("goal")), 5000));
        MainActivity activity = host(new FTabHome());
        activity.findViewById(R.id.btn_home_use_goal).performClick();
        // One second of looper time lets the goal dialog fragment show before it is looked up by
        // its tag.
        idle(1);
        DialogFragment goal = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("df_goal_setting");
        ((EditText) goal.getDialog().findViewById(R.id.edit_daily_goal)).setText("12000");
        goal.getDialog().findViewById(R.id.btnOK).performClick();
        // No sync is triggered, so 12000 reaching the band shows that saving the dialog sends the
        // goal directly.
        assertTrue(FakeBand.idleUntil(() -> Integer.valueOf(12000).equals(band.getSetting("goal")), 5000));
    }

    @Test
    public void trendSumsTheWeekBefore() {
        // Takes the start of this week and moves it back seven days, so both records fall in the
        // previous week. The week view's previous button reaches that week.
        UtilCalendar lastWeek = new UtilCalendar(null).getFirstSecondBWeek();
        lastWeek.add(UtilCalendar.DAY_OF_MONTH, -7);
        DBProgramData.getInstance().setPersonGoal(3500);
        ActivityTrackerDBDelegate delegate = new ActivityTrackerDBDelegate(DBProgramData.getInstance());
        // The records sit on the first and seventh day of that week; their last arguments, 3000
        // and 4000, add up to the 7000 shown.
        delegate.updateDailyEnergyRecord(MAC, at(lastWeek, 0, 0), 100, 3000);
        delegate.updateDailyEnergyRecord(MAC, at(lastWeek, 6, 0), 100, 4000);
        MainActivity activity = host(new FTabTrend());

        activity.findViewById(R.id.rgb_trend_week).performClick();
        activity.findViewById(R.id.btn_trend_previous).performClick();
        assertEquals("7000", text(activity, R.id.text_trend_activity_main));
        // Only the 4000-step day reaches the goal of 3500, so one of seven days meets it.
        assertEquals("1/7", text(activity, R.id.text_trend_activity_goal));
        // 7000 steps of a 70 cm stride
        assertEquals("4.90", text(activity, R.id.text_trend_activity_distance));
    }

    /**
     * A second address, distinct from MAC, for the band that is paired first.
     */
    private static final String OTHER_MAC = "AA:BB:CC:DD:EE:08";

    /** A second band in range, an A200 paired first with its sync dates at today's start, and the app started on the band of the model. */
    private static MainActivity startWithTwoBands(String model) throws Exception {
        // Registers OTHER_MAC as an A200 device before any app data refers to it.
        DBManager.getInstance(app()).addDevice(new Device(OTHER_MAC, DeviceModel.POWER_WATCH_A200.getValue()));
        DBProgramData pd = DBProgramData.getInstance();
        // Targets OTHER_MAC first so that getUserDeviceByAddress returns that device's record.
        pd.setTargetDeviceMac(OTHER_MAC);
        DeviceData paired = pd.getUserDeviceByAddress(OTHER_MAC);
        // The chained assignment gives all three sync times the same unix second, the start of
        // today.
        paired.lastMinutesSyncTime = paired.lastHourlySyncTime = paired.lastDailySyncTime =
                new UtilCalendar(null).getFirstSecondBDay().getUnixTime();
        pd.updateUserDeviceData(paired);
        connect(model);
        // Clearing the first-start flag makes the activity build as on a later start.
        SharedPrefWrapper.getInstance().setAppFirstStart(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One second of looper time lets the activity's start-up work posted to the main thread
        // run.
        idle(1);
        return activity;
    }

    /** The home logo's list, and the band paired first. */
    private static void switchToTheFirstBand(MainActivity activity) {
        // The logo opens the switch dialog; the idle lets the dialog show before it is looked up
        // by its tag.
        activity.findViewById(R.id.button_home_logo).performClick();
        idle(1);
        ListView devices = (ListView) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("dlg_switch_devices")).getDialog().findViewById(R.id.lv_devices);
        // Clicks position 0 with no row view and an id of 0.
        devices.performItemClick(null, 0, 0);
    }

    @Test
    public void aSwitchToABandOfTheSameKindShowsItsHome() throws Exception {
        // The first band is installed with 4321 steps at the start of today, inside the range its
        // sync times allow.
        FakeBand other = FakeBand.install(app(), OTHER_MAC, "A200", "1A2B");
        other.addSteps(new UtilCalendar(null).getFirstSecondBDay().getTime(), 4321);
        MainActivity activity = startWithTwoBands("A200");

        switchToTheFirstBand(activity);
        UtilCalendar today = new UtilCalendar(null);
        // The wait ends only when the sync is over and OTHER_MAC's hourly steps for today sum to
        // exactly 4321. That proves the sync read the band switched to.
        assertTrue(await(() -> !activity.isSyncing() && DBProgramData.getInstance().queryHourlyData(
                today.getFirstSecondBDay(), today.getLastSecondBDay(), OTHER_MAC).stream().mapToInt(h -> h.mStep).sum() == 4321, 30000));
        idle(2); // the ring's animation ends
        assertEquals("4321", text(activity, R.id.fhTextUserStep));
        assertTrue(activity.findViewById(R.id.fhTextUserStep).isShown());
    }

    @Test
    public void theBioHomeSwitchesToABandOfTheOtherKind() throws Exception {
        FakeBand.install(app(), OTHER_MAC, "A200", "1A2B");
        MainActivity activity = startWithTwoBands("B001");
        FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        // Starting on a B001 shows the bio home tab.
        assertEquals("NEW_HOME", tabs.getCurrentTabTag());

        switchToTheFirstBand(activity);
        // The switch to the A200 starts a sync; after it completes, the latest dialog is confirmed
        // with its OK button.
        assertTrue(await(() -> activity.getSyncProgress() == 100, 30000));
        idle(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        idle(1);
        // After the confirmation, the tab host holds four tabs and shows the step home.
        assertEquals(4, tabs.getTabWidget().getTabCount());
        assertEquals("HOME", tabs.getCurrentTabTag());
        assertTrue(activity.findViewById(R.id.fhTextUserStep).isShown());
    }

    @Test
    public void shareSendsTheTrendImage() throws Exception {
        MainActivity activity = host(new FTabTrend());
        // Share first goes through AndPermission's flow for the storage permission.
        activity.findViewById(R.id.imb_share).performClick();
        // AndPermission's activity, which the system starts only if the manifest declares it, checks
        // for a rationale, then is started again to ask; the user grants
        Intent check = shadowOf(activity).getNextStartedActivity();
        // resolveActivity returns an activity only when the manifest declares PermissionActivity;
        // null here would mean the flow could never start.
        assertNotNull(app().getPackageManager().resolveActivity(check, 0));
        // The first started intent runs the rationale check. The next started intent is the
        // request, built separately so it can receive the result.
        Robolectric.buildActivity(PermissionActivity.class, check).setup();
        PermissionActivity ask = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The grant is recorded in the shadow before the result is delivered, with the request
        // code that was really asked.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(1);

        // The chooser wraps the send intent; opening and decoding its stream proves the shared URI
        // holds a readable image.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(BitmapFactory.decodeStream(app().getContentResolver().openInputStream(image)));
    }

    @Test
    public void aSleepEntryIsAddedAndDeleted() {
        DBProgramData pd = DBProgramData.getInstance();
        UtilCalendar yesterday = new UtilCalendar(null).getFirstSecondBDay();
        yesterday.add(UtilCalendar.DAY_OF_MONTH, -1);
        // Stores yesterday's 13:00–14:00 session as the one already present.
        pd.saveSleepLog(MAC, yesterday.getTime(), at(yesterday, 0, 13), at(yesterday, 0, 14));
        MainActivity activity = host(new FTabTrend());
        activity.findViewById(R.id.rgb_trend_sleep).performClick();

        // a new entry runs from the profile's bedtime last night (22:00) to its wake-up (07:00)
        activity.findViewById(R.id.view_add_sleep_entry).performClick();
        idle(1);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("df_log_sleep_entry"))
                .getDialog().findViewById(R.id.btnOK).performClick();
        idle(1);
        // After adding, yesterday holds two sessions: the stored one and the new one, which starts
        // yesterday night.
        assertEquals(2, pd.querySleepLogSize(yesterday, MAC));
        // it belongs to the day it starts: one day back, the day's last session
        activity.findViewById(R.id.btn_trend_previous).performClick();
        // The label ends with ", 2/2", showing the new session is yesterday's second and last.
        assertTrue(text(activity, R.id.text_trend_range).endsWith(", 2/2"));

        activity.findViewById(R.id.imgbtn_trend_sd_delete).performClick();
        idle(1);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dlg_message_yn"))
                .getDialog().findViewById(R.id.btnOK).performClick();
        idle(1);
        assertEquals(1, pd.querySleepLogSize(yesterday, MAC));
        // The remaining session starts at 13:00, so the deleted session is the new one. The times
        // are compared in unix seconds, hence the division by 1000.
        assertEquals(at(yesterday, 0, 13).getTime() / 1000, pd.querySleepLog(yesterday, 0, MAC).mStartTime.getUnixTime());
    }
}
