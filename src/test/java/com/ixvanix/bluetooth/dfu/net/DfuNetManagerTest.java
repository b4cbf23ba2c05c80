/*
 * Runs firmware version checks, downloads and installs against a local FirmwareRepository and
 * FakeBand. setUp gives the repository one 1.2.0 image per model, a .zip for A200 and a .bin for
 * B000. The tests then go either through DfuNetManager or straight through DfuQiniuCloudUpdater.
 * Success shows in one of three places: the DfuService start intent carrying the image file, the
 * Nordic DFU abort callback, or the band's fotaStatus setting and the revision it reports.
 * mVersions is filled by the shared listener, and await runs the main looper until a condition
 * yields a value.
 */
package com.ixvanix.bluetooth.dfu.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.ixvanix.bluetooth.FakeBand;
import com.ixvanix.bluetooth.R;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;
import com.ixvanix.bluetooth.command.feature.AttributeType;
import com.ixvanix.bluetooth.dao.DBManager;
import com.ixvanix.bluetooth.dao.Device;
import com.ixvanix.bluetooth.dfu.DfuService;
import com.ixvanix.bluetooth.dfu.DfuVersionListener;
import com.ixvanix.bluetooth.dfu.mtk.DeviceUpdaterListener;
import com.ixvanix.bluetooth.dfu.mtk.FirmwareStatus;
import com.ixvanix.bluetooth.dfu.net.updater.DfuQiniuCloudUpdater;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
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

/** Version check, download and install against the repository and band stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DfuNetManagerTest {
    static final String ADDRESS = "C0:11:22:33:44:55";
    /**
     * The MTK test expects the band to report 1.2.0 as its revision after taking these bytes.
     */
    static final byte[] IMAGE = "1.2.0\0image".getBytes();

    @Rule public TemporaryFolder mFolder = new TemporaryFolder();
    private final Application mApp = RuntimeEnvironment.getApplication();
    /** The app ships no Qiniu keys; this run signs and checks with keys of its own. */
    private final Context mKeyed = new ContextWrapper(mApp) {
        // Only the two key ids are answered here; every other string id falls through to the app's
        // resources.
        final Resources mRes = new Resources(mApp.getAssets(), mApp.getResources().getDisplayMetrics(), mApp.getResources().getConfiguration()) {
            @Override public String getString(int id) {
                return id == R.string.dfu_qiniu_access_key ? "run-access-key" : id == R.string.dfu_qiniu_secret_key ? "run-secret-key" : super.getString(id);
            }
        };
        @Override public Resources getResources() { return mRes; }
    };
    private FirmwareRepository mRepository;
    private List<String> mVersions;
    private final DfuVersionListener mListener = new DfuVersionListener() {
        public void onGetVersionSuccess(List<String> versionList) { mVersions = versionList; }
        public void onGetVersionFailure(String errorMessage) { throw new AssertionError(errorMessage); }
    };

    @Before
    public void setUp() throws Exception {
        // The app's data folder, as the phone has it: downloads are saved under it.
        new File(Environment.getDataDirectory(), "data/" + mApp.getPackageName()).mkdirs();
        // The repository is built with mKeyed, so it holds the same keys the updater reads from
        // these resources.
        mRepository = new FirmwareRepository(mKeyed, mFolder.newFolder());
        for (String model : new String[]{"A200", "B000"}) {
            mRepository.putVersions(model, model + "-1.2.0");
            // Names follow the form model-1.2.0 plus extension, and checkAndUpdate sets exactly
            // these names as the file to download.
            mRepository.put(model, model + "-1.2.0" + (model.equals("A200") ? ".zip" : ".bin"), IMAGE);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Stops the repository before the band is reset.
        mRepository.stop();
        FakeBand.reset();
    }

    static <T> T await(Callable<T> condition) throws Exception {
        // Up to 200 rounds, each idling 50 ms of main-looper time and sleeping 50 ms: about 10 s
        // of looper time.
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = condition.call();
            // A value counts as done when it is non-null and not Boolean.FALSE, so a Boolean
            // condition waits for true and any other waits for non-null.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
        }
        throw new AssertionError("timed out");
    }

    private DfuNetManager checkAndUpdate(String model) throws Exception {
        DfuNetManager manager = new DfuNetManager(mApp, "customer", ADDRESS).setVersionListener(mListener);
        manager.checkVersionFromCloud();
        // The version list must be exactly the one name the repository was given for the model.
        assertEquals(Collections.singletonList(model + "-1.2.0"), await(() -> mVersions));
        // The file name is set before updateFromCloud, which downloads that file.
        manager.setZipFileName(model + "-1.2.0" + (model.equals("A200") ? ".zip" : ".bin"));
        manager.updateFromCloud();
        return manager;
    }

    private void assertDfuServiceStartedWithImage() throws Exception {
        // getNextStartedService is null until something starts a service, so await waits for the
        // first start.
        Intent started = await(() -> shadowOf(mApp).getNextStartedService());
        assertEquals(DfuService.class.getName(), started.getComponent().getClassName());
        assertNotNull(mApp.getPackageManager().resolveService(started, 0)); // declared in the manifest
        assertEquals(ADDRESS, started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        // The file the intent points at must hold exactly the bytes put in the repository.
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(started.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)).toPath()));
    }

    @Test
    public void awsVersionAndFileGoToNordicDfu() throws Exception {
        // The device row for ADDRESS is added before the check; checkAndUpdate then expects the
        // A200 version list.
        DBManager.getInstance(mApp).addDevice(new Device(ADDRESS, 10)); // A200
        checkAndUpdate("A200");
        assertDfuServiceStartedWithImage();
    }

    @Test
    public void qiniuTokenSignsTheRequestedModelPath() throws Exception {
        // Built with mKeyed, so the request is signed with the run's keys; the repository URL
        // comes from the app's resources.
        DfuQiniuCloudUpdater updater = new DfuQiniuCloudUpdater(mKeyed, mApp.getString(R.string.dfu_qiniu_repository_url));
        updater.setDevice(ADDRESS, "A200");
        // The order is check, setFileName, then start, as DfuNetManager does it.
        updater.check(mListener, "A200");
        await(() -> mVersions);
        updater.setFileName("A200-1.2.0.zip");
        updater.start();
        assertDfuServiceStartedWithImage();
    }

    @Test
    public void failedDownloadReachesTheDfuListenerAsAbort() throws Exception {
        boolean[] aborted = {false};
        // Registered before start so the abort is caught. It is true only if the abort names
        // ADDRESS.
        DfuServiceListenerHelper.registerProgressListener(mApp, new DfuProgressListenerAdapter() {
            @Override public void onDfuAborted(String deviceAddress) { aborted[0] = ADDRESS.equals(deviceAddress); }
        });
        // Port 1 on localhost has no listener, so the download fails.
        DfuQiniuCloudUpdater updater = new DfuQiniuCloudUpdater(mApp, "http://localhost:1/"); // nothing listens
        updater.setDevice(ADDRESS, "A200");
        updater.setFileName("A200-1.2.0.zip");
        updater.start();
        // A Boolean condition, so this waits until aborted[0] turns true.
        await(() -> aborted[0]);
    }

    @Test
    public void mtkBandTakesTheImageAndReportsItsNewVersion() throws Exception {
        FakeBand band = FakeBand.install(mApp, ADDRESS, "B000", "0B0C");
        DBManager.getInstance(mApp).addDevice(new Device(ADDRESS, 16)); // B000
        MGActivityTrackerApi tracker = MGActivityTracker.getInstance(mApp);
        String[] revision = {null};
        tracker.registerDeviceUpdaterListener(new DeviceUpdaterListener() { // the app's progress view
            public void onUpdaterStatus(FirmwareStatus status) { }
            public void onProgressChanged(int progress) { }
        });
        // Keeps the last FW_REVISION value the tracker reports.
        tracker.registerAttributeListener((type, value) -> {
            if (type == AttributeType.FW_REVISION) revision[0] = value.toString();
        });
        tracker.connect(ADDRESS, 0);
        // isReady is polled as a Boolean, so this waits until the tracker reports ready.
        await(tracker::isReady);
        checkAndUpdate("B000");
        // getSetting is null until the band records a status, so await waits for it; the unboxed
        // value must be 1.
        assertEquals(1, (int) await(() -> band.getSetting("fotaStatus"))); // FOTA_UPDATE_SUCCESS
        revision[0] = null; // the app read it when the band became ready
        tracker.readFWRevision();
        assertEquals("1.2.0", await(() -> revision[0]));
    }
}
