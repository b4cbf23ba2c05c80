/*
 * Checks GoMoreApiService against a local GoMoreServer, which the service reaches through the
 * "gomore.api.url" system property set at the start of each test. The service answers
 * asynchronously through callbacks that append strings to a shared list, and the test polls that
 * list with FakeBand.idleUntil. One test uploads a zipped file whose heart-rate samples are all
 * zero and expects a single failure that names an id and a status. The other runs a profile set-up
 * and then a workout update on two separate service instances, and expects one answer from each
 * while the first instance keeps its token.
 */
package com.ixvanix.bluetooth.command.gomore.network_api;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixvanix.bluetooth.FakeBand;
import com.ixvanix.bluetooth.command.gomore.network_api.workout_data.ZoneGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoMoreApiServiceTest {
    /**
     * Callbacks run off the test thread, so a copy-on-write list lets the test read its size and
     * contents while answers are being appended.
     */
    private final List<String> mAnswers = new CopyOnWriteArrayList<>();

    @Test
    public void aWorkoutWithoutHeartRateFailsWithItsIdAndStatus() throws Exception {
        GoMoreServer server = new GoMoreServer();
        System.setProperty("gomore.api.url", server.getUrl());
        // The zip holds one entry, file_data, with a JSON array of two samples whose hr and sec
        // are both "0", so the workout has no heart rate at all.
        File zip = File.createTempFile("file_data", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("file_data"));
            out.write("[{\"hr\":\"0\",\"sec\":\"0\"},{\"hr\":\"0\",\"sec\":\"0\"}]".getBytes("UTF-8"));
        }
        // Each callback records a different string, so the final list shows both which path fired
        // and how many times; a success or the argument-less failure would break the assertion.
        GoMoreCalculateResult result = new GoMoreCalculateResult() {
            public void goMoreReturnParameter(Date startTime, String id, String te, String recovery, String vo2max, ZoneGroup zones) {
                mAnswers.add("result");
            }
            public void goMoreCalculateFail() {
                mAnswers.add("fail");
            }
            public void goMoreCalculateFail(Date startTime, String id, String status) {
                mAnswers.add("fail " + id + " " + status);
            }
        };
        new GoMoreApiService().calculateSportData("run", new Date(), 600, "30", "30", "1.0", "1.0", "BREATH_EASY",
                "MUSCLE_SORENESS", "RPE_L_HARD", "012345012345012345", "", "TW", "aero_2_5", zip, result);
        FakeBand.idleUntil(() -> mAnswers.size() == 1, 5000);
        // The condition never holds, so this always idles the full half second, which gives a
        // second, unwanted callback time to arrive before the list is checked.
        FakeBand.idleUntil(() -> false, 500);
        server.stop();
        System.clearProperty("gomore.api.url");
        // the app keeps the id the failure names, and asks by it next time; it is told once
        assertEquals("[fail 5000 4]", mAnswers.toString());
    }

    @Test
    public void setUpAndUpdateAnswerOnceEachWithTheirOwnLogin() throws Exception {
        GoMoreServer server = new GoMoreServer();
        System.setProperty("gomore.api.url", server.getUrl());
        InitWorkDataCallback callback = new InitWorkDataCallback() {
            public void goMoreReturnParameter(String key, String checksum, String userId, String token) {
                mAnswers.add(userId);
            }
            public void goMoreInitFail() {
                mAnswers.add("fail");
            }
        };
        GoMoreApiService ann = new GoMoreApiService();
        ann.initWithProfileData("012345012345012345", "ann", "Ann", "1980-01-01", "metric", "170", "60", "female",
                "TW", "60", "run", callback);
        // Waiting for user id "1000" means ann's login has finished before her token is read; the
        // test expects the server to give the second login "1001".
        FakeBand.idleUntil(() -> mAnswers.contains("1000"), 5000);
        String token = ann.getToken();
        // A separate service instance logs in with another device id and user name, so whatever
        // token it receives must not replace the one read from ann.
        new GoMoreApiService().updateWorkoutInfo("012345012345012346", "bob", "TW", "run", callback);
        FakeBand.idleUntil(() -> mAnswers.contains("1001"), 5000);
        FakeBand.idleUntil(() -> false, 500);
        server.stop();
        System.clearProperty("gomore.api.url");
        assertEquals("[1000, 1001]", mAnswers.toString());
        // Bob's login leaves Ann's service with her own token
        assertEquals(token, ann.getToken());
    }
}
