/*
 * Checks that a ringing call, reported by a phone-state broadcast, reaches a connected FakeBand as
 * a message with the number and "Incoming call". A call inside the no-disturbing window must not
 * reach the band, and a call that is answered and ended must not be shown twice. Each test
 * connects a band through BandApp's connect, grants the phone permissions and sets preferences. It
 * then drives the TelephonyManager shadow through ring and state, and polls FakeBand.idleUntil
 * until the band's messages can be compared.
 */
package com.ralneza.bodysensor.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ixvanix.bluetooth.FakeBand;
import com.ralneza.bodysensor.BandApp;
import com.ralneza.bodysensor.sharepreference.IncomingCallKey;
import com.ralneza.bodysensor.sharepreference.OutOfRangeKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallStateReceiverTest extends BandApp {

    @Test
    public void anIncomingCallReachesTheBandOutsideTheNoDisturbingWindowOnly() throws Exception {
        FakeBand band = connect("B001");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        Calendar now = Calendar.getInstance();
        // Minutes since midnight, so a time of 14:05 gives 845.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        prefs().putBoolean(IncomingCallKey.ENABLE.getKey(), true)
                .putBoolean(IncomingCallKey.ENABLE_NO_DISTURBING.getKey(), true)
                .putBoolean(OutOfRangeKey.ENABLE_NO_DISTURBING.getKey(), true)
                .putInt(IncomingCallKey.NO_DISTURBING_START.getKey(), (minute + 1380) % 1440)
                .putInt(IncomingCallKey.NO_DISTURBING_END.getKey(), (minute + 60) % 1440).apply();
        // This call falls inside the window, so it must never reach the band. The exact list check
        // below is what proves that.
        ring("0911000111");

        prefs().putBoolean(IncomingCallKey.ENABLE_NO_DISTURBING.getKey(), false).apply();
        ring("0922000222");
        assertTrue(FakeBand.idleUntil(() -> !band.getMessages().isEmpty(), 5000));
        // A one-element list shows that only the call made after no-disturbing was turned off was
        // sent.
        assertEquals(Collections.singletonList("0922000222\nIncoming call"), band.getMessages());
    }

    /** Unset, the band's incoming-call alert and its SOS key are on; a call answered and ended is not shown again. */
    @Test
    public void byDefaultEachCallReachesTheBandOnceAndItsSosIsOn() throws Exception {
        FakeBand band = connect("B001");
        // The library sends sos = 1 on connect even though no preference was set. Waiting for it
        // also means the link is up before the first ring.
        assertTrue(FakeBand.idleUntil(() -> Integer.valueOf(1).equals(band.getSetting("sos")), 5000));
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        ring("0911000111");
        // Lets the first ring's broadcast be handled before the call state moves on.
        ShadowLooper.idleMainLooper();
        state(TelephonyManager.CALL_STATE_OFFHOOK);
        state(TelephonyManager.CALL_STATE_IDLE);
        ring("0922000222");
        assertTrue(FakeBand.idleUntil(() -> band.getMessages().size() >= 2, 5000));
        // The condition is never true, so this just idles for another second. Any repeat of the
        // first call then has time to arrive before the exact comparison.
        FakeBand.idleUntil(() -> false, 1000);
        assertEquals(Arrays.asList("0911000111\nIncoming call", "0922000222\nIncoming call"), band.getMessages());
    }

    /** An E4 band takes the caller and the text as one message; here they fill one 18-byte chunk exactly. */
    @Test
    public void aCallThatFillsWholeChunksReachesAnE4BandOnce() throws Exception {
        FakeBand band = connect("B000");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        ring("1234");
        assertTrue(FakeBand.idleUntil(() -> !band.getMessages().isEmpty(), 5000));
        // One more idle second, so a second message or an empty extra chunk would show up in the
        // list.
        FakeBand.idleUntil(() -> false, 1000);
        assertEquals(Collections.singletonList("1234 Incoming call"), band.getMessages());
    }

    /**
     * Sets the call state without a number and broadcasts it. It then idles the main looper so the
     * receivers run before the next step.
     */
    private static void state(int state) {
        shadowOf(app().getSystemService(TelephonyManager.class)).setCallState(state);
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
    }

    /** The phone rings, and says so to the manifest's receivers. */
    private static void ring(String number) {
        TelephonyManager telephony = app().getSystemService(TelephonyManager.class);
        // Passing through IDLE first means every ring is a change from idle to ringing, even when
        // the previous call was left ringing. The looper is not idled here; callers poll
        // afterwards.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }
}
