/*
 * Base for tests that run the app with a connected FakeBand. Before each test it releases what the
 * previous app left in static fields, then builds DBProgramData and BleDeviceModel for the current
 * application. After each test it releases them again. Subclasses call connect() to put a band in
 * range as the ready target, and await or FakeBand.idleUntil to run the main looper until a
 * condition holds.
 */
package com.ralneza.bodysensor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ixvanix.bluetooth.FakeBand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ralneza.bodysensor.data.DBProgramData;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The app under Robolectric with a band as its connected target; each test starts a new app. */
public abstract class BandApp {
    public static final String MAC = "AA:BB:CC:DD:EE:07";

    /** Singletons an earlier test's app left behind are let go and made again for this app. */
    @Before
    public void startApp() throws Exception {
        // Release runs first so a test never starts on the previous test's database or models.
        releaseApp();
        DBProgramData.init(app());
        BleDeviceModel.initInstance(app());
    }

    @After
    public void releaseApp() throws Exception {
        DBProgramData.getInstance().close();
        FakeBand.reset();
        // Both static instances are nulled by reflection, so the next init or getInstance builds
        // new ones.
        for (Field field : new Field[]{BleDeviceModel.class.getDeclaredField("sDeviceModel"),
                PhoneAlertManager.class.getDeclaredField("sManager")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        // a tap in the next test's clock, which starts again, is not taken for a double tap
        Field lastClick = MXWApp.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, -1000L);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The settings SharedPrefWrapper reads. */
    protected static SharedPreferences.Editor prefs() {
        // Returns an editor, so callers must apply or commit their changes.
        return app().getSharedPreferences("bodysensor_pref", 0).edit();
    }

    /** Runs the main looper with its clock until done holds (delayed posts run too). */
    protected static boolean await(BooleanSupplier done, long timeoutMs) throws Exception {
        // The condition is checked before any idling, so true returns at once. The deadline uses
        // the wall clock, and each round idles 50 ms of looper time and sleeps 20 ms.
        for (long end = System.currentTimeMillis() + timeoutMs; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return true;
    }

    /** Puts a band of the model in range and has the app connect it as its target. */
    protected static FakeBand connect(String model) throws Exception {
        FakeBand band = FakeBand.install(app(), MAC, model, "1A2B");
        // The target is stored before the scan, so the app treats the discovered band as its own.
        DBProgramData.getInstance().setTargetDeviceMac(MAC);
        MGActivityTracker.getInstance().scan(0);
        // Waits until the scan has told the app the band's type, which must happen before
        // connecting.
        assertTrue(FakeBand.idleUntil(() -> MXWApp.getDeviceType(MAC) != MGPeripheral.DeviceType.UNKNOWN, 5000));
        MGActivityTracker.getInstance().stopScan();
        MXWApp.connectDevice(MAC, 0, 0);
        // Returns only once the app reports the device ready, failing the test after 5 s.
        assertTrue(FakeBand.idleUntil(MXWApp::isDeviceReady, 5000));
        return band;
    }
}
