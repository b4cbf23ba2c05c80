/*
 * Fetches a device's firmware version list and firmware zip through DfuCloudWrapper's generic
 * cloud API, sending the debug path resource and the device name as request parts. Both requests
 * are asynchronous Retrofit calls. A downloaded zip goes to the base class's success handler,
 * which installs it. Any HTTP error or transport failure goes to its failure handler, which logs
 * and broadcasts an abort.
 */
package com.ixvanix.bluetooth.dfu.net.updater;

import android.content.Context;

import com.ixvanix.bluetooth.R;
import com.ixvanix.bluetooth.dfu.DfuVersionListener;
import com.ixvanix.bluetooth.dfu.net.DfuCloudWrapper;
import com.ixvanix.bluetooth.util.Util;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class DfuAwsUpdater extends DfuCloudUpdater {

    public DfuAwsUpdater(Context context, String url) {
        super(context, url);
    }

    public DfuAwsUpdater(Context context) {
        super(context);
    }

    @Override
    public void downloadZipFile(final String dfuUrl, final String fileName, final String deviceName) {

       String expiresFileName =  Long.toString(Util.getExpireTime());
       String debugPath = mContext.getString(R.string.dfu_aws_debug_url);

        DfuCloudWrapper.newInstance(dfuUrl).getDfuCloudAPI()
                .downloadLatestFwRevision(debugPath, deviceName, fileName)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A non-2xx status is wrapped in HttpException, so HTTP errors and
                        // transport failures both reach failureDownloadZipFile as one Throwable.
                        if (response.isSuccessful())
                            successDownloadZipFile(response,fileName,deviceName);
                        else
                            failureDownloadZipFile(new HttpException(response));
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        failureDownloadZipFile(t);
                    }
                });
    }

    /**
     * Unlike the zip download, this request also sends an expiry stamp from Util.getExpireTime()
     * as text. A null listener means the result is dropped. On an unsuccessful response the
     * listener gets the HTTP status message, not the body.
     */
    public void checkVersion(final DfuVersionListener versionListener,
                             final String url ,final String deviceName) {
        final String versionFileName = mContext.getString(R.string.dfu_version_filename);
        final String debugPath = mContext.getString(R.string.dfu_aws_debug_url);
        final String expiresFileName =  Long.toString(Util.getExpireTime());

        DfuCloudWrapper.newInstance(url).getDfuCloudAPI()
                .downloadVersionList(debugPath, deviceName, versionFileName,expiresFileName)
                .enqueue(new Callback<List<String>>() {
                    @Override
                    public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                        if(versionListener != null && response.isSuccessful())
                            versionListener.onGetVersionSuccess(response.body());
                        else if(versionListener != null)
                            versionListener.onGetVersionFailure(response.message());
                    }

                    @Override
                    public void onFailure(Call<List<String>> call, Throwable t) {
                        if(versionListener != null)
                            versionListener.onGetVersionFailure(t.getMessage());
                    }
                });
    }
}
