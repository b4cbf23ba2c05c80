package com.ixvanix.bluetooth.dfu.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.ixvanix.bluetooth.R;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.dao.DBManager;
import com.ixvanix.bluetooth.dao.Device;
import com.ixvanix.bluetooth.dfu.DfuService;
import com.ixvanix.bluetooth.dfu.DfuVersionListener;
import com.ixvanix.bluetooth.dfu.net.updater.DfuQiniuCloudUpdater;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DfuNetManagerTest {
    static final String ADDRESS = "C0:11:22:33:44:55";
    static final byte[] FIRMWARE = "firmware image 1.2.0".getBytes();

    @Rule public TemporaryFolder mFolder = new TemporaryFolder();
    private Application mApp;
    private FirmwareRepository mRepository;
    private List<String> mVersions;

    private final DfuVersionListener mListener = new DfuVersionListener() {
        public void onGetVersionSuccess(List<String> versionList) { mVersions = versionList; }
        public void onGetVersionFailure(String errorMessage) { throw new AssertionError(errorMessage); }
    };

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        resetSingletons();
        // The app's data folder, as the phone has it: the updaters save downloads under it.
        new File(Environment.getDataDirectory(), "data/" + mApp.getPackageName()).mkdirs();
        mRepository = new FirmwareRepository(mApp, mFolder.newFolder());
        mRepository.putVersions("A200", "A200-1.2.0");
        mRepository.put("A200", "A200-1.2.0.zip", FIRMWARE);
    }

    @After
    public void tearDown() {
        mRepository.stop();
    }

    /** Singletons of the library keep the application of an earlier test. */
    static void resetSingletons() throws Exception {
        for (String name : new String[]{"com.ixvanix.bluetooth.activitytracker.MGActivityTracker.sInstance",
                "com.ixvanix.bluetooth.BTCore.sInstance", "com.ixvanix.bluetooth.dao.DBManager.sDBManager"}) {
            int dot = name.lastIndexOf('.');
            Field field = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private void assertDfuServiceStartedWithFirmware() throws Exception {
        Intent started = await(() -> shadowOf(mApp).getNextStartedService());
        assertEquals(DfuService.class.getName(), started.getComponent().getClassName());
        assertNotNull(mApp.getPackageManager().resolveService(started, 0)); // declared in the manifest
        assertEquals(ADDRESS, started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertArrayEquals(FIRMWARE, Files.readAllBytes(new File(started.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)).toPath()));
    }

    @Test
    public void awsRepositoryOffersVersionAndItsFileGoesToNordicDfu() throws Exception {
        MGActivityTracker.getInstance(mApp);
        DBManager.getInstance(mApp).addDevice(new Device(ADDRESS, 10)); // A200
        DfuNetManager manager = new DfuNetManager(mApp, "customer", ADDRESS).setVersionListener(mListener);
        manager.checkVersionFromCloud();
        assertEquals(Arrays.asList("A200-1.2.0"), await(() -> mVersions));
        manager.setZipFileName("A200-1.2.0.zip");
        manager.updateFromCloud();
        assertDfuServiceStartedWithFirmware();
    }

    @Test
    public void qiniuTokenSignsTheRequestedModelPath() throws Exception {
        DfuQiniuCloudUpdater updater = new DfuQiniuCloudUpdater(mApp, mApp.getString(R.string.dfu_qiniu_repository_url));
        updater.setDevice(ADDRESS, "A200");
        updater.check(mListener, "A200");
        assertEquals(Arrays.asList("A200-1.2.0"), await(() -> mVersions));
        updater.setFileName("A200-1.2.0.zip");
        updater.start();
        assertDfuServiceStartedWithFirmware();
    }

    @Test
    public void failedDownloadReachesTheDfuListenerAsAbort() throws Exception {
        boolean[] aborted = {false};
        DfuServiceListenerHelper.registerProgressListener(mApp, new DfuProgressListenerAdapter() {
            @Override public void onDfuAborted(String deviceAddress) { aborted[0] = ADDRESS.equals(deviceAddress); }
        });
        DfuQiniuCloudUpdater updater = new DfuQiniuCloudUpdater(mApp, "http://localhost:1/"); // nothing listens
        updater.setDevice(ADDRESS, "A200");
        updater.setFileName("A200-1.2.0.zip");
        updater.start();
        await(() -> aborted[0]);
    }
}
