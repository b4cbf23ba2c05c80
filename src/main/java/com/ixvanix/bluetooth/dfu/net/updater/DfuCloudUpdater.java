/*
 * Runs the shared download-and-install flow for network firmware updates. Callers set the
 * repository URL, device and zip name, then check() asks a subclass for the version list and
 * start() asks it to download the zip. The subclass reports back through successDownloadZipFile or
 * failureDownloadZipFile. On success the body is saved under a zips folder and handed either to
 * DeviceUpdater or, after a one-second delay, to the Nordic DFU service. DeviceUpdater progress
 * reaches the MGActivityTracker listener through mHandler, and clean() removes the saved zip.
 */
package com.ixvanix.bluetooth.dfu.net.updater;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;
import com.ixvanix.bluetooth.dfu.DfuService;
import com.ixvanix.bluetooth.dfu.DfuVersionListener;
import com.ixvanix.bluetooth.dfu.mtk.DeviceUpdater;
import com.ixvanix.bluetooth.dfu.mtk.DeviceUpdaterListener;
import com.ixvanix.bluetooth.dfu.mtk.FirmwareStatus;
import com.ixvanix.bluetooth.util.UtilLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

import okhttp3.ResponseBody;

import retrofit2.Response;

public abstract class DfuCloudUpdater implements DfuNetUpdater {

    /**
     * Message codes for mHandler: the first carries a progress value in arg1, the second a
     * FirmwareStatus ordinal in arg2.
     */
    final private int MSG_PROGRESS_UPDATE = 20;
    final private int MSG_PROGRESS_UPDATE_STATUS = 21;

    private String mRepositoryUrl;
    private String mZipFileName;
    private String mDeviceAddress;
    private String mDeviceName;
    private byte[] mByteArray = new byte[]{};
    public Context mContext;

    private MGActivityTrackerApi mMGActivityTracker = MGActivityTracker.getInstance();
    public String filePath = null;

    /**
     * Receives DeviceUpdater callbacks and forwards them as messages instead of calling the
     * tracker's listener directly, so the listener runs on mHandler's thread.
     */
    public DeviceUpdaterListener mDeviceUpdaterListener = new DeviceUpdaterListener() {
        @Override
        public void onProgressChanged(int value) {
            Message msg = mHandler.obtainMessage(MSG_PROGRESS_UPDATE);
            msg.arg1 = value;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onUpdaterStatus(FirmwareStatus status) {
            Message msg = mHandler.obtainMessage(MSG_PROGRESS_UPDATE_STATUS);
            // A null status leaves arg2 at 0, so the handler reports FirmwareStatus.values()[0],
            // the first constant.
            if (status != null) {
                msg.arg2 = status.ordinal();
            }
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this updater.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case MSG_PROGRESS_UPDATE:
                    mMGActivityTracker.getDeviceUpdaterListener().onProgressChanged(message.arg1);
                    break;
                case MSG_PROGRESS_UPDATE_STATUS:
                    mMGActivityTracker.getDeviceUpdaterListener().onUpdaterStatus(FirmwareStatus.values()[message.arg2]);
                    break;
            }
        }
    };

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
    public void setFileName(String fileName) {
        mZipFileName = fileName;
    }

    @Override
    public void setRepositoryUrl(String url) {
        mRepositoryUrl = url;
    }

    @Override
    public void setFilename(String fileName) {
    }

    /**
     * check() and start() read the fields set by the constructor and the setters. So
     * setRepositoryUrl (or the two-argument constructor), setDevice and setFileName must run
     * first, or null values reach the subclass request.
     */
    @Override
    public void check(DfuVersionListener listener, String modelNumber) {
        checkVersion(listener, mRepositoryUrl, modelNumber);
    }

    @Override
    public void start() {
        downloadZipFile(mRepositoryUrl, mZipFileName, mDeviceName);
    }

    /**
     * Deletes the file at the path saveFile builds, but using mZipFileName, so it only removes a
     * zip saved under the name given to setFileName.
     */
    @Override
    public void clean() {
        deleteZipFile();
    }

    /**
     * Waits 1000 ms on a Handler bound to the calling thread, then saves the body and starts the
     * Nordic DfuServiceInitiator for mDeviceAddress with that zip path. If the file cannot be
     * written, it logs and returns without starting DFU.
     */
    public void uploadInBackground(final String fileName, final Response<ResponseBody> response) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                String zipFilePath =
                        saveFile(fileName, response.body());

                if(zipFilePath == null){
                    UtilLog.e("[DFU] Can not get zip file path!");
                    return;
                }

                UtilLog.d("[DFU] Get zip file path: " + zipFilePath);

                // The zip is given by file path, so the Uri argument is null.
                final DfuServiceInitiator starter = new DfuServiceInitiator(mDeviceAddress)
                        .setDeviceName(mDeviceName)
                        .setKeepBond(false)
                        .setZip(null, zipFilePath);
                starter.start(mContext, DfuService.class);
            }
        }, 1000);
    }

    /**
     * Copies the body into the file in 4 KB chunks and returns its path, or null on any
     * IOException. For package com.example.app and fileName fw.zip the target is the data
     * directory plus /data/com.example.app/zips//fw.zip, and File collapses the double slash.
     */
    private String saveFile(String fileName, ResponseBody body) {

        int count;
        byte data[] = new byte[1024*4];
        long fileSize = body.contentLength();
        InputStream bis = null;
        FileOutputStream output = null;

        final String zipFileDestPath =
                "/data/" + mContext.getApplicationContext().getPackageName() + "/zips/";
        final File dataDirectory = Environment.getDataDirectory();

        final File zips_folder = new File(dataDirectory ,zipFileDestPath);

        if(!zips_folder.exists())
            zips_folder.mkdir();

        final String extractFilePath = zipFileDestPath + "/" + fileName;
        final File extractFile = new File(dataDirectory ,extractFilePath);

        String path = "";
        try
        {
            bis = body.byteStream();
            output = new FileOutputStream(extractFile);

            while ((count = bis.read(data)) != -1)
            {
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            bis.close();
            path = extractFile.getPath();
        }
        catch (IOException e)
        {
            path = null;
        }
        finally
        {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {}
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {}
            }
        }

        return path;
    }

    /**
     * Sends a local broadcast shaped like a DfuService progress update, with the fixed EXTRA_DATA
     * value -7 and the device address, so receivers of BROADCAST_PROGRESS get it like any progress
     * update.
     */
    public void sendAbortBroadcast() {
        Intent intent = new Intent(DfuService.BROADCAST_PROGRESS);
        intent.setAction(DfuService.BROADCAST_PROGRESS);
        intent.putExtra(DfuService.EXTRA_DATA, -7);
        intent.putExtra(DfuService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void deleteZipFile() {
        final String zipFileDestPath =
                "/data/" + mContext.getApplicationContext().getPackageName() + "/zips/";
        final File dataDirectory = Environment.getDataDirectory();
        final String extractFilePath = zipFileDestPath + "/" + mZipFileName;
        final File extractFile = new File(dataDirectory ,extractFilePath);

        if(extractFile.exists()) {
            UtilLog.d("[DFU] delete file: "+extractFile.toString());
            extractFile.delete();
        }
    }

    public abstract void checkVersion(DfuVersionListener versionListener, String url ,String deviceName);

    public abstract void downloadZipFile(String dfuUrl,final String fileName,final String deviceName);

    /**
     * The body stream can be read only once, so exactly one branch consumes it: saveFile here, or
     * the delayed path in uploadInBackground. deviceName must be non-null because isMdkMode calls
     * equals on it.
     */
    public void successDownloadZipFile(Response<ResponseBody> response, String fileName,
                                       String deviceName) {

        UtilLog.d("[DFU] Download fota file: "+fileName +" success!");

        // MDK devices are updated through the MTK updater, the others through the Nordic DFU service
        if(isMdkMode(deviceName)) {
            filePath = saveFile(fileName, response.body());
            if(filePath == null){
                UtilLog.e("[DFU] Can not get zip file path!");
                return;
            }
            new DeviceUpdater(mDeviceUpdaterListener).setFotaForPath(filePath);
        } else {
            uploadInBackground(fileName, response);
        }
    }

    public void failureDownloadZipFile(Throwable t) {
        UtilLog.e("[DFU] Can not download fota file: "+t.getMessage());
        sendAbortBroadcast();
    }

    /**
     * True only for the exact names B000 and B001. The match is case-sensitive, and a null name
     * throws NullPointerException.
     */
    public static boolean isMdkMode(String name) {
        if(name.equals("B000") || name.equals("B001")) {
            return true;
        } else {
            return false;
        }
    }
}
