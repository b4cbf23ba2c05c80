/*
 * Drives the settings dialogs inside a MainActivity built by Robolectric, with or without a
 * FakeBand connected through BandApp's connect, and checks what each dialog stores in
 * DBProgramData or SharedPrefWrapper and what it writes to the band. Every test calls start first,
 * then opens a dialog with show and walks through it with click, finding views by fragment tag.
 * Band writes are read with getLastWrite under a string key and are polled with idleUntil, because
 * they arrive only after the main looper has run.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.ixvanix.bluetooth.FakeBand;
import com.ralneza.bodysensor.BandApp;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.ActivityTrackerDBDelegate;
import com.ralneza.bodysensor.data.ReminderData;
import com.ralneza.bodysensor.notification.PackageInfoInfoAdapter;
import com.ralneza.bodysensor.util.UtilCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings dialogs, on the main screen's activity, with the band stand-in connected. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest extends BandApp {
    private MainActivity mActivity;
    private FakeBand mBand;
    private DBProgramData mPD;

    private void start(boolean connect) throws Exception {
        if (connect) {
            // The band is connected before the activity is built, and only when the test asks for
            // it.
            mBand = connect("A200");
        }
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // show dialogs at once.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mPD = DBProgramData.getInstance();
    }

    private View view(String tag, int id) {
        // A tag that is not shown gives a null fragment here, which ends in a NullPointerException
        // rather than a failed assertion.
        return ((DFBase) mActivity.getSupportFragmentManager().findFragmentByTag(tag)).getView().findViewById(id);
    }

    /** Taps, then lets a second pass so the next tap is not taken for a double tap. */
    private void click(String tag, int id) {
        view(tag, id).performClick();
        // idleFor moves the looper's clock forward one second and runs the delayed work that falls
        // due in that time as well.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private void show(DFBase dialog) {
        dialog.showHelper(mActivity);
        // idle runs only what is due now, which is enough for the dialog's transaction to commit.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewReminderIsStoredAndSentToTheBandsFirstSlot() throws Exception {
        start(true);
        show(new DFReminder());
        // Add opens df_reminder_new, its tag row opens df_reminder_tag, the pill box and OK return
        // the tag, and OK on the new reminder saves it and sends it.
        click("df_reminder", R.id.reminder_add);
        click("df_reminder_new", R.id.view_reminder_tag);
        click("df_reminder_tag", R.id.chkBoxPill);
        click("df_reminder_tag", R.id.btnOK);
        click("df_reminder_new", R.id.btnOK);

        // The first stored reminder is taken as the one just made.
        ReminderData saved = mPD.queryReminderData().get(0);
        assertEquals(mActivity.getString(R.string.pill), saved.tag);
        // The G3400 write is read only after G3409 arrives, which relies on slot 0 being written
        // no later than slot 9.
        assertTrue(FakeBand.idleUntil(() -> mBand.getLastWrite("G3409") != null, 5000));
        // slot, on, hour, minute, repeat days, text length, text; the free slots are cleared
        byte[] slot = mBand.getLastWrite("G3400");
        // Byte 6 holds 9, the text length, and the tag is read from the 9 bytes that follow at
        // offset 7.
        assertArrayEquals(new byte[]{0x34, 0, 1, (byte) saved.hour, (byte) saved.min, 0, 9}, Arrays.copyOf(slot, 7));
        assertEquals(saved.tag, new String(slot, 7, 9));
        // Byte 2 is the on flag from the layout above, so 0 shows the unused slot switched off.
        assertEquals(0, mBand.getLastWrite("G3409")[2]);
    }

    @Test
    public void aTaskAlertIsStoredAndSentToTheBand() throws Exception {
        start(true);
        show(new DFTaskAlert());
        // The second task row stores its alert at index 1 in SharedPrefWrapper.
        click("df_task_alert", R.id.text_task_alert_2);
        ((EditText) view("df_add_task_alert", R.id.edit_task_alert_title)).setText("Dentist");
        click("df_add_task_alert", R.id.view_set_a_time);
        // OK accepts the picker's preset time, so the expected time is read back from the
        // preferences rather than chosen here.
        click("dlg_time_picker", R.id.btnOK);
        click("df_add_task_alert", R.id.btnOK);

        SharedPrefWrapper pref = SharedPrefWrapper.getInstance();
        assertEquals("Dentist", pref.getDeviceTaskAlertName(1));
        final UtilCalendar task = new UtilCalendar(pref.getDeviceTaskAlertUnixTime(1));
        assertTrue(task.getUnixTime() > 0);
        // the second task's date and time: bytes 8 to 11 of the alert settings
        assertTrue(FakeBand.idleUntil(() -> {
            byte[] alert = mBand.getLastWrite("G06");
            // Only the low five bits of byte 9 are compared with the day of month, which fits in
            // them because it runs from 1 to 31.
            return (alert[9] & 0x1F) == task.get(UtilCalendar.DAY_OF_MONTH)
                    && alert[10] == task.get(UtilCalendar.HOUR_OF_DAY) && alert[11] == task.get(UtilCalendar.MINUTE);
        }, 5000));

        // opened again, the task shows its title for editing
        click("df_task_alert", R.id.text_task_alert_2);
        assertEquals("Dentist", ((EditText) view("df_add_task_alert", R.id.edit_task_alert_title)).getText().toString());
    }

    @Test
    public void anEmptyRestingHeartRateIsRefusedAndANumberIsSaved() throws Exception {
        start(false);
        DFRestingHeartRate dialog = new DFRestingHeartRate();
        // A listener is set before the dialog is shown.
        dialog.setOnRestingHeartRateListener(rate -> { });
        show(dialog);
        EditText rate = (EditText) view(dialog.getDialogTag(), R.id.rest_heart_rate);
        rate.setText("");
        click(dialog.getDialogTag(), R.id.btnOK);
        // Still being added after OK shows that the empty value was refused and the dialog stayed
        // open.
        assertTrue(dialog.isAdded());

        rate.setText("58");
        click(dialog.getDialogTag(), R.id.btnOK);
        assertEquals(58, mPD.getPersonRestingHeartRate());
    }

    @Test
    public void factoryResetResetsTheBandAndClearsItsRecords() throws Exception {
        start(true);
        // The record is dated at the first second of today, the same bound that the query below
        // starts from.
        UtilCalendar today = new UtilCalendar(null).getFirstSecondBDay();
        // A record is written before the reset, so an empty query afterwards shows that the reset
        // deleted it.
        new ActivityTrackerDBDelegate(mPD).updateDailyEnergyRecord(MAC, today.getTime(), 300, 8000);
        show(new DFTroubleShooting());
        click(DFTroubleShooting.TAG, R.id.view_factory_reset);
        click("dlg_message_yn", R.id.btnOK);

        assertTrue(FakeBand.idleUntil(() -> mBand.getLastWrite("G64") != null, 20000));
        // The key "4D61F025" is a different kind than the G keys, and its first byte is expected
        // to be 0xAA.
        assertEquals((byte) 0xAA, mBand.getLastWrite("4D61F025")[0]);
        assertTrue(mPD.queryDailyData(today, today.getLastSecondBDay(), today, MAC).isEmpty());
    }

    @Test
    public void anAppsNotificationsAreForwardedOnceSwitchedOn() throws Exception {
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        // The package is installed before start, so the list built when the dialog opens contains
        // it.
        shadowOf(app().getPackageManager()).installPackage(chat);
        start(false);
        show(new DFApplicationInfoList());

        RecyclerView list = (RecyclerView) view("df_applicationlist_tag", R.id.application_recyclerView);
        int row = 0;
        // The adapter's list is scanned for the package; if it were missing, the index would run
        // past the end and throw.
        while (!((PackageInfoInfoAdapter) list.getAdapter()).mPackageInfoInfo.get(row).packageName.equals(chat.packageName)) {
            row++;
        }
        // Scrolling and then idling lays out the row, since findViewHolderForAdapterPosition gives
        // null for rows that are not bound.
        list.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        View toggle = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.app_status);
        // Each click flips the stored state, so the same toggle turns forwarding on and then off
        // again.
        toggle.performClick();
        assertTrue(mPD.queryApplicationInfoData(chat.packageName));
        toggle.performClick();
        assertFalse(mPD.queryApplicationInfoData(chat.packageName));
    }
}
