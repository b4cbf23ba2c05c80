package com.ixvanix.bluetooth.command.gomore.network_api;

import com.google.gson.Gson;
import com.ixvanix.bluetooth.command.gomore.network_api.edit.LoginInfo;
import com.ixvanix.bluetooth.command.gomore.network_api.init_workout.WorkoutInfo;
import com.ixvanix.bluetooth.command.gomore.network_api.init_workout.WorkoutInfoData;
import com.ixvanix.bluetooth.command.gomore.network_api.sdk_auth.AuthInfo;
import com.ixvanix.bluetooth.command.gomore.network_api.upload.UploadResponse;
import com.ixvanix.bluetooth.command.gomore.network_api.workout_data.WorkoutResult;
import com.ixvanix.bluetooth.command.gomore.network_api.workout_data.WorkoutResultData;
import com.ixvanix.bluetooth.command.gomore.network_api.workout_data.Zone;
import com.ixvanix.bluetooth.command.gomore.network_api.workout_data.ZoneGroup;
import com.ixvanix.bluetooth.command.gomore.sport.data.SportDetail;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the GoMore cloud service that GoMoreApiService calls (the real one can't be had):
 * an HTTP server on this machine answering the /staging/api/... requests from what it was sent.
 * It keeps users by social id, issues and checks tokens, derives the secret key and checksum it
 * hands out, stores uploaded workouts and works their figures out of the uploaded heart rate and
 * duration (heart rate reserve zones, a TRIMP-based training effect and recovery time, and an
 * HRmax/HRrest VO2max estimate). Status "0" is success; "1" a missing or unknown field, "2" a
 * token it did not issue, "3" a workout not yet calculated, "4" a workout without heart rate.
 * Point the app at it with the system property gomore.api.url = getUrl().
 */
public class GoMoreServer {

    private static class User {
        String mUserId, mBirthday = "";
        int mRestingHeartRate;
    }

    private static class Workout {
        User mUser;
        int mTimeSeconds;
        int[] mHeartRates;
        WorkoutResultData mResult;
    }

    private final HttpServer mServer;
    private final String mServerSecret = UUID.randomUUID().toString();
    private final Gson mGson = new Gson();
    private final Map<String, User> mUsersBySocialId = new ConcurrentHashMap<>();
    private final Map<String, User> mUsersById = new ConcurrentHashMap<>();
    private final Map<String, User> mUsersByToken = new ConcurrentHashMap<>();
    private final Map<String, Workout> mWorkouts = new ConcurrentHashMap<>();

    public GoMoreServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/staging/api/", this::handle);
        mServer.start();
    }

    public String getUrl() {
        return "http://localhost:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> fields = type != null && type.startsWith("multipart/form-data")
                ? multipart(body, type.substring(type.indexOf("boundary=") + 9)) : form(body);
        Object answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), fields);
        } catch (RuntimeException e) {
            answer = status(new GoMoreStatus(), "1");
        }
        byte[] json = mGson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    private Object answer(String path, Map<String, byte[]> fields) throws IOException {
        if (path.endsWith("/login/login.php")) {
            String socialId = text(fields, "social_id");
            LoginInfo login = new LoginInfo();
            User user = mUsersBySocialId.get(socialId);
            login.new_user = user == null ? "1" : "0";
            if (user == null) {
                user = new User();
                user.mUserId = Integer.toString(1000 + mUsersById.size());
                mUsersBySocialId.put(socialId, user);
                mUsersById.put(user.mUserId, user);
            }
            login.user_id = user.mUserId;
            login.token = UUID.randomUUID().toString();
            mUsersByToken.put(login.token, user);
            return status(login, "0");
        }
        if (path.endsWith("/b2b/sdk_auth.php")) {
            AuthInfo auth = new AuthInfo();
            if (!mUsersById.containsKey(text(fields, "user_id"))) {
                return status(auth, "1");
            }
            auth.secret_key = encodedDigest("SHA-256", 32, text(fields, "device_id"), text(fields, "user_id"));
            return status(auth, "0");
        }
        User user = mUsersByToken.get(text(fields, "token"));
        if (user == null) {
            return status(new GoMoreStatus(), "2");
        }
        if (path.endsWith("/user/edit.php")) {
            user.mBirthday = text(fields, "birthday");
            return status(new GoMoreStatus(), "0");
        }
        if (path.endsWith("/user/resting_heartrate.php")) {
            user.mRestingHeartRate = Integer.parseInt(text(fields, "resting_heartrate"));
            return status(new GoMoreStatus(), "0");
        }
        if (path.endsWith("/user/init_workout.php")) {
            WorkoutInfo info = new WorkoutInfo();
            WorkoutInfoData data = new WorkoutInfoData();
            data.checksum_01 = encodedDigest("SHA-1", 40, user.mUserId, user.mBirthday,
                    Integer.toString(user.mRestingHeartRate), text(fields, "type_id"));
            info.data = new ArrayList<>();
            info.data.add(data);
            return status(info, "0");
        }
        if (path.endsWith("/workout/upload.php")) {
            Workout workout = new Workout();
            workout.mUser = user;
            workout.mTimeSeconds = Integer.parseInt(text(fields, "time_seconds"));
            workout.mHeartRates = heartRates(fields.get("file_zip"));
            UploadResponse upload = new UploadResponse();
            upload.user_workout_id = Integer.toString(5000 + mWorkouts.size());
            mWorkouts.put(upload.user_workout_id, workout);
            return status(upload, "0");
        }
        Workout workout = mWorkouts.get(text(fields, "user_workout_id"));
        if (workout == null || workout.mUser != user) {
            return status(new GoMoreStatus(), "1");
        }
        if (path.endsWith("/workout/calculate.php")) {
            if (workout.mHeartRates.length == 0 || workout.mTimeSeconds <= 0) {
                return status(new GoMoreStatus(), "4");
            }
            workout.mResult = calculate(workout);
            return status(new GoMoreStatus(), "0");
        }
        if (path.endsWith("/workout/workout_data.php")) {
            WorkoutResult result = new WorkoutResult();
            result.data = new ArrayList<>();
            if (workout.mResult == null) {
                return status(result, "3");
            }
            result.data.add(workout.mResult);
            return status(result, "0");
        }
        return status(new GoMoreStatus(), "1");
    }

    /**
     * Zones by heart rate reserve (below 50 %, then 10 % steps up to 90 % and above), Banister's
     * TRIMP over the samples, training effect TRIMP / 20 up to 5, recovery 6 minutes per TRIMP
     * point, and VO2max 15.3 * HRmax / HRrest with HRmax the larger of 220 - age and the peak.
     */
    private WorkoutResultData calculate(Workout workout) {
        int peak = 0, lowest = Integer.MAX_VALUE;
        for (int heartRate : workout.mHeartRates) {
            peak = Math.max(peak, heartRate);
            lowest = Math.min(lowest, heartRate);
        }
        int rest = workout.mUser.mRestingHeartRate > 0 ? workout.mUser.mRestingHeartRate : lowest;
        int maximum = peak;
        if (workout.mUser.mBirthday.length() >= 4) {
            int age = Calendar.getInstance().get(Calendar.YEAR)
                    - Integer.parseInt(workout.mUser.mBirthday.substring(0, 4));
            maximum = Math.max(peak, 220 - age);
        }
        double reserve = Math.max(1, maximum - rest);
        double secondsPerSample = (double) workout.mTimeSeconds / workout.mHeartRates.length;
        double trimp = 0;
        double[] zoneSeconds = new double[6];
        for (int heartRate : workout.mHeartRates) {
            double fraction = Math.min(1, Math.max(0, (heartRate - rest) / reserve));
            trimp += secondsPerSample / 60 * fraction * 0.64 * Math.exp(1.92 * fraction);
            zoneSeconds[Math.max(0, Math.min(5, (int) (fraction * 10) - 4))] += secondsPerSample;
        }
        WorkoutResultData data = new WorkoutResultData();
        data.training_effect_stamina = String.format(Locale.US, "%.2f", Math.min(5, trimp / 20));
        data.time_seconds_recovery = Long.toString(Math.round(trimp * 360));
        data.vo2max = String.format(Locale.US, "%.1f", 15.3 * maximum / Math.max(1, rest));
        data.file_HRZone = new ZoneGroup();
        Zone[] zones = {data.file_HRZone.zone0, data.file_HRZone.zone1, data.file_HRZone.zone2,
                data.file_HRZone.zone3, data.file_HRZone.zone4, data.file_HRZone.zone5};
        for (int i = 0; i < 6; i++) {
            zones[i].seconds = (int) Math.round(zoneSeconds[i]);
            zones[i].ptc = (float) (zoneSeconds[i] * 100 / workout.mTimeSeconds);
            zones[i].hr_min = i == 0 ? rest : (int) Math.round(rest + reserve * (i + 4) / 10);
            zones[i].hr_max = i == 5 ? maximum : (int) Math.round(rest + reserve * (i + 5) / 10);
        }
        return data;
    }

    /** The heart rates above zero in the zipped JSON list of sport details. */
    private int[] heartRates(byte[] zip) throws IOException {
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        in.getNextEntry();
        SportDetail[] details = mGson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), SportDetail[].class);
        return Arrays.stream(details).mapToInt(detail -> Integer.parseInt(detail.hr))
                .filter(heartRate -> heartRate > 0).toArray();
    }

    /** Base64 of the lowercase hex digest (first hexLength digits) of the parts and this server's secret. */
    private String encodedDigest(String algorithm, int hexLength, String... parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(mServerSecret.getBytes(StandardCharsets.UTF_8));
            for (String part : parts) {
                digest.update(("|" + part).getBytes(StandardCharsets.UTF_8));
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return Base64.getEncoder().encodeToString(hex.substring(0, hexLength).getBytes(StandardCharsets.US_ASCII));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T status(T answer, String status) {
        try {
            answer.getClass().getField("status").set(answer, status);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    private static String text(Map<String, byte[]> fields, String name) {
        byte[] value = fields.get(name);
        if (value == null) {
            throw new IllegalArgumentException(name);
        }
        return new String(value, StandardCharsets.UTF_8);
    }

    private static Map<String, byte[]> form(byte[] body) throws IOException {
        Map<String, byte[]> fields = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.US_ASCII).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8").getBytes(StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** Parts of a multipart/form-data body by name; ISO-8859-1 keeps every byte as one char. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> fields = new HashMap<>();
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher matcher = name.matcher(headerEnd < 0 ? "" : part.substring(0, headerEnd));
            if (matcher.find()) {
                String content = part.substring(headerEnd + 4, part.length() - 2);
                fields.put(matcher.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
