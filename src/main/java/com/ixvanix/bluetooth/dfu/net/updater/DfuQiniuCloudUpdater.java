/*
 * Fetches the version list and firmware zip from Qiniu cloud storage. Each request is signed with
 * a token that QinuiUtil computes over the full object URL including expiry, using access and
 * secret key strings from resources. A signing failure is handled before any network call.
 * Otherwise the Retrofit callbacks send results to the listener or to the base class's success and
 * failure handlers.
 */
package com.ixvanix.bluetooth.dfu.net.updater;

import android.content.Context;

import com.ixvanix.bluetooth.R;
import com.ixvanix.bluetooth.dfu.DfuVersionListener;
import com.ixvanix.bluetooth.dfu.net.DfuCloudWrapper;
import com.ixvanix.bluetooth.util.QinuiUtil;
import com.ixvanix.bluetooth.util.Util;
import com.ixvanix.bluetooth.util.UtilLog;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class DfuQiniuCloudUpdater extends DfuCloudUpdater {

    public DfuQiniuCloudUpdater(Context context, String url) {
        super(context, url);
    }

    public DfuQiniuCloudUpdater(Context context) {
        super(context);
    }

    public void checkVersion(final DfuVersionListener versionListener,
                             final String url, final String deviceName) {
        final String versionFileName = mContext.getString(R.string.dfu_version_filename);
        final String expiresFileName = Long.toString(Util.getExpireTime());
        final String fileName = url + deviceName + "/" + versionFileName + "?e=" + expiresFileName;
        final String qinuiToken;

        try {
            qinuiToken = QinuiUtil.getQiniuToken(fileName, mContext.getString(R.string.dfu_qiniu_access_key),
                    mContext.getString(R.string.dfu_qiniu_secret_key));
        } catch (Exception e) {
            // When signing fails, the listener gets the exception message and no request is made.
            UtilLog.e("[DFU] Qinui token generated fail!");
            versionListener.onGetVersionFailure(e.getMessage());
            return;
        }

        // The expiry passed here is the same string that was signed above.
        DfuCloudWrapper.newInstance(url).getDfuQiniuCloudAPI()
                .downloadVersionList(deviceName, versionFileName, expiresFileName, qinuiToken)
                .enqueue(new Callback<List<String>>() {
                    @Override
                    public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                        if (versionListener != null && response.isSuccessful())
                            versionListener.onGetVersionSuccess(response.body());
                        else if (versionListener != null)
                            versionListener.onGetVersionFailure(response.message());
                    }

                    @Override
                    public void onFailure(Call<List<String>> call, Throwable t) {
                        if (versionListener != null)
                            versionListener.onGetVersionFailure(t.getMessage());
                    }
                });
    }

    /**
     * Builds and signs the zip URL the same way checkVersion does, with fileName in place of the
     * version file name.
     */
    public void downloadZipFile(final String dfuUrl, final String fileName, final String deviceName) {
        final String expiresFileName = Long.toString(Util.getExpireTime());
        String url = dfuUrl + deviceName + "/" + fileName + "?e=" + expiresFileName;
        final String qinuiToken;

        try {
            qinuiToken = QinuiUtil.getQiniuToken(url, mContext.getString(R.string.dfu_qiniu_access_key),
                    mContext.getString(R.string.dfu_qiniu_secret_key));
        } catch (Exception e) {
            // A signing failure goes straight to sendAbortBroadcast, skipping
            // failureDownloadZipFile and its download-failure log line.
            UtilLog.e("[DFU] Qiniu token generated fail!");
            sendAbortBroadcast();
            return;
        }

        DfuCloudWrapper.newInstance(dfuUrl).getDfuQiniuCloudAPI()
                .downloadLatestFwRevision(deviceName, fileName, expiresFileName, qinuiToken)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Non-2xx responses are wrapped in HttpException so they share the failure
                        // path with transport errors.
                        if (response.isSuccessful())
                            successDownloadZipFile(response, fileName, deviceName);
                        else
                            failureDownloadZipFile(new HttpException(response));
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        failureDownloadZipFile(t);
                    }
                });
    }
}
