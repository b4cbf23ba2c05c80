/*
 * Runs FTabConf inside MainActivity against a FakeBand of a given model and, in the firmware
 * tests, a local FirmwareRepository, and checks that each settings row opens its dialog and that
 * changed settings reach the band. showSettings must run first: it sets the firmware update mode,
 * connects the band and waits until DBProgramData records firmware 1.0.0, and only then builds the
 * activity and swaps the tab in. Actions go through click, which first lets 600 ms pass, and
 * dialogs are found by tag through dialogView. Results are polled with BandApp's await, because
 * band writes and downloads finish on their own time. Any repository that was made is stopped
 * after each test.
 */
package com.ralneza.bodysensor.fragment;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralneza.bodysensor.BandApp;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.PhotoShareActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.dialogfragment.DFTroubleShooting;
import com.ralneza.bodysensor.dfu.FirmwareUpdateMode;
import com.ralneza.bodysensor.notification.NotificationService;
import com.ixvanix.bluetooth.FakeBand;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.dfu.net.FirmwareRepository;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab in MainActivity, with a paired band in range and a firmware repository. */
@RunWith(RobolectricTestRunner.class)
public class FTabConfTest extends BandApp {
    /**
     * JUnit gives each test a new temporary directory for the repository and deletes it
     * afterwards.
     */
    @Rule public TemporaryFolder mFolder = new TemporaryFolder();
    private final Application mApp = app();
    private FakeBand mBand;
    private MainActivity mActivity;
    private ActivityController<MainActivity> mController;
    private FirmwareRepository mRepository;

    @After
    public void stopRepository() {
        // Only tests that call firmwareOnServer create a repository, so it can be null here.
        if (mRepository != null) mRepository.stop();
    }

    /** A band of the model, paired, ready and read, and the tab in front. */
    private void showSettings(String model, int firmwareUpdateMode) throws Exception {
        SharedPrefWrapper.getInstance().setFirmwareUpdateMode(firmwareUpdateMode);
        mBand = connect(model);
        DBProgramData pd = DBProgramData.getInstance();
        // Waiting for firmware 1.0.0 ensures the band's versions have been read into the database
        // before the tab shows them; after 20 s the test fails.
        assertTrue(await(() -> "1.0.0".equals(pd.getUserDeviceByAddress(MAC).fwRevision), 20000));
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // commitNow puts the tab in place at once, so its views can be found on the very next
        // line.
        mActivity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FTabConf()).commitNow();
    }

    private void click(View root, int id) throws Exception {
        // An await whose condition never holds serves as a plain wait for its whole timeout, and
        // its result is ignored.
        await(() -> false, 600); // past MXWApp's fast-click guard
        root.findViewById(id).performClick();
    }

    private void click(int id) throws Exception {
        // The decor view holds the tab's views; views of an open dialog live in another window and
        // need the two-argument overload.
        click(mActivity.getWindow().getDecorView(), id);
    }

    private View dialogView(String tag) throws Exception {
        assertTrue(await(() -> mActivity.getSupportFragmentManager().findFragmentByTag(tag) != null, 5000));
        // This gives the dialog window's root view, so ids inside the dialog can be looked up.
        return ((DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /** The latest plain dialog (WarningUtil) says text. */
    private static boolean dialogText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog == null ? null : dialog.findViewById(R.id.text_content);
        // This is false, not an error, when no dialog has been shown or its text_content is not a
        // TextView.
        return content instanceof TextView && text.equals(((TextView) content).getText().toString());
    }

    private void firmwareOnServer(String model, String version, String extension) throws Exception {
        new File(Environment.getDataDirectory(), "data/" + mApp.getPackageName()).mkdirs();
        mRepository = new FirmwareRepository(mApp, mFolder.newFolder());
        // The version list names the file as model-version, and the file adds the extension: .bin
        // for B000 and .zip for A200 in these tests.
        mRepository.putVersions(model, model + "-" + version);
        // The image is the version string, a NUL and the word image, padded with zeros to 1500
        // bytes by Arrays.copyOf.
        mRepository.put(model, model + "-" + version + extension, Arrays.copyOf((version + "\0image").getBytes(), 1500));
    }

    /** Without notification access the app row opens the access screen, with it the app list. */
    @Test
    public void theRowsOpenTheirDialogsAndTheCameraControlTheCameraScreen() throws Exception {
        showSettings("B001", FirmwareUpdateMode.MANUAL);
        click(R.id.view_app_notification);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(mActivity).getNextStartedActivity().getAction());
        // With NotificationService listed as an enabled listener, the same row then opens the app
        // list instead of the settings screen.
        Settings.Secure.putString(mApp.getContentResolver(), "enabled_notification_listeners", NotificationService.class.getName());
        int[] rows = {R.id.view_reminder, R.id.view_task_alert, R.id.view_app_notification, R.id.view_sos,
                R.id.view_calibration, R.id.view_trouble_shooting};
        String[] tags = {"df_reminder", "df_task_alert", "df_applicationlist_tag", "df_sos", "df_calibration", DFTroubleShooting.TAG};
        // rows and tags are parallel arrays, and each row must show its own tag's dialog within 5
        // s; the dialogs are not closed between rows.
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            dialogView(tags[i]);
        }
        click(R.id.toggle_smart_key); // on: its camera button comes
        click(R.id.btn_launch_camera);
        assertEquals(PhotoShareActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The calibration row: the reading 118/76, Next, Start (the band measures). */
    private View startCalibration() throws Exception {
        click(R.id.view_calibration);
        View dialog = dialogView("df_calibration");
        ((EditText) dialog.findViewById(R.id.pwtt_systolic)).setText("118");
        ((EditText) dialog.findViewById(R.id.pwtt_diastolic)).setText("76");
        click(dialog, R.id.next);
        click(dialog, R.id.measuring);
        return dialog;
    }

    @Test
    public void aCalibrationIsMeasuredAndDoneSendsItToTheBand() throws Exception {
        showSettings("B003", FirmwareUpdateMode.MANUAL);
        // The band is set to report 121/79 with 66, so the dialog's measured reading is known in
        // advance.
        mBand.setBloodPressureMeasurement(121, 79, 66);
        View dialog = startCalibration();
        TextView reading = (TextView) dialog.findViewById(R.id.pwtt_measuring_data);
        assertTrue(await(reading::isShown, 10000));
        // The measured text is expected as the label run together with the band's 121/79.
        assertEquals("Here121/79", reading.getText().toString());
        ((EditText) dialog.findViewById(R.id.pwtt_systolic)).setText("120");
        ((EditText) dialog.findViewById(R.id.pwtt_diastolic)).setText("80");
        click(dialog, R.id.done);
        // The test waits until byte 1 turns 1, then checks the whole write: the first reading
        // 118/76 followed by the 120/80 entered after measuring.
        assertTrue(await(() -> mBand.getLastWrite("G2A")[1] == 1, 5000));
        assertArrayEquals(new byte[]{0x2A, 1, 118, 76, 120, 80}, mBand.getLastWrite("G2A"));
    }

    /** Within the 60 s the dialog would wait for the band (the await's clock runs under 25 s). */
    @Test
    public void aBandThatStopsWithoutAReadingOffersTryAgain() throws Exception {
        showSettings("B003", FirmwareUpdateMode.MANUAL);
        View dialog = startCalibration();
        // No measurement is set on the band, so no reading comes and the try-again view must
        // appear.
        assertTrue(await(dialog.findViewById(R.id.try_again)::isShown, 10000));
    }

    @Test
    public void heartRateFrequencyAndScreenModeReachTheBand() throws Exception {
        showSettings("B000", FirmwareUpdateMode.MANUAL);
        click(R.id.view_heart_rate_measurement_frequency);
        ListView list = (ListView) dialogView("df_measurement_frequency").findViewById(R.id.lv_measurement_frequency);
        // performItemClick does not go through click, so the same 600 ms wait is taken here by
        // hand.
        await(() -> false, 600);
        // Item 1 is expected to set heartRateInterval to 60 on the band and to show item 1 of
        // new_measurement_frequency in the row.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(await(() -> Integer.valueOf(60).equals(mBand.getSetting("heartRateInterval")), 5000));
        TextView frequency = (TextView) mActivity.findViewById(R.id.text_heart_rate_measurement_frequency);
        assertEquals(mApp.getResources().getStringArray(R.array.new_measurement_frequency)[1], frequency.getText().toString());

        click(R.id.toggle_heart_rate_screen_auto_off);
        // One click on the auto-off toggle is expected to make the band's hrmScreen setting 0.
        assertTrue(await(() -> Integer.valueOf(0).equals(mBand.getSetting("hrmScreen")), 5000));
    }

    @Test
    public void smartKeyAndWeatherTogglesSwitchTheBandsModes() throws Exception {
        showSettings("B000", FirmwareUpdateMode.MANUAL);
        click(R.id.toggle_smart_key);
        // The smart key makes byte 1 of G1B 0xBF, and adding weather makes it 0xFF; the first
        // check also waits for the first write to exist.
        assertTrue(await(() -> mBand.getLastWrite("G1B") != null && mBand.getLastWrite("G1B")[1] == (byte) 0xBF, 5000));
        click(R.id.toggle_weather);
        assertTrue(await(() -> mBand.getLastWrite("G1B")[1] == (byte) 0xFF, 5000));
        // the camera opened and closed: the toggles keep what was set
        mController.pause().stop().restart().start().resume();
        await(() -> false, 1000);
        assertEquals((byte) 0xFF, mBand.getLastWrite("G1B")[1]);
        assertTrue(SharedPrefWrapper.getInstance().isWeatherEnable() && SharedPrefWrapper.getInstance().isSmartKeyEnable());
        assertTrue(((ToggleButton) mActivity.findViewById(R.id.toggle_weather)).isChecked());
    }

    @Test
    public void theProfileRowEditsTheProfile() throws Exception {
        showSettings("A200", FirmwareUpdateMode.MANUAL);
        click(R.id.view_profile);
        View profile = dialogView("df_profile");
        ((EditText) profile.findViewById(R.id.edit_username)).setText("");
        click(profile, R.id.view_weight);
        ((NumberPicker) profile.findViewById(R.id.picker_value_1)).setValue(72);
        click(profile, R.id.done);
        // The weight was set to 72 before the refused OK, so checking that it is still not 72
        // shows nothing was saved.
        click(profile, R.id.btnOK); // refused
        assertEquals(mApp.getString(R.string.warning_username_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(DBProgramData.getInstance().getPersonWeight() != 72);

        ((EditText) profile.findViewById(R.id.edit_username)).setText("Ann");
        click(profile, R.id.btnOK);
        assertEquals("Ann", DBProgramData.getInstance().getPersonName());
        assertTrue(await(() -> Integer.valueOf(72).equals(mBand.getSetting("weight")), 5000)); // without reconnecting
        // After a successful save the profile dialog is expected to close within 2 s.
        assertTrue(await(() -> mActivity.getSupportFragmentManager().findFragmentByTag("df_profile") == null, 2000));
    }

    /** Opened, cancelled, opened again: the second dialog installs, and the band's new version is kept and shown. */
    @Test
    public void newerFirmwareFromTheRowIsInstalledOnAnMtkBand() throws Exception {
        // The repository offers 1.2.0 for B000 as a .bin file, while the band reports 1.0.0.
        firmwareOnServer("B000", "1.2.0", ".bin");
        showSettings("B000", FirmwareUpdateMode.MANUAL);
        click(R.id.view_firmware_update);
        View first = dialogView("df_firmware_update");
        assertTrue(await(first.findViewById(R.id.view_install_layout)::isShown, 10000));
        click(first, R.id.btnCancel); // it hears no more of the update
        // After Cancel, the tracker's updater listener must be cleared before the row is opened
        // again.
        assertTrue(await(() -> MGActivityTracker.getInstance().getDeviceUpdaterListener() == null, 5000));
        click(R.id.view_firmware_update);
        View dialog = dialogView("df_firmware_update");
        assertTrue(await(dialog.findViewById(R.id.view_install_layout)::isShown, 10000));
        click(dialog, R.id.view_install);
        TextView version = (TextView) mActivity.findViewById(R.id.text_firmware_version);
        // The version row is expected to follow the band's new status rather than the dialog,
        // within 20 s.
        assertTrue(await(() -> "1.2.0".equals(version.getText().toString()), 20000)); // band's status
        assertEquals("1.2.0", DBProgramData.getInstance().getUserDeviceByAddress(MAC).fwRevision);
        assertTrue(await(() -> dialogText(mApp.getString(R.string.dlg_auto_sync_desc)), 60000)); // synced
    }

    /** Nordic bands: the DFU service (played here) reports completion; the band then runs 1.2.0. */
    @Test
    public void autoModeOffersNewerFirmwareAndShowsItOnceInstalled() throws Exception {
        firmwareOnServer("A200", "1.2.0", ".zip");
        // In AUTO mode the dialog opens without any click, and its Cancel button is hidden.
        showSettings("A200", FirmwareUpdateMode.AUTO);
        View dialog = dialogView("df_firmware_update");
        assertTrue(await(dialog.findViewById(R.id.view_install_layout)::isShown, 10000));
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btnCancel).getVisibility());
        click(dialog, R.id.view_install);
        // Installing is seen only as a started service, which this test does not run.
        assertTrue(await(() -> shadowOf(mApp).peekNextStartedService() != null, 10000));
        // The band's versions are set before the completion broadcast, so the app reads 1.2.0 when
        // it checks the band again.
        mBand.setVersions("1.2.0", "1.0", "1.0", "SN1");
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS)
                .putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.PROGRESS_COMPLETED)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, MAC));
        TextView version = (TextView) mActivity.findViewById(R.id.text_firmware_version);
        assertTrue(await(() -> "1.2.0".equals(version.getText().toString()), 5000));
        // A completed update opens df_force_sync_device, and the sync message follows.
        dialogView("df_force_sync_device");
        assertTrue(await(() -> dialogText(mApp.getString(R.string.dlg_auto_sync_desc)), 20000)); // synced
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("df_firmware_update")); // one was opened
    }

    @Test
    public void nothingIsOfferedWhenTheBandIsCurrent() throws Exception {
        firmwareOnServer("B000", "1.0.0", ".bin");
        showSettings("B000", FirmwareUpdateMode.AUTO);
        // The test waits 3 s so any automatic check has time to run; with equal versions no dialog
        // may appear.
        await(() -> false, 3000);
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("df_firmware_update"));
        click(R.id.view_firmware_update);
        View dialog = dialogView("df_firmware_update");
        String current = mApp.getString(R.string.firmware_is_up_to_date_with_version, "1.0.0");
        assertTrue(await(() -> current.equals(((TextView) dialog.findViewById(R.id.text_version_info)).getText().toString()), 10000));
        // When the band is current, the install area is GONE, not just hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.view_install_layout).getVisibility());
    }

    /** The repository has no entry for the band's model (404): nothing is offered. */
    @Test
    public void nothingIsOfferedForAModelWithoutAnEntry() throws Exception {
        firmwareOnServer("A200", "1.2.0", ".zip");
        // The repository holds only A200 firmware, while the band is B000.
        showSettings("B000", FirmwareUpdateMode.AUTO);
        await(() -> false, 3000);
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("df_firmware_update"));
    }

    @Test
    public void anUnreachableRepositoryShowsTheFailureMessage() throws Exception {
        // No repository is made here, so the check cannot reach a server.
        showSettings("B000", FirmwareUpdateMode.AUTO);
        click(R.id.view_firmware_update);
        dialogView("df_firmware_update");
        assertTrue(await(() -> dialogText(mApp.getString(R.string.firmware_cannot_connect_to_server)), 10000));
    }
}
