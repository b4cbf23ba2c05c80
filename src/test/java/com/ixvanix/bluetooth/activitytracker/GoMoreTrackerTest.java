package com.ixvanix.bluetooth.activitytracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.ixvanix.bluetooth.BTEventListener;
import com.ixvanix.bluetooth.FakeBand;
import com.ixvanix.bluetooth.activitytracker.type.GenderType;
import com.ixvanix.bluetooth.command.gomore.network_api.GoMoreServer;

import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GoMore on a band that has it: the key set up through the service, a workout read back. */
@RunWith(RobolectricTestRunner.class)
public class GoMoreTrackerTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:02";
    private final Map<String, List<Object[]>> mCalls = new ConcurrentHashMap<>();
    private final Date mHourAgo = new Date((System.currentTimeMillis() / 3600000 - 1) * 3600000);
    private GoMoreServer mServer;

    @After
    public void tearDown() throws Exception {
        FakeBand.reset();
        mServer.stop();
        System.clearProperty("gomore.api.url");
    }

    @Test
    public void setupStoresKeyOnBandAndSyncReadsTheWorkoutPerSecond() throws Exception {
        mServer = new GoMoreServer();
        System.setProperty("gomore.api.url", mServer.getUrl());
        FakeBand band = FakeBand.install(RuntimeEnvironment.getApplication(), ADDRESS, "B061", "0B0C");
        Date start = new Date(mHourAgo.getTime() + 5 * 60000);
        for (int minute = 0; minute < 10; minute++) {
            band.addSteps(new Date(start.getTime() + minute * 60000), 120);
            band.addHeartRate(new Date(start.getTime() + minute * 60000), minute < 4 ? 100 : 150);
        }
        band.addExercise(start, new Date(start.getTime() + 600000));
        MGActivityTracker tracker = connect();
        assertTrue(FakeBand.idleUntil(() -> tracker.isSupportGoMore() && tracker.device_id != null, 5000));

        tracker.configUserSetting(70, 60, 36, 170, GenderType.FEMALE, 184, 50);
        tracker.initGoMoreProfileData("", "Ann", "1990-05-01", "km", "170", "60", "FEMALE", "TW", "50", "run");
        assertTrue(FakeBand.idleUntil(() -> tracker.isInitGoMoreDataComplete() && band.getGoMoreKey(0x55) != null, 10000));
        assertArrayEquals(Base64.decode(tracker.secret_key, Base64.DEFAULT), band.getGoMoreKey(0x54));
        assertArrayEquals(Base64.decode(tracker.checksum_01, Base64.DEFAULT), band.getGoMoreKey(0x55));
        assertEquals(40, band.getGoMoreKey(0x55).length);

        tracker.sync();
        assertTrue(FakeBand.idleUntil(() -> mCalls.containsKey("onSyncFinish"), 30000));
        // Header: steps, heart rate, activity index (6 minutes at 117 bpm or more), energy, VO2max 15 * 184 / 50.
        Object[] header = mCalls.get("updateGoMoreCountsRecord").get(0);
        assertEquals(start.getTime() / 1000, ((Date) header[1]).getTime() / 1000);
        assertEquals(1200, header[3]);
        assertEquals(130, header[5]);
        assertEquals(6f, header[8]);
        assertEquals(55, header[11]);
        // One sample a second after the start, steps spread over the minute, heart rate.
        List<Object[]> seconds = mCalls.get("updateGoMoreCountsDataRecord");
        assertEquals(599, seconds.size());
        assertEquals(start.getTime() / 1000 + 250, ((Date) seconds.get(249)[1]).getTime() / 1000);
        assertEquals(2, seconds.get(249)[2]);
        assertEquals(150, seconds.get(249)[3]);

        tracker.setGoMoreLestSportConfig(7200, 3.9f, 58.1f);
        assertTrue(FakeBand.idleUntil(() -> band.getSetting("vo2Max") != null, 5000));
        assertEquals(7200, (int) band.getSetting("recoveryTime"));
        assertEquals(3.9f, Float.intBitsToFloat(band.getSetting("trainingEffect")), 0f);
    }

    private MGActivityTracker connect() throws Exception {
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{BTEventListener.class,
                MGActivityTrackerListener.class, MGActivityTrackerDBDelegate.class}, (proxy, method, args) -> {
            if (method.getName().equals("getLastMinutesSyncDate")) {
                return mHourAgo;
            }
            mCalls.computeIfAbsent(method.getName(), name -> new CopyOnWriteArrayList<>()).add(args == null ? new Object[0] : args);
            return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : null;
        });
        MGActivityTracker tracker = (MGActivityTracker) MGActivityTracker.getInstance(RuntimeEnvironment.getApplication());
        tracker.registerBTEventListener((BTEventListener) listener);
        tracker.registerActivityTrackerListener((MGActivityTrackerListener) listener);
        tracker.setDBDelegate((MGActivityTrackerDBDelegate) listener);
        tracker.scan(0);
        assertTrue(FakeBand.idleUntil(() -> mCalls.containsKey("onDeviceDiscover"), 5000));
        tracker.stopScan();
        tracker.connect(ADDRESS, 0);
        assertTrue(FakeBand.idleUntil(() -> mCalls.containsKey("onDeviceReady"), 5000));
        return tracker;
    }
}
