/*
 * Builds one Retrofit RestAdapter for a given endpoint and creates two service proxies from it.
 * One proxy handles plain firmware and version-list downloads plus a ping; the other sends the
 * same downloads with an expiry and token query. Construction also relaxes StrictMode on the
 * constructing thread so the synchronous ping can run there. Each getter logs a line before
 * returning its shared proxy.
 */
package com.ixvanix.bluetooth.dfu;

import android.os.StrictMode;

import com.ixvanix.bluetooth.util.RequestLogger;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.Streaming;

public class DfuCloudWrapper {

    private DfuCloudAPI cloudApi;
    private DfuQiniuCloudAPI qiniuCloudApi;
    /**
     * Overwritten by every create() call, so it holds the most recently created wrapper.
     */
    private static DfuCloudWrapper instance;

    public DfuCloudWrapper(String endPoint) {
        init(endPoint);
    }

    public static DfuCloudWrapper create(String endPoint) {
        instance = new DfuCloudWrapper(endPoint);
        return instance;
    }

    private void initApis(RestAdapter adapter) {
        cloudApi = adapter.create(DfuCloudAPI.class);
        qiniuCloudApi = adapter.create(DfuQiniuCloudAPI.class);
    }
    /**
     * Both proxies share this adapter, so each resolves relative paths such as /{filename} against
     * the same endpoint.
     */
    private void init(String endPoint) {
        // Allow network calls on the calling thread
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(endPoint)
                .build();

        initApis(adapter);
    }

    public DfuCloudAPI getCloudApi() {
        RequestLogger.log("request to AWS");
        return cloudApi;
    }

    public DfuQiniuCloudAPI getQiniuCloudApi() {
        RequestLogger.log("request to Qiniu");
        return qiniuCloudApi;
    }

    public interface DfuCloudAPI {
        @Headers("Content-Type: application/json")
        @GET("/{filename}")
        void downloadVersionList(@Path("filename") String filename, @Query("timestamp") String timestamp, Callback<List<String>> callback);

        @Headers("Content-Type: application/octet-stream")
        @Streaming
        @GET("/{filename}")
        void downloadLatestFwRevision(@Path("filename") String filename, Callback<Response> callback);

        /**
         * Unlike the callback-based downloads, this call is synchronous and runs on the caller's
         * thread.
         */
        @GET("/ping")
        String ping(@Query("timestamp") String timestamp);
    }

    public interface DfuQiniuCloudAPI {

        /**
         * The token goes out with encodeValue=false, so callers must pass it already URL-safe; the
         * expiry value e is encoded as usual.
         */
        @Headers("Content-Type: application/json")
        @GET("/{filename}")
        void downloadVersionList(
                @Path("filename") String filename,
                @Query("e") String base64ExpireTime,
                @Query(value="token", encodeValue=false) String urlSafeBase64EncodedToken,
                Callback<List<String>> callback);

        @Headers("Content-Type: application/octet-stream")
        @Streaming
        @GET("/{filename}")
        void downloadLatestFwRevision(@Path("filename") String filename,
                                      @Query("e") String base64ExpireTime,
                                      @Query(value="token", encodeValue=false) String urlSafeBase64EncodedToken,
                                      Callback<Response> callback);
    }
}
