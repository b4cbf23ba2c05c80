/*
 * Builds Retrofit clients for two firmware repositories and parses JSON bodies with Gson.
 * Construction relaxes the calling thread's StrictMode policy to allow network access, then
 * creates both API interfaces from one Retrofit instance, so they share a base URL. The getters
 * only log which repository is being asked and return the prebuilt interfaces.
 */
package com.ixvanix.bluetooth.dfu.net;

import android.os.StrictMode;

import com.ixvanix.bluetooth.util.UtilLog;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public class DfuCloudWrapper {

    private static DfuCloudWrapper sCloudWrapper;

    private DfuCloudAPI mOtaAPI;

    private DfuQiniuCloudAPI mOtaQiniuAPI;

    /**
     * Builds a new wrapper on every call and keeps the latest one in a static field.
     */
    public static DfuCloudWrapper newInstance(String repositoryUrl) {
        sCloudWrapper = new DfuCloudWrapper(repositoryUrl);
        return sCloudWrapper;
    }

    public DfuCloudWrapper(String repositoryUrl) {
        init(repositoryUrl);
    }

    private void init(String url) {
        // Replaces the calling thread's whole policy with one that permits network calls on it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);

        // Retrofit rejects a base URL whose path does not end in a slash; the paths below start
        // with a slash, so they replace any path in it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        initAllAPI(retrofit);
    }

    private void initAllAPI(Retrofit retrofit){
        mOtaAPI = retrofit.create(DfuCloudAPI.class);
        mOtaQiniuAPI = retrofit.create(DfuQiniuCloudAPI.class);
    }

    public DfuCloudAPI getDfuCloudAPI() {
        UtilLog.d("request to AWS");
        return mOtaAPI;
    }

    public DfuQiniuCloudAPI getDfuQiniuCloudAPI() {
        UtilLog.d("request to Qiniu");
        return mOtaQiniuAPI;
    }

    public interface DfuCloudAPI {

        /**
         * Streaming hands back the body as it arrives instead of buffering all of it in memory.
         */
        @Headers("Content-Type: application/octet-stream")
        @Streaming
        @GET("/{nyftiiUrl}/{deviceModelNumber}/{filename}")
        Call<ResponseBody> downloadLatestFwRevision(@Path("nyftiiUrl") String nyftiiUrl,@Path("deviceModelNumber") String deviceModelNumber, @Path("filename") String filename);

        /**
         * Gson reads the body as a JSON array of version strings.
         */
        @Headers("Content-Type: application/json")
        @GET("/{nyftiiUrl}/{deviceModelNumber}/{filename}")
        Call<List<String>> downloadVersionList(@Path("nyftiiUrl") String nyftiiUrl,@Path("deviceModelNumber") String deviceModelNumber, @Path("filename") String filename,@Query("timestamp") String timestamp);

        @GET("/ping")
        Call<Void> ping(@Query("timestamp") String timestamp);
    }

    public interface DfuQiniuCloudAPI {

        /**
         * encoded = true puts the token into the query as given, without percent-encoding it.
         */
        @Headers("Content-Type: application/octet-stream")
        @Streaming
        @GET("/{deviceModelNumber}/{filename}")
        Call<ResponseBody> downloadLatestFwRevision(@Path("deviceModelNumber") String deviceModelNumber, @Path("filename") String filename, @Query("e") String timestamp, @Query(value = "token", encoded = true) String token);

        @Headers("Content-Type: application/json")
        @GET("/{deviceModelNumber}/{filename}")
        Call<List<String>> downloadVersionList(@Path("deviceModelNumber") String deviceModelNumber, @Path("filename") String filename, @Query("e") String timestamp, @Query(value = "token", encoded = true) String token);
    }
}
