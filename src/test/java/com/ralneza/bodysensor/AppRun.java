package com.ralneza.bodysensor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvanix.bluetooth.FakeBand;
import com.ixvanix.bluetooth.command.gomore.network_api.GoMoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: a band in range (FakeBand) and MainActivity under the manifest's
 * Application. It runs the main looper for a few seconds, saves the window as
 * target/app-screen.png and prints the texts it shows.
 * Run with: mvn -B -q test -Dtest=AppRun (the normal test run leaves it out by its name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AppRun {
    private static final int WIDTH = 480, HEIGHT = 800;

    @Test
    public void run() throws Exception {
        // the GoMore service the app calls, on this machine
        System.setProperty("gomore.api.url", new GoMoreServer().getUrl());
        // a band in range, for the pairing page
        FakeBand.install(RuntimeEnvironment.getApplication(), "AA:BB:CC:DD:EE:01", "B001", "1A2B");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);

        View root = activity.getWindow().getDecorView().getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, WIDTH, HEIGHT);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/app-screen.png; texts shown:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
