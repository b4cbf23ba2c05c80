/*
 * Each start keeps its state in static singletons and files. Between the two starts, run() closes
 * the database, resets FakeBand, clears BleDeviceModel's cached instance by reflection and calls
 * app.onCreate again, so the second MainActivity starts as in a new process. show() renders the
 * decor view off-screen at a fixed 480 by 800 before printing the visible texts. printSync waits
 * on the activity's sync progress before reading the stored step sum.
 */
package com.ralneza.bodysensor;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvanix.bluetooth.FakeBand;
import com.ixvanix.bluetooth.command.gomore.network_api.GoMoreServer;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.fragment.FSearchDevices;
import com.ralneza.bodysensor.util.UtilCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host with a band in range (FakeBand): MainActivity under the manifest's
 * Application. It goes through the first start as a user would (profile, pairing the band with a
 * first sync of 1 day, goal), then starts the app again, as after the process ended, and lets it
 * connect and sync. It prints what each start shows and what the syncs stored, and saves the last
 * window as target/app-screen.png.
 * Run with: mvn -B -q test -Dtest=AppRun (the normal test run leaves it out by its name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AppRun {
    /**
     * Matches the w480dp-h800dp-mdpi qualifiers; at mdpi one dp is one pixel.
     */
    private static final int WIDTH = 480, HEIGHT = 800;
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    @Test
    public void run() throws Exception {
        // the GoMore service the app calls, on this machine
        System.setProperty("gomore.api.url", new GoMoreServer().getUrl());
        MXWApp app = (MXWApp) RuntimeEnvironment.getApplication();
        // Granted before the activity starts, so the device search runs without a permission
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // 120 steps at 10:00 yesterday fall inside the first sync of 1 day.
        FakeBand.install(app, MAC, "B001", "1A2B").addSteps(at(-1, 10), 120);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs five seconds of main-looper time, delayed posts included.
        idle(5);
        System.out.println("First start, texts shown:");
        show(activity);

        View profile = activity.findViewById(R.id.profile_layout);
        ((EditText) profile.findViewById(R.id.edit_username)).setText("Ann");
        profile.findViewById(R.id.btnOK).performClick();
        idle(1);
        activity.findViewById(R.id.view_next).performClick();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_devices);
        FakeBand.idleUntil(() -> list.getAdapter().getItemCount() > 0, 5000);
        ((FSearchDevices.DeviceAdapter) list.getAdapter()).mOnItemClickedListener.onItemClicked(0);
        AlertDialog pairCode = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Pairing: " + shadowOf(pairCode).getTitle());
        // Confirming the pair-code dialog starts the pairing, which ends when the target MAC is
        // stored.
        pairCode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FakeBand.idleUntil(() -> MAC.equals(DBProgramData.getInstance().getTargetDeviceMac()), 10000);
        idle(1);
        System.out.println("Paired, target device: " + DBProgramData.getInstance().getTargetDeviceMac());
        activity.findViewById(R.id.next).performClick();
        idle(1);
        // The goal step may throw; the exception is printed and the run goes on to the sync check.
        try {
            activity.findViewById(R.id.goal_layout).findViewById(R.id.btnOK).performClick();
        } catch (RuntimeException e) {
            System.out.println("End of the first start: " + e);
        }
        printSync(activity);

        // the next start: the process is gone, the files stay, the band has counted on
        DBProgramData.getInstance().close();
        // The band is gone with the process; a new one with more steps is installed below.
        FakeBand.reset();
        // Nulling the static instance makes onCreate build a new device model, as a new process
        // would.
        Field model = BleDeviceModel.class.getDeclaredField("sDeviceModel");
        model.setAccessible(true);
        model.set(null, null);
        // 90 steps a minute ago, so the second sync has something new to store.
        FakeBand.install(app, MAC, "B001", "1A2B").addSteps(new Date(System.currentTimeMillis() - 60000), 90);
        // Trees from the first start are removed before onCreate runs again.
        Timber.uprootAll();
        app.onCreate();
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class);
        // setup may throw; it is caught so the connection and sync can still be observed.
        try {
            next.setup();
        } catch (RuntimeException e) {
            System.out.println("Next start: " + e);
        }
        // CONNECTION_DELAY is in milliseconds; integer division to seconds drops any part second.
        idle(BleDeviceModel.CONNECTION_DELAY / 1000);
        printSync(next.get());

        System.out.println("Next start, screen saved to target/app-screen.png; texts shown:");
        show(next.get());
    }

    /**
     * Each call overwrites target/app-screen.png, so the file holds the last window shown.
     */
    private static void show(MainActivity activity) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // Exact specs force the window to 480 by 800 before layout and drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, WIDTH, HEIGHT);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(root);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    private static Date at(int day, int hour) {
        // Only the day and hour are changed, so minutes and seconds stay at what
        // getFirstSecondBDay returned.
        UtilCalendar time = new UtilCalendar(null).getFirstSecondBDay();
        time.add(UtilCalendar.DAY_OF_MONTH, day);
        time.set(UtilCalendar.HOUR_OF_DAY, hour);
        return time.getTime();
    }

    /** Waits for the sync MainActivity runs, then prints the steps stored since yesterday. */
    private static void printSync(MainActivity activity) throws Exception {
        // Waits up to 60 s for progress 100; on a timeout synced is false and the line is still
        // printed.
        boolean synced = FakeBand.idleUntil(() -> activity.getSyncProgress() == 100, 60000);
        DBProgramData pd = DBProgramData.getInstance();
        System.out.println("  connected: " + activity.isConnected() + ", synced: " + synced
                + ", steps stored since yesterday: " + pd.querySumMinutesStep(MAC, at(-1, 0), new Date()).step);
    }

    private static void printTexts(View view) {
        // Views that are hidden or have no visible area are skipped together with all their
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Depth-first, so a parent's text comes before its children's texts in screen-tree order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
