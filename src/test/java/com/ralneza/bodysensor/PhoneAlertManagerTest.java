/*
 * Checks two alerts that a connected fake band triggers. The find-phone key must ring the alarm
 * sound and keep a dialog up until OK is pressed. Losing the band with the out-of-range alert on
 * must show a dialog. Each test enables its alert in preferences and builds MainActivity before
 * the band connects; connect, app and prefs come from BandApp.
 */
package com.ralneza.bodysensor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.ixvanix.bluetooth.FakeBand;
import com.ralneza.bodysensor.sharepreference.DeviceSystemKey;
import com.ralneza.bodysensor.sharepreference.OutOfRangeKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PhoneAlertManagerTest extends BandApp {

    @Test
    public void theBandsFindPhoneKeyRingsAndShowsTheFindPhoneDialogUntilOk() throws Exception {
        // the phone's alarm sound, which Robolectric's media player is told of, and a ring volume
        Uri alarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        // Robolectric's media player plays only sources it has media info for, so the alarm URI is
        // registered here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), alarm), new ShadowMediaPlayer.MediaInfo());
        // A nonzero ring volume is set before anything rings.
        app().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        Ringtone ringtone = RingtoneManager.getRingtone(app(), alarm);
        Field field = PhoneAlertManager.class.getDeclaredField("mRingtone");
        field.setAccessible(true);
        // The test's own Ringtone goes into the manager's private field, so isPlaying is checked
        // on the object the manager plays.
        field.set(PhoneAlertManager.getInstance(), ringtone);

        prefs().putBoolean(DeviceSystemKey.ENABLE_FIND_PHONE.getKey(), true).apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        FakeBand band = connect("A200");
        assertTrue(FakeBand.idleUntil(() -> {
            // The key is pressed again on every poll until a dialog is showing or 5000 ms pass.
            band.pressSmartKey();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        }, 5000));
        assertTrue(ringtone.isPlaying());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK both closes the dialog and stops the ring.
        dialog.findViewById(R.id.btnOK).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(ringtone.isPlaying());
    }

    @Test
    public void aBandLostWithTheOutOfRangeAlertOnShowsItsDialog() throws Exception {
        prefs().putBoolean(OutOfRangeKey.ENABLE.getKey(), true).apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The band is connected and then dropped at once; a dialog must appear within 5000 ms.
        connect("A200").disconnect();
        assertTrue(FakeBand.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
