/*
 * Downloads a firmware zip from a cloud repository with Retrofit, saves it under the app's data
 * directory and sends it to a Bluetooth device. Callers set the device, repository URL and file
 * name first. check then fetches the version list, start downloads the zip, and clean deletes the
 * saved zip by the same name. For device name B000 the saved file goes to an MTK DeviceUpdater run
 * in an AsyncTask, and its progress reaches MGActivityTracker's listener through mHandler. Any
 * other device name hands the file to the Nordic DFU service.
 */
package ixvovio.maxwell.com.dfu_net.updater;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.ixvanix.bluetooth.R;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;
import com.ixvanix.bluetooth.dfu.DfuService;
import com.ixvanix.bluetooth.dfu.DfuVersionListener;
import com.ixvanix.bluetooth.dfu.mtk.DeviceUpdater;
import com.ixvanix.bluetooth.dfu.mtk.DeviceUpdaterListener;
import com.ixvanix.bluetooth.util.Util;
import com.ixvanix.bluetooth.util.UtilLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

import ixvovio.maxwell.com.dfu_net.DfuCloudWrapper;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class DfuCloudUpdater implements DfuNetUpdater {
    private Context mContext;

    private String mDeviceName;
    private String mDeviceAddress;
    private String mRepositoryUrl;
    /**
     * Set by setFileName. It is both the remote name requested by start and the local name that
     * saveFile writes and deleteZipFile removes.
     */
    private String mZipFileName;      // zip file name
    private byte[] mByteArray = new byte[0];
    /**
     * Singleton taken at construction; its getDeviceUpdaterListener receives the MTK progress and
     * status relayed by mHandler.
     */
    private MGActivityTrackerApi mMGActivityTracker = MGActivityTracker.getInstance();

    /**
     * Leaves mRepositoryUrl null, so setRepositoryUrl must be called before check or start, since
     * both build the Retrofit wrapper from it.
     */
    public DfuCloudUpdater(Context context) {
        mContext = context;
    }

    public DfuCloudUpdater(Context context, String repositoryUrl) {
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
        mZipFileName = filename;
    }

    @Override
    public void check(DfuVersionListener versionListener) {
        checkVersion(versionListener);
    }

    @Override
    public void start() {
        downloadZipFile(mRepositoryUrl, mZipFileName, mDeviceName);
    }

    @Override
    public void clean() {
        deleteZipFile();
    }

    /**
     * The version file name comes from a string resource and the expire time from Util as a
     * decimal string; both go into downloadVersionList. The result reaches the listener
     * asynchronously, and a null listener is skipped.
     */
    private void checkVersion(final DfuVersionListener versionListener) {
        final String versionFilename = mContext.getString(R.string.dfu_version_filename);
        final String expireTime = Long.toString(Util.getExpireTime());

        DfuCloudWrapper dfuCloudWrapper = DfuCloudWrapper.newInstance(mRepositoryUrl);
        dfuCloudWrapper.getDfuCloudAPI().downloadVersionList(versionFilename, expireTime, new retrofit.Callback<List<String>>() {
            @Override
            public void success(List<String> versions, retrofit.client.Response response) {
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

    private void downloadZipFile(final String repositoryUrl, final String filename, final String deviceName) {
        DfuCloudWrapper dfuCloudWrapper = DfuCloudWrapper.newInstance(repositoryUrl);

        dfuCloudWrapper.getDfuCloudAPI().downloadLatestFwRevision(filename, new retrofit.Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                UtilLog.d("[DFU] Download zip file: " + filename + " success!");
                // The MTK path saves the file inside this callback and stores its path in the
                // shared filePath field before execute, because doInBackground reads that field
                // instead of taking a parameter.
                if (deviceName.equals("B000")) {
                    filePath = saveFile(filename, response2);
                    // A fresh task is built for each download because an AsyncTask instance can be
                    // executed only once; executing the same instance on a second start would
                    // throw.
                    mTransferTask = createTransferTask();
                    mTransferTask.execute();
                } else {
                    uploadInBackground(filename, response2);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                UtilLog.e("[DFU] Can not download zip file: " + error.getMessage());
                // No file is written; receivers of the progress action get -7 in EXTRA_DATA
                // together with this device's address.
                sendAbortBroadcast();
            }
        });
    }

    /**
     * new Handler() binds to the looper of the thread running the download callback, so saving and
     * starting DFU run on that thread after 1000 ms. When saveFile returns null the run ends with
     * a log entry only and no broadcast.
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
                    // The bond is not kept, and the zip is passed by file path with a null URI.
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
     * /data/data/a.b/zips/fw.zip, because File collapses the doubled slash. Returns null when any
     * IOException occurs.
     */
    private String saveFile(String filename, Response response) {
        String packageName = mContext.getApplicationContext().getPackageName();
        String storeZipPath = "/data/" + packageName + "/zips/";
        String filePath = null;

        try {
            File data = Environment.getDataDirectory();
            File folder = new File(data, storeZipPath);
            // mkdir creates only the last folder. If it fails, opening the output stream throws
            // and the method returns null.
            if (!folder.exists())
                folder.mkdir();

            String toPath = storeZipPath + "/" + filename;
            File toTmpFile = new File(data, toPath);
            FileOutputStream fos = new FileOutputStream(toTmpFile);
            InputStream is = response.getBody().in();
            byte[] buffer = new byte[1024];
            int bytesRead;

            // Copies 1024-byte chunks until read returns -1, so an empty body still gives an empty
            // file and a non-null path.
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
        // Sent through LocalBroadcastManager, so only receivers registered in this process for
        // this action see it.
        final Intent abortIntent = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
        abortIntent.setAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
        abortIntent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", -7);
        abortIntent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", mDeviceAddress);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(abortIntent);
    }

    /**
     * Rebuilds saveFile's path from the current mZipFileName, so changing the name between start
     * and clean leaves the earlier file in place. A missing file is ignored.
     */
    private void deleteZipFile() {
        String packageName = mContext.getApplicationContext().getPackageName();
        String storeZipPath = "/data/" + packageName + "/zips/";

        File data = Environment.getDataDirectory();
        String filepath = storeZipPath + "/" + mZipFileName;
        File tmpFile = new File(data, filepath);
        if (tmpFile.exists()) {
            UtilLog.d("[DFU] delete file: " + tmpFile.toString());
            tmpFile.delete();
        }
    }

    ///////////////////////////////////////////////////
    // MTK FOTA Process
    ///////////////////////////////////////////////////
    private String filePath = null;
    /**
     * Message codes for mHandler: progress travels in arg1 and status in arg2.
     */
    private final int MSG_PROGRESS_UPDATE = 20;
    private final int MSG_PROGRESS_UPDATE_STATUS = 21;

    /**
     * DeviceUpdater calls this, possibly on the AsyncTask worker thread. It only posts messages,
     * so the values reach MGActivityTracker on mHandler's thread.
     */
    private DeviceUpdaterListener mDeviceUpdaterListener = new DeviceUpdaterListener() {
        @Override
        public void onProgressChanged(int progress) {
            Message msg = mHandler.obtainMessage(MSG_PROGRESS_UPDATE);
            msg.arg1 = progress;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onUpdaterStatus(int status) {
            Message msg = mHandler.obtainMessage(MSG_PROGRESS_UPDATE_STATUS);
            msg.arg2 = status;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * The task built here is replaced before each execution in downloadZipFile.
     */
    private AsyncTask<Void, Void, Void> mTransferTask = createTransferTask();

    private AsyncTask<Void, Void, Void> createTransferTask() {
        return new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
            // A new DeviceUpdater is made for each run and wired to mDeviceUpdaterListener;
            // setFotaForPath runs on the worker thread.
            DeviceUpdater mMtkUpdata = new DeviceUpdater(mDeviceUpdaterListener);
            mMtkUpdata.setFotaForPath(filePath);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        };
    }

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs this updater. Message codes other than the two above are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_PROGRESS_UPDATE: {
                    mMGActivityTracker.getDeviceUpdaterListener().onProgressChanged(msg.arg1);
                    break;
                }

                case MSG_PROGRESS_UPDATE_STATUS: {
                    mMGActivityTracker.getDeviceUpdaterListener().onUpdaterStatus(msg.arg2);
                    break;
                }
            }
        }
    };
    ///////////////////////////////////////////////////
}
