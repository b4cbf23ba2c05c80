package com.ixvanix.bluetooth.command.gomore.network_api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.ixvanix.bluetooth.command.gomore.network_api.workout_data.ZoneGroup;
import com.ixvanix.bluetooth.command.gomore.sport.data.SportDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoMoreApiServiceTest {
    private GoMoreServer mServer;
    private final List<String> mAnswers = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        mServer = new GoMoreServer();
        System.setProperty("gomore.api.url", mServer.getUrl());
    }

    @After
    public void stopServer() {
        mServer.stop();
        System.clearProperty("gomore.api.url");
    }

    @Test
    public void profileSetupThenWorkoutUploadIsCalculatedFromItsHeartRate() throws Exception {
        new GoMoreApiService().initWithProfileData("123456789012345678", "", "Ann", "1990-05-01", "km",
                "170", "60", "FEMALE", "TW", "50", "run", new InitWorkDataCallback() {
                    public void goMoreReturnParameter(String key, String checksum, String userId, String token) {
                        mAnswers.add(new String(Base64.getDecoder().decode(key)) + " " + new String(Base64.getDecoder().decode(checksum)));
                    }
                    public void goMoreInitFail() {
                    }
                });
        await(1);
        assertTrue(mAnswers.get(0), mAnswers.get(0).matches("[0-9a-f]{32} [0-9a-f]{40}"));

        // Half an hour: 900 s at half the heart rate reserve (120), 900 s at the maximum (190).
        File zip = zip(120, 190);
        Date start = new Date();
        GoMoreCalculateResult result = result();
        new GoMoreApiService().calculateSportData("run", start, 1800, "300", "300", "5.0", "5.0", "BREATH_HARD",
                "MUSCLE_HARD", "RPE_5", "123456789012345678", "", "TW", "TE_3", zip, result);
        await(2);
        assertEquals("5000 3.90 28086 58.1 900 50.0 900 50.0", mAnswers.get(1));
        // A stored workout is calculated again by its id alone.
        new GoMoreApiService().calculateSportData(start, "5000", "123456789012345678", "", "TW", result);
        await(3);
        assertEquals(mAnswers.get(1), mAnswers.get(2));

        // Without heart rate the service names the workout and its status.
        new GoMoreApiService().calculateSportData("run", start, 1800, "300", "300", "5.0", "5.0", "BREATH_HARD",
                "MUSCLE_HARD", "RPE_5", "123456789012345678", "", "TW", "TE_3", zip(0, 0), result);
        await(4);
        assertEquals("fail 5001 4", mAnswers.get(3));
    }

    private GoMoreCalculateResult result() {
        return new GoMoreCalculateResult() {
            public void goMoreReturnParameter(Date startTime, String id, String te, String recovery, String vo2max, ZoneGroup zones) {
                mAnswers.add(id + " " + te + " " + recovery + " " + vo2max + " " + zones.zone1.seconds + " "
                        + zones.zone1.ptc + " " + zones.zone5.seconds + " " + zones.zone5.ptc);
            }
            public void goMoreCalculateFail() {
            }
            public void goMoreCalculateFail(Date startTime, String id, String status) {
                mAnswers.add("fail " + id + " " + status);
            }
        };
    }

    private File zip(int low, int high) throws Exception {
        List<SportDetail> details = new ArrayList<>();
        for (int i = 0; i < 1800; i++) {
            details.add(new SportDetail());
            details.get(i).hr = Integer.toString(i < 900 ? low : high);
        }
        File file = File.createTempFile("file_data", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("file_data"));
            out.write(new Gson().toJson(details).getBytes("UTF-8"));
        }
        return file;
    }

    private void await(int answers) throws InterruptedException {
        for (int i = 0; i < 200 && mAnswers.size() < answers; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
