/*
 * Checks SosService from both ends. An SOS key press on a FakeBand must start the service and text
 * the emergency contact saved in preferences, with a message that begins with the profile name.
 * The first action of its notification 22 must remove that notification. The effects are read from
 * Robolectric shadows of the application, SmsManager and NotificationManager.
 */
package com.ralneza.bodysensor.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.ixvanix.bluetooth.FakeBand;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ralneza.bodysensor.BandApp;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.ProfileData;
import com.ralneza.bodysensor.sharepreference.SOSKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SosServiceTest extends BandApp {

    @Test
    public void anSosFromTheBandStartsSosServiceAndTextsTheEmergencyContact() throws Exception {
        ProfileData profile = new ProfileData();
        profile.name = "Ann";
        DBProgramData.getInstance().saveUserProfile(profile);
        prefs().putString(SOSKey.CONTACT_PHONE.getKey(), "0933000333").apply();
        FakeBand band = connect("B001");
        // what a sync does to have the band's SOS key reported
        MGActivityTracker.getInstance().registerSos();
        // The press is repeated on every poll because FakeBand drops a notification on a
        // characteristic the library has not yet subscribed to. Up to 30 s are allowed for the
        // subscription to happen.
        assertTrue(FakeBand.idleUntil(() -> {
            band.pressSos();
            return shadowOf(app()).peekNextStartedService() != null;
        }, 30000));
        // This call takes the started service out of the shadow's queue, unlike the peek used
        // above.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(SosService.class.getName(), started.getComponent().getClassName());
        assertTrue(FakeBand.idleUntil(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null, 5000));
        assertEquals("0933000333", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // "Ann " comes from the profile saved at the start of the test.
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().startsWith("Ann "));
    }

    @Test
    public void stopDetectClearsTheSosNotification() throws Exception {
        // Creates the service and delivers one start command (flags 0, startId 1) with no intent.
        // That is enough for it to post notification 22.
        Robolectric.buildService(SosService.class).create().startCommand(0, 1);
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        shadowOf(manager).getNotification(22).actions[0].actionIntent.send();
        // Runs the work posted by the PendingIntent's send before the notification is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(manager).getNotification(22));
    }
}
