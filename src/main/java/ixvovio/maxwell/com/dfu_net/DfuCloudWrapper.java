package ixvovio.maxwell.com.dfu_net;

import android.os.StrictMode;

import com.ixvanix.bluetooth.util.UtilLog;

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

    /**
     * Holds the last instance built by newInstance; each call replaces it, and the public
     * constructor leaves it unset.
     */
    private static DfuCloudWrapper sCloudWrapper;

    /**
     * Both are Retrofit proxies created once in initAllAPI and never reassigned.
     */
    private DfuCloudAPI mOtaAPI;
    private DfuQiniuCloudAPI mOtaQiniuAPI;

    /**
     * Builds a new wrapper on every call, so a different endpoint gets fresh API proxies.
     */
    public static DfuCloudWrapper newInstance(String endpoint) {
        sCloudWrapper = new DfuCloudWrapper(endpoint);
        return sCloudWrapper;
    }

    /**
     * DfuCloudWrapper constructor
     *
     * @param endpoint an address of cloud dfu server.
     */
    public DfuCloudWrapper(String endpoint) {
        init(endpoint);
    }

    /**
     * 初始化共用的網路配置
     *
     * @param endpoint is an domain url.
     */
    private void init(String endpoint) {

        // Allows network calls on the calling thread, which Android otherwise rejects on the main
        // thread, as the synchronous ping needs. This replaces the thread's whole policy, not only
        // its network rule.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);

        // Both API interfaces are built from this one adapter, so they share the same endpoint
        // host.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(endpoint).build();
        initAllAPI(restAdapter);
    }

    /**
     * 利用RestAdapter將所有API實體化管理
     *
     * @param restAdapter is a RestAdapter with cloud dfu server info
     */
    private void initAllAPI(RestAdapter restAdapter) {
        mOtaAPI = restAdapter.create(DfuCloudAPI.class);
        mOtaQiniuAPI = restAdapter.create(DfuQiniuCloudAPI.class);
    }

    /**
     * 取得 API 方法
     *
     * @return DfuCloudAPI
     */
    public DfuCloudAPI getDfuCloudAPI() {
        // Returns the same proxy on every call.
        UtilLog.d("request to AWS");
        return mOtaAPI;
    }

    /**
     * 取得 Qiniu API 方法
     *
     * @return DfuQiniuCloudAPI
     */
    public DfuQiniuCloudAPI getDfuQiniuCloudAPI() {
        UtilLog.d("request to Qiniu");
        return mOtaQiniuAPI;
    }

    /**
     * DfuCloudAPI contains all restap services.
     */
    public interface DfuCloudAPI {
        /**
         * To get version list from AWS
         *
         * @param version_file_name is filename of the version file.
         * @param filter            is a timestamp
         * @param callback          is a callback with version list.
         */
        @GET("/{filename}")
        @Headers("Content-Type: application/json")
        void downloadVersionList(@Path("filename") String version_file_name, @Query("timestamp") String filter, Callback<List<String>> callback);

        /**
         * To get latest ota binary from AWS
         *
         * @param fileName Specify the name of the file to download.
         * @param callback Specify the callback function for processing the result from cloudAPI
         */
        @GET("/{filename}")
        @Headers("Content-Type: application/octet-stream")
        @Streaming
        void downloadLatestFwRevision(@Path("filename") String fileName, Callback<Response> callback);

        /**
         * 定位當前server timestamp
         */
        @GET("/ping")
        String ping(@Query("timestamp") String filter);
    }

    /**
     * DfuQiniuCloudAPI contains all restapi services of Qiniu.
     */
    public interface DfuQiniuCloudAPI {
        /**
         * To get version list from Qiniu Cloud
         *
         * @param versionFilename is filename of the version file.
         * @param expires         is expires time
         * @param token           is user token
         * @param callback        is a callback with version list.
         */
        @GET("/{filename}")
        @Headers("Content-Type: application/json")
        void downloadVersionList(@Path("filename") String versionFilename, @Query("e") String expires, @Query(value = "token", encodeValue = false) String token, Callback<List<String>> callback);

        /**
         * To get latest ota binary from Qiniu Cloud
         *
         * @param fileName is the name of the file to download.
         * @param expires  is expires time
         * @param token    is user token
         * @param callback is a callback with the downloaded file.
         */
        @GET("/{filename}")
        @Headers("Content-Type: application/octet-stream")
        @Streaming
        void downloadLatestFwRevision(@Path("filename") String fileName, @Query("e") String expires, @Query(value = "token", encodeValue = false) String token, Callback<Response> callback);
    }
}
