/*
 * Uploads fitness profile and workout data to a remote API over Retrofit and RxJava 2, and returns
 * its session values and computed results. Each public workflow starts with a login POST on an IO
 * thread and chains further POSTs with flatMap. Each chained step checks the previous response's
 * status against "0" before it issues the next call. The outcome reaches a caller callback on the
 * Android main thread. The token, user_id, secret_key, checksum_01 and user_workout_id fields
 * carry values from one step to the next and can be read through getters afterwards.
 */
package com.ixvanix.bluetooth.command.gomore.network_api;

import android.util.Log;

import com.ixvanix.bluetooth.command.gomore.network_api.edit.LoginInfo;
import com.ixvanix.bluetooth.command.gomore.network_api.init_workout.WorkoutInfo;
import com.ixvanix.bluetooth.command.gomore.network_api.sdk_auth.AuthInfo;
import com.ixvanix.bluetooth.command.gomore.network_api.upload.UploadResponse;
import com.ixvanix.bluetooth.command.gomore.network_api.workout_data.WorkoutResult;
import com.ixvanix.bluetooth.command.gomore.network_api.workout_data.WorkoutResultData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * All workflows share the fields below, so two workflows running at once on one instance overwrite
 * each other's token, user_id and user_workout_id, and the response that arrives last wins.
 */
public class GoMoreApiService {
    /**
     * Default base URL; getGoMoreAPI uses it only when the system property gomore.api.url is
     * unset.
     */
    public final static String API_URL = "https://sandbox.bomdic.com/";
    /**
     * Client credentials. client_id goes with every request and client_secret with every request
     * except auth.
     */
    final String client_id = "YOUR_CLIENT_ID";
    final String client_secret = "YOUR_CLIENT_SECRET";
    /**
     * Fixed values: service_type and social_type are sent with every login, and sdk_type with
     * every auth request.
     */
    final String service_type = "elite";
    final String social_type = "maxwell";
    final String sdk_type = "firmware";
    /**
     * sdk_version, mission_status and comment_description are sent unchanged as text parts of each
     * upload.
     */
    final String sdk_version = "2.0.0";
    final String mission_status = "-1";
    final String comment_description = "maxwell_sdk";
    /**
     * Session values filled in by responses: token and user_id from login, secret_key from auth,
     * checksum_01 from initWorkout, user_workout_id from upload or from the caller. Each starts as
     * an empty string on a new instance.
     */
    private String secret_key = "";
    private String checksum_01 = "";
    private String token = "";
    private String user_id = "";
    private String user_workout_id = "";
    /**
     * Starts false; outside callers read it through getEnableSetCommand.
     */
    boolean enableSetCommand = false;
    /**
     * Profile and context values copied from the latest call. Later chain steps read them from
     * these fields, not from the parameters, when each step runs, so a second call made before a
     * chain reaches edit changes what that chain sends.
     */
    String device_id = "";
    public String social_id = "";
    String user_name = "";
    String birthday = "";
    String unit = "";
    String height_cm = "";
    String weight_kg = "";
    String gender = "";
    String country_code = "";
    String resting_heartrate = "";
    String type_id = "";

    /**
     * Runs the full setup chain: login, auth, edit, restingHeartRate, then initWorkout. On success
     * it passes secret_key, checksum_01, user_id and token to goMoreReturnParameter on the main
     * thread. The method returns at once, and the subscription is not kept, so the caller cannot
     * cancel it. A network error, a parse error or a non-"0" status at any step ends in
     * goMoreInitFail.
     */
    public void initWithProfileData(String new_device_id
            , String new_social_id
            , String new_user_name
            , String new_birthday
            , String new_unit
            , String new_height_cm
            , String new_weight_kg
            , String new_gender
            , String new_country_code
            , String new_resting_heartrate
            , String new_type_id
            , final InitWorkDataCallback initWorkDataCallback) {
        device_id = new_device_id;
        social_id = new_social_id;
        // An empty or null social id falls back to the device id; for example, new_social_id ""
        // with new_device_id "D1" logs in with social_id "D1".
        if (social_id == null || social_id.isEmpty()) {
            social_id = device_id;
        }
        user_name = new_user_name;
        birthday = new_birthday;
        unit = new_unit;
        height_cm = new_height_cm;
        weight_kg = new_weight_kg;
        gender = new_gender;
        country_code = new_country_code;
        resting_heartrate = new_resting_heartrate;
        type_id = new_type_id;
        // The Retrofit Observable sends nothing until subscribe below.
        // subscribeOn(Schedulers.io()) moves the request off the calling thread, and
        // observeOn(Schedulers.io()) keeps the flatMap mappers there as well.
        getGoMoreAPI().login(client_id
                , client_secret
                , social_id
                , social_type
                , country_code
                , service_type)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<LoginInfo, ObservableSource<AuthInfo>>() {
                    @Override
                    public ObservableSource<AuthInfo> apply(LoginInfo loginInfo) throws Exception {
                        // Returning null from a flatMap mapper makes RxJava signal a
                        // NullPointerException. A non-"0" login status therefore skips every later
                        // step and lands in the Throwable consumer.
                        if (loginInfo.status.equals("0")) {
                            // token and user_id must be stored before auth runs, because auth,
                            // edit, restingHeartRate and initWorkout read them from the fields.
                            token = loginInfo.token;
                            user_id = loginInfo.user_id;
                            return getGoMoreAPI().auth(client_id, device_id, user_id, sdk_type);
                        }
                        return null;
                    }
                }).flatMap(new Function<AuthInfo, ObservableSource<GoMoreStatus>>() {
            @Override
            public ObservableSource<GoMoreStatus> apply(AuthInfo authInfo) throws Exception {
                if (authInfo.status.equals("0")) {
                    // secret_key is kept only for the final callback; none of the later requests
                    // sends it.
                    secret_key = authInfo.secret_key;
                    // The profile values come from the fields set at the top of the method, with
                    // the token from login.
                    return getGoMoreAPI().edit(client_id
                            , client_secret
                            , token
                            , user_name
                            , birthday
                            , unit
                            , height_cm
                            , weight_kg
                            , gender
                            , country_code);
                }
                return null;
            }
        })   .flatMap(new Function<GoMoreStatus, ObservableSource<GoMoreStatus>>() {
            @Override
            public ObservableSource<GoMoreStatus> apply(GoMoreStatus goMoreStatus) throws Exception {
                // Resting heart rate is posted only after edit reports "0", as the string the
                // caller passed in.
                if (goMoreStatus.status.equals("0")) {
                    return getGoMoreAPI().restingHeartRate(client_id
                            , client_secret
                            , token
                            , resting_heartrate);
                }
                return null;
            }
        }).flatMap(new Function<GoMoreStatus, ObservableSource<WorkoutInfo>>() {
            @Override
            public ObservableSource<WorkoutInfo> apply(GoMoreStatus goMoreStatus) throws Exception {
                if (goMoreStatus.status.equals("0")) {
                    return getGoMoreAPI().initWorkout(client_id
                            , client_secret
                            , token
                            , type_id);
                }
                return null;
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WorkoutInfo>() {
                    @Override
                    public void accept(WorkoutInfo workoutInfo) throws Exception {
                        if (workoutInfo.status.equals("0")) {
                            // Only the first element's checksum_01 is used. With an empty list,
                            // checksum_01 keeps its earlier value ("" on a new instance, or the
                            // value from an earlier workflow), and success is still reported.
                            if (workoutInfo.data.size() > 0) {
                                checksum_01 = workoutInfo.data.get(0).checksum_01;
                            }
                            initWorkDataCallback.goMoreReturnParameter(secret_key, checksum_01, user_id, token);
                        } else {
                            initWorkDataCallback.goMoreInitFail();
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Receives network and parsing errors as well as the errors caused by null
                    // returns in the chain. The Throwable is not passed to the caller.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        initWorkDataCallback.goMoreInitFail();
                    }
                });
    }

    /**
     * Refreshes token, user_id, secret_key and checksum_01 without sending profile data: login,
     * then auth, then initWorkout. Profile fields such as user_name and resting_heartrate keep
     * their earlier values. The callbacks and failure paths match initWithProfileData, including
     * the null returns that route a non-"0" status to goMoreInitFail.
     */
    public void updateWorkoutInfo(String new_device_id
            , String new_social_id
            , String new_country_code
            , String new_type_id
            , final InitWorkDataCallback initWorkDataCallback) {
        device_id = new_device_id;
        social_id = new_social_id;
        if (social_id == null || social_id.isEmpty()) {
            social_id = device_id;
        }
        country_code = new_country_code;
        type_id = new_type_id;
        getGoMoreAPI().login(client_id
                , client_secret
                , social_id
                , social_type
                , country_code
                , service_type)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<LoginInfo, ObservableSource<AuthInfo>>() {
                    @Override
                    public ObservableSource<AuthInfo> apply(LoginInfo loginInfo) throws Exception {
                        if (loginInfo.status.equals("0")) {
                            token = loginInfo.token;
                            user_id = loginInfo.user_id;
                            // auth reads device_id from the field set above, and user_id from this
                            // login response.
                            return getGoMoreAPI().auth(client_id, device_id, user_id, sdk_type);
                        }
                        return null;
                    }
                }).flatMap(new Function<AuthInfo, ObservableSource<WorkoutInfo>>() {
            @Override
            public ObservableSource<WorkoutInfo> apply(AuthInfo authInfo) throws Exception {
                if (authInfo.status.equals("0")) {
                    secret_key = authInfo.secret_key;
                    // initWorkout reads type_id from the field, which was set above from
                    // new_type_id.
                    return getGoMoreAPI().initWorkout(client_id
                            , client_secret
                            , token
                            , type_id);
                }
                return null;
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WorkoutInfo>() {
                    @Override
                    public void accept(WorkoutInfo workoutInfo) throws Exception {
                        if (workoutInfo.status.equals("0")) {
                            if (workoutInfo.data.size() > 0) {
                                // As in initWithProfileData, an empty data list leaves checksum_01
                                // as it was and still reports success.
                                checksum_01 = workoutInfo.data.get(0).checksum_01;
                            }
                            initWorkDataCallback.goMoreReturnParameter(secret_key, checksum_01, user_id, token);
                        } else {
                            initWorkDataCallback.goMoreInitFail();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        initWorkDataCallback.goMoreInitFail();
                    }
                });
    }

    /**
     * Uploads one recorded workout and fetches its computed results. The steps are login, a
     * multipart upload of the zip with the session figures, calculate on the returned
     * user_workout_id, then workout_data. Success calls the six-argument goMoreReturnParameter
     * with the first result entry. A non-"0" upload or calculate status is reported directly
     * through the three-argument goMoreCalculateFail, and the stream then completes empty, so
     * neither consumer runs for it. A non-"0" login status returns null and ends in the
     * no-argument failure callback.
     */
    public void calculateSportData(String new_type_id
            , Date startTime
            , int new_time_seconds
            , String new_kcal
            , String new_kcal_max
            , String new_distance_km
            , String new_distance_km_max
            , String new_question_breath
            , String new_question_muscle
            , String new_question_rpe
            , String new_device_id
            , String new_social_id
            , String new_country_code
            , String new_target_training_effect
            , File zipFile
            , final GoMoreCalculateResult goMoreCalculateResult) {

        // The device_id field is not updated here; new_device_id is used directly, both for this
        // fallback and for the upload's device_id part.
        social_id = new_social_id;
        if (social_id == null || social_id.isEmpty()) {
            social_id = new_device_id;
        }
        country_code = new_country_code;
        // Reset at the start, so that once this upload succeeds the field holds only the id it
        // returned.
        user_workout_id = "";

        getGoMoreAPI().login(client_id
                , client_secret
                , social_id
                , social_type
                , country_code
                , service_type)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<LoginInfo, ObservableSource<UploadResponse>>() {
                    @Override
                    public ObservableSource<UploadResponse> apply(LoginInfo loginInfo) throws Exception {
                        if (loginInfo.status.equals("0")) {
                            token = loginInfo.token;
                            user_id = loginInfo.user_id;
                            // The zip goes as a form part named file_zip under the file's own
                            // name. RequestBody.create with a File reads the file when the request
                            // body is written, so the file must still exist at that point.
                            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), zipFile);
                            MultipartBody.Part part = MultipartBody.Part.createFormData("file_zip", zipFile.getName(), requestBody);

                            // Each scalar value becomes its own text/plain part. The @Part names
                            // in the upload declaration label the parts, so the order here only
                            // has to match that method's parameters.
                            RequestBody new_client_id = RequestBody.create(MediaType.parse("text/plain"), client_id);
                            RequestBody new_client_secret = RequestBody.create(MediaType.parse("text/plain"), client_secret);
                            RequestBody new_token = RequestBody.create(MediaType.parse("text/plain"), token);
                            RequestBody new_type_id_body = RequestBody.create(MediaType.parse("text/plain"), new_type_id);
                            // The start time is formatted in GMT with no zone suffix; for example,
                            // a Date at 09:30:00 in a UTC+8 zone is sent as 01:30:00 on that same
                            // day. A new formatter per call keeps SimpleDateFormat, which is not
                            // thread-safe, from being shared.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
                            String new_time_start = simpleDateFormat.format(startTime);
                            RequestBody new_time_start_body = RequestBody.create(MediaType.parse("text/plain"), new_time_start);
                            // The duration goes as a decimal string; for example, 1800 becomes
                            // "1800".
                            String time_seconds_string = Integer.toString(new_time_seconds);
                            RequestBody new_time_seconds_body = RequestBody.create(MediaType.parse("text/plain"), time_seconds_string);
                            RequestBody new_kcal_body = RequestBody.create(MediaType.parse("text/plain"), new_kcal);
                            RequestBody new_kcal_max_body = RequestBody.create(MediaType.parse("text/plain"), new_kcal_max);
                            RequestBody new_distance_km_body = RequestBody.create(MediaType.parse("text/plain"), new_distance_km);
                            RequestBody new_distance_km_max_body = RequestBody.create(MediaType.parse("text/plain"), new_distance_km_max);
                            RequestBody new_question_breath_body = RequestBody.create(MediaType.parse("text/plain"), new_question_breath);
                            RequestBody new_question_muscle_body = RequestBody.create(MediaType.parse("text/plain"), new_question_muscle);
                            RequestBody new_question_rpe_body = RequestBody.create(MediaType.parse("text/plain"), new_question_rpe);
                            RequestBody new_sdk_version = RequestBody.create(MediaType.parse("text/plain"), sdk_version);
                            RequestBody new_device_id_body = RequestBody.create(MediaType.parse("text/plain"), new_device_id);
                            RequestBody new_mission_status = RequestBody.create(MediaType.parse("text/plain"), mission_status);
                            RequestBody new_comment_description = RequestBody.create(MediaType.parse("text/plain"), comment_description);
                            RequestBody new_target_training_effect_body = RequestBody.create(MediaType.parse("text/plain"), new_target_training_effect);
                            // user_movement is sent as "1" on every upload from this method.
                            RequestBody new_user_movement = RequestBody.create(MediaType.parse("text/plain"), "1");
                            return getGoMoreAPI().upload(new_client_id
                                    , new_client_secret
                                    , new_token
                                    , new_type_id_body
                                    , new_time_start_body
                                    , new_time_seconds_body
                                    , new_kcal_body
                                    , new_kcal_max_body
                                    , new_distance_km_body
                                    , new_distance_km_max_body
                                    , new_question_breath_body
                                    , new_question_muscle_body
                                    , new_question_rpe_body
                                    , new_sdk_version
                                    , new_device_id_body
                                    , new_mission_status
                                    , new_comment_description
                                    , new_target_training_effect_body
                                    , new_user_movement
                                    , part);
                        }
                        return null;
                    }
                }).flatMap(new Function<UploadResponse, ObservableSource<GoMoreStatus>>() {
            @Override
            public ObservableSource<GoMoreStatus> apply(UploadResponse uploadResponse) throws Exception {
                // user_workout_id is stored before calculate so that workout_data and both result
                // callbacks can read it later.
                if (uploadResponse.status.equals("0")) {
                    user_workout_id = uploadResponse.user_workout_id;
                    return getGoMoreAPI().calculate(client_id
                            , client_secret
                            , token
                            , user_workout_id);
                }
                else
                {
                    // Upload failure passes "" as the workout id, because the server issued none,
                    // together with the server's status.
                    goMoreCalculateResult.goMoreCalculateFail(startTime, "", uploadResponse.status);
                }
                // Reached only after the failure branch. An empty Observable completes the chain
                // without an error, so the no-argument failure callback does not fire a second
                // time.
                return Observable.empty();
            }
        }).flatMap(new Function<GoMoreStatus, ObservableSource<WorkoutResult>>() {
            @Override
            public ObservableSource<WorkoutResult> apply(GoMoreStatus goMoreStatus) throws Exception {
                if (goMoreStatus.status.equals("0")) {
                    return getGoMoreAPI().workout_data(client_id
                            , client_secret
                            , token
                            , user_workout_id);
                }
                else
                {
                    // Calculate failure reports the uploaded id and the status. The second
                    // calculateSportData overload accepts that id to run calculate again without
                    // uploading.
                    goMoreCalculateResult.goMoreCalculateFail(startTime, user_workout_id, goMoreStatus.status);
                    Log.d("api calculate", "Gomore user_workout_id " + user_workout_id + " status " + goMoreStatus.status);
                }
                return Observable.empty();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WorkoutResult>() {
                    @Override
                    public void accept(WorkoutResult workoutResult) throws Exception {
                        // Results come from the first entry only. An empty list is reported
                        // through the no-argument goMoreCalculateFail.
                        if (workoutResult.data.size() > 0) {
                            WorkoutResultData data = workoutResult.data.get(0);
                            goMoreCalculateResult.goMoreReturnParameter(startTime, user_workout_id
                                    , data.training_effect_stamina
                                    , data.time_seconds_recovery
                                    , data.vo2max
                                    , data.file_HRZone);
                        } else {
                            goMoreCalculateResult.goMoreCalculateFail();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The log message is empty and the Throwable is not passed on; the caller
                        // sees only the no-argument callback.
                        Log.e("initWorkData Fail", "");
                        goMoreCalculateResult.goMoreCalculateFail();
                    }
                });

    }

    /**
     * Computes and fetches results for a workout that was already uploaded: login, calculate with
     * new_user_workout_id, then workout_data. No file is sent. A non-"0" login or calculate status
     * returns null, which ends the stream with an error and the no-argument goMoreCalculateFail,
     * not the three-argument form the upload overload uses.
     */
    public void calculateSportData(Date startTime
            , String new_user_workout_id
            , String new_device_id
            , String new_social_id
            , String new_country_code
            , final GoMoreCalculateResult goMoreCalculateResult) {
        // Set before login, because calculate, workout_data and the success callback read the
        // field inside the chain.
        user_workout_id = new_user_workout_id;
        device_id = new_device_id;
        social_id = new_social_id;
        if (social_id == null || social_id.isEmpty()) {
            social_id = device_id;
        }
        country_code = new_country_code;
        getGoMoreAPI().login(client_id
                , client_secret
                , social_id
                , social_type
                , country_code
                , service_type)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<LoginInfo, ObservableSource<GoMoreStatus>>() {
                    @Override
                    public ObservableSource<GoMoreStatus> apply(LoginInfo loginInfo) throws Exception {
                        if (loginInfo.status.equals("0")) {
                            token = loginInfo.token;
                            user_id = loginInfo.user_id;
                            return getGoMoreAPI().calculate(client_id
                                    , client_secret
                                    , token
                                    , user_workout_id);
                        }
                        return null;
                    }
                }).flatMap(new Function<GoMoreStatus, ObservableSource<WorkoutResult>>() {
            @Override
            public ObservableSource<WorkoutResult> apply(GoMoreStatus goMoreStatus) throws Exception {
                if (goMoreStatus.status.equals("0")) {
                    return getGoMoreAPI().workout_data(client_id
                            , client_secret
                            , token
                            , user_workout_id);
                }
                return null;
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WorkoutResult>() {
                    @Override
                    public void accept(WorkoutResult workoutResult) throws Exception {
                        // Same handling as the upload overload: the first entry's training effect,
                        // recovery time, vo2max and file_HRZone go back with startTime and the
                        // workout id.
                        if (workoutResult.data.size() > 0) {
                            WorkoutResultData data = workoutResult.data.get(0);
                            goMoreCalculateResult.goMoreReturnParameter(startTime, user_workout_id
                                    , data.training_effect_stamina
                                    , data.time_seconds_recovery
                                    , data.vo2max
                                    , data.file_HRZone);
                        } else {
                            goMoreCalculateResult.goMoreCalculateFail();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("initWorkData Fail", "");
                        goMoreCalculateResult.goMoreCalculateFail();
                    }
                });

    }

    /**
     * Builds a new Retrofit client, with its own default OkHttp client, on every call, so each
     * step in a chain gets a new GoMoreAPI proxy. The base URL is read from the gomore.api.url
     * system property each time, with API_URL as the fallback. Because every endpoint path begins
     * with a slash, Retrofit resolves it against the host root and ignores any path in the base
     * URL.
     */
    public GoMoreAPI getGoMoreAPI() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("gomore.api.url", API_URL))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(GoMoreAPI.class);
    }

    /**
     * These getters return the values from the latest step that set them, or "" if no workflow has
     * reached that step.
     */
    public String getSecret_key() {
        return secret_key;
    }

    public String getToken() {
        return token;
    }

    public String getChecksum_01() {
        return checksum_01;
    }

    public boolean getEnableSetCommand() {
        return enableSetCommand;
    }

    public interface GoMoreAPI {
        @FormUrlEncoded
        @POST("/staging/api/login/login.php")
        Observable<LoginInfo> login(@Field("client_id") String new_client_id
                , @Field("client_secret") String new_client_secret
                , @Field("social_id") String new_social_id
                , @Field("social_type") String new_social_type
                , @Field("country_code") String new_country_code
                , @Field("service_type") String new_service_type);

        @FormUrlEncoded
        @POST("/staging/api/b2b/bind_user_device.php")
        Observable<GoMoreStatus> bind_user_device(@Field("client_id") String new_client_id
                , @Field("client_secret") String new_client_secret
                , @Field("device_id") String new_device_id
                , @Field("token") String new_token);

        /**
         * auth is the only call without client_secret; it sends the device_id and the user_id that
         * login returned.
         */
        @FormUrlEncoded
        @POST("/staging/api/b2b/sdk_auth.php")
        Observable<AuthInfo> auth(@Field("client_id") String new_client_id
                , @Field("device_id") String new_device_id
                , @Field("user_id") String new_user_id
                , @Field("sdk_type") String new_sdk_type);

        @FormUrlEncoded
        @POST("/staging/api/user/edit.php")
        Observable<GoMoreStatus> edit(@Field("client_id") String new_client_id
                , @Field("client_secret") String new_client_secret
                , @Field("token") String new_token
                , @Field("user_name") String new_user_name
                , @Field("birthday") String new_birthday
                , @Field("unit") String new_unit
                , @Field("height_cm") String new_height_cm
                , @Field("weight_kg") String new_weight_kg
                , @Field("gender") String new_gender
                , @Field("country_code") String new_country_code);

        @FormUrlEncoded
        @POST("/staging/api/user/resting_heartrate.php")
        Observable<GoMoreStatus> restingHeartRate(@Field("client_id") String new_client_id
                , @Field("client_secret") String new_client_secret
                , @Field("token") String new_token
                , @Field("resting_heartrate") String new_resting_heartrate);

        /**
         * The response's data list carries checksum_01, and the workflows read only the first
         * element of it.
         */
        @FormUrlEncoded
        @POST("/staging/api/user/init_workout.php")
        Observable<WorkoutInfo> initWorkout(@Field("client_id") String new_client_id
                , @Field("client_secret") String new_client_secret
                , @Field("token") String new_token
                , @Field("type_id") String new_type_id);


        @Multipart
        @POST("/staging/api/workout/upload.php")
        Observable<UploadResponse> upload(@Part("client_id") RequestBody new_client_id
                , @Part("client_secret") RequestBody new_client_secret
                , @Part("token") RequestBody new_token
                , @Part("type_id") RequestBody new_type_id
                , @Part("time_start") RequestBody new_time_start
                , @Part("time_seconds") RequestBody new_time_seconds
                , @Part("kcal") RequestBody new_kcal
                , @Part("kcal_max") RequestBody new_kcal_max
                , @Part("distance_km") RequestBody new_distance_km
                , @Part("distance_km_max") RequestBody new_distance_km_max
                , @Part("question_breath") RequestBody new_question_breath
                , @Part("question_muscle") RequestBody new_question_muscle
                , @Part("question_rpe") RequestBody new_question_rpe
                , @Part("sdk_version") RequestBody new_sdk_version
                , @Part("device_id") RequestBody new_device_id
                , @Part("mission_status") RequestBody new_mission_status
                , @Part("comment_description") RequestBody new_comment_description
                , @Part("target_training_effect") RequestBody new_target_training_effect
                , @Part("user_movement") RequestBody new_user_movement
                , @Part MultipartBody.Part new_part);

        /**
         * calculate returns only a status; the results come from a later workout_data call with
         * the same user_workout_id.
         */
        @FormUrlEncoded
        @POST("/staging/api/workout/calculate.php")
        Observable<GoMoreStatus> calculate(@Field("client_id") String new_client_id
                , @Field("client_secret") String new_client_secret
                , @Field("token") String new_token
                , @Field("user_workout_id") String new_user_workout_id);

        @FormUrlEncoded
        @POST("/staging/api/workout/workout_data.php")
        Observable<WorkoutResult> workout_data(@Field("client_id") String new_client_id
                , @Field("client_secret") String new_client_secret
                , @Field("token") String new_token
                , @Field("user_workout_id") String new_user_workout_id);
    }

}
