/*
 * Runs the same download-and-flash flow as the plain cloud updater, but each request carries a
 * token signed over the unsigned URL. check signs the version file's URL and start signs the zip's
 * URL, each with a fresh expire time and the access and secret key strings from resources. A
 * signing failure means no request is sent. The downloaded zip always goes to the Nordic DFU
 * service, and clean deletes it by the same name.
 */
package ixvovio.maxwell.com.dfu_net.updater;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.ixvanix.bluetooth.R;
import com.ixvanix.bluetooth.dfu.DfuService;
import com.ixvanix.bluetooth.dfu.DfuVersionListener;
import com.ixvanix.bluetooth.util.QinuiUtil;
import com.ixvanix.bluetooth.util.Util;
import com.ixvanix.bluetooth.util.UtilLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

import ixvovio.maxwell.com.dfu_net.DfuCloudWrapper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DfuQiniuCloudUpdater implements DfuNetUpdater {
    private Context mContext;

    private String mDeviceAddress;
    private String mDeviceName;
    /**
     * Used as the remote name to download and as the local file name for saveFile and
     * deleteZipFile.
     */
    private String mZipFilename;      // zip file name
    private String mRepositoryUrl;

    /**
     * The only constructor, so a repository URL is always supplied here and setRepositoryUrl can
     * replace it later.
     */
    public DfuQiniuCloudUpdater(Context context, String repositoryUrl) {
        mContext = context;
        mRepositoryUrl = repositoryUrl;
    }

    @Override
    public void setDevice(String deviceAddress, String deviceName) {
        mDeviceAddress = deviceAddress;
        mDeviceName = deviceName;
    }

    @Override
    public void setRepositoryUrl(String repositoryUrl) {
        mRepositoryUrl = repositoryUrl;
    }

    @Override
    public void setFilename(String filename) {

    }

    @Override
    public void setFileName(String filename) {
        mZipFilename = filename;
    }

    public void setSpeed(int speed) {
    }

    @Override
    public void check(DfuVersionListener versionListener) {
        checkVersion(versionListener);
    }

    @Override
    public void start() {
        downloadZipFile(mRepositoryUrl, mZipFilename);
    }

    public void start(String data) {
    }

    public void start(byte[] data) {
    }

    @Override
    public void clean() {
        deleteZipFile();
    }

    private void checkVersion(final DfuVersionListener versionListener) {
        final String versionFilename = mContext.getString(R.string.dfu_version_filename);
        final String expireTime = Long.toString(Util.getExpireTime());
        // With repository R/, version file v and expire 1000 this gives R/v?e=1000. The same
        // expireTime string is passed to the request, so the URL that was signed matches the one
        // fetched.
        final String unsignedUrl = mRepositoryUrl + versionFilename + "?e=" + expireTime;

        String token;
        // Any exception while signing ends the check before a request is made, and the exception
        // message goes to the listener.
        try {
            token = QinuiUtil.getQiniuToken(unsignedUrl, mContext.getString(R.string.dfu_qiniu_access_key), mContext.getString(R.string.dfu_qiniu_secret_key));
        } catch (Exception e) {
            UtilLog.e("[DFU] Qinui token generated fail!");
            versionListener.onGetVersionFailure(e.getMessage());
            return;
        }

        DfuCloudWrapper dfuCloudWrapper = DfuCloudWrapper.newInstance(mRepositoryUrl);
        dfuCloudWrapper.getDfuQiniuCloudAPI().downloadVersionList(versionFilename, expireTime, token, new Callback<List<String>>() {
            @Override
            public void success(List<String> versions, retrofit.client.Response response) {
                // A null listener is skipped here and in failure.
                if (versionListener != null)
                    versionListener.onGetVersionSuccess(versions);
            }

            @Override
            public void failure(RetrofitError error) {
                if (versionListener != null)
                    versionListener.onGetVersionFailure(error.getMessage());
            }
        });
    }

    private void downloadZipFile(String repositoryUrl, final String filename) {
        final String expireTime = Long.toString(Util.getExpireTime());
        // With repository R/, file fw.zip and expire 1000 this gives R/fw.zip?e=1000, which is
        // signed next.
        final String unsignedUrl = repositoryUrl + filename + "?e=" + expireTime;

        String token;
        try {
            token = QinuiUtil.getQiniuToken(unsignedUrl, mContext.getString(R.string.dfu_qiniu_access_key), mContext.getString(R.string.dfu_qiniu_secret_key));
        } catch (Exception e) {
            UtilLog.e("[DFU] Qiniu token generated fail!");
            // Signing failed, so no download is attempted; receivers of the progress action get -7
            // and the device address.
            sendAbortBroadcast();
            return;
        }

        DfuCloudWrapper dfuCloudWrapper = DfuCloudWrapper.newInstance(repositoryUrl);
        dfuCloudWrapper.getDfuQiniuCloudAPI().downloadLatestFwRevision(filename, expireTime, token, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                UtilLog.d("[DFU] Download zip file: " + filename + " success!");
                // There is no device-name branch here: every downloaded zip goes to the Nordic DFU
                // service.
                uploadInBackground(filename, response2);
            }

            @Override
            public void failure(RetrofitError error) {
                UtilLog.e("[DFU] Can not download zip file: " + error.getMessage());
                sendAbortBroadcast();
            }
        });
    }

    /**
     * The Handler binds to the looper of the thread running the download callback. After 1000 ms
     * that thread saves the file and starts DFU, or only logs when the save returns null.
     */
    private void uploadInBackground(final String filename, final Response response) {

        // Delay 1 sec.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                String filePath = saveFile(filename, response);
                if (filePath == null) {
                    UtilLog.e("[DFU] Can not get zip file path!");
                } else {
                    UtilLog.d("[DFU] Get zip file path: " + filePath);
                    final DfuServiceInitiator starter = new DfuServiceInitiator(mDeviceAddress)
                            .setDeviceName(mDeviceName)
                            .setKeepBond(false)
                            .setZip(null, filePath);
                    starter.start(mContext, DfuService.class);
                }
            }
        }, 1000);
    }

    /**
     * If the data directory is /data, package a.b and filename fw.zip resolve to
     * /data/data/a.b/zips/fw.zip. Any IOException leaves the result null.
     */
    private String saveFile(String filename, Response response) {
        String packageName = mContext.getApplicationContext().getPackageName();
        String storeZipPath = "/data/" + packageName + "/zips/";
        String filePath = null;

        try {
            File data = Environment.getDataDirectory();
            File folder = new File(data, storeZipPath);
            if (!folder.exists())
                folder.mkdir();

            String toPath = storeZipPath + "/" + filename;
            File toTmpFile = new File(data, toPath);
            FileOutputStream fos = new FileOutputStream(toTmpFile);
            InputStream is = response.getBody().in();
            byte[] buffer = new byte[1024];
            int bytesRead;

            // Reads 1024 bytes at a time until -1, so an empty body still gives an empty file and
            // a non-null path.
            while ((bytesRead = is.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }
            is.close();
            fos.flush();
            fos.close();

            filePath = toTmpFile.getPath();

        } catch (IOException e) {
            UtilLog.e(e.getMessage());
        }

        return filePath;
    }

    private void sendAbortBroadcast() {
        final Intent abortIntent = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
        abortIntent.setAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
        abortIntent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", -7);
        abortIntent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", mDeviceAddress);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(abortIntent);
    }

    /**
     * Recomputes saveFile's path from the current mZipFilename and deletes the file only if it
     * exists.
     */
    private void deleteZipFile() {
        String packageName = mContext.getApplicationContext().getPackageName();
        String storeZipPath = "/data/" + packageName + "/zips/";

        File data = Environment.getDataDirectory();
        String filepath = storeZipPath + "/" + mZipFilename;
        File tmpFile = new File(data, filepath);
        if (tmpFile.exists()) {
            UtilLog.d("[DFU] delete file: " + tmpFile.toString());
            tmpFile.delete();
        }
    }
}
