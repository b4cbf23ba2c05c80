/*
 * Streams a firmware image to the band over Bluetooth in fixed-size chunks, paced by a Handler.
 * startFotaForByte queues a speed-up command, a start header with the file size, then data ticks.
 * Each tick sends one chunk and schedules the next 20 ms later, or resends the same chunk after 3
 * s if the write fails. After the last chunk it sends the end header and asks MGActivityTracker
 * for the band's status. A disconnect seen by onDeviceDisconnect stops the ticks and reports a
 * break.
 */
package com.ixvanix.bluetooth.dfu.mtk;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixvanix.bluetooth.AdvertisingData;
import com.ixvanix.bluetooth.BTEventListener;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.command.fota.SetFotaHeaderCommand;
import com.ixvanix.bluetooth.command.fota.SetFotaHeaderEndCommand;
import com.ixvanix.bluetooth.command.fota.SetFotaUpdateDataCommand;
import com.ixvanix.bluetooth.command.setting.SpeedUpCommand;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;

public class DeviceUpdater implements BTEventListener {

    //FOTA UPDATE Commands action
    final int COMMAND_START = 0;
    final int COMMAND_STOP = 1;
    final int COMMAND_SPEEDUP_UP = 2;
    final int COMMAND_DATA = 3;

    /**
     * Cleared by onDeviceDisconnect and reset by startFotaForByte; checked before each chunk is
     * written.
     */
    private boolean mBleConnectStatus = true;

    /**
     * Size given to startFotaForByte and sent in the start header; chunking uses the array length
     * instead.
     */
    int mFileSize;

    int mProcessSize;

    /**
     * Chunk length in bytes, set by initFotaSetting: 20 below API 21, otherwise 190.
     */
    int mFotaDatabytes;

    /**
     * A count of chunks, not bytes: 1000 bytes at 190 per chunk is 5 full chunks plus one of 50
     * bytes, so 6.
     */
    int mTotalByteSize;

    byte[] mFotaData;

    /**
     * Static, so every DeviceUpdater shares one peripheral, and setMGPeripheral or a new
     * constructor call changes it for all of them.
     */
    private static MGPeripheral mMGPeripheral;

    private DeviceUpdaterListener mDeviceUpdaterListener;

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that creates this
     * object, and every command and chunk tick runs on that thread.
     */
    private Handler mFotaHandler = new FotaCommandHandler();

    public class FotaCommandHandler extends Handler {
        int mStart = 0;
        int mStop = 1;

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMMAND_START:
                    sendFotaHeaderStart(mStart, mFileSize);
                    break;
                case COMMAND_STOP:
                    sendFotaHeaderEnd(mStop);
                    // the band's update status (success or fail) goes to the listener
                    MGActivityTracker.getInstance().getFotaStatus(mDeviceUpdaterListener);
                    break;
                case COMMAND_SPEEDUP_UP:
                    setSpeedUp();
                    break;
                case COMMAND_DATA:
                    checkCommandStatus();
                    break;
                default:
                    break;
            }
        }
    }

    public DeviceUpdater(MGPeripheral mMGPeripheral,
                         DeviceUpdaterListener deviceUpdaterListener) {

        DeviceUpdater.mMGPeripheral = mMGPeripheral;
        DeviceUpdater.mMGPeripheral.registerBTEventListener(this);
        mDeviceUpdaterListener = deviceUpdaterListener;
    }

    /**
     * Uses the peripheral set earlier through setMGPeripheral and does not register this object
     * for Bluetooth events.
     */
    public DeviceUpdater(DeviceUpdaterListener deviceUpdaterListener) {
        mDeviceUpdaterListener = deviceUpdaterListener;
    }

    /**
     * init MGPeripheral
     *
     * @param mMGPeripheral
     */
    public static void setMGPeripheral(MGPeripheral mMGPeripheral) {
        DeviceUpdater.mMGPeripheral = mMGPeripheral;
    }

    /**
     * @param firmwarePath firmware bin file
     */
    public void setFotaForPath(String firmwarePath) {
        // If the file cannot be opened, size stays 0 and data stays empty; the transfer still
        // starts, finds no chunks and goes straight to the end header.
        int size = 0;
        byte[] data = new byte[0];
        try {
            FileInputStream fis = new FileInputStream(firmwarePath);
            size = fis.available();
            BufferedInputStream bis = new BufferedInputStream(
                    fis);
            data = new byte[size];
            bis.read(data, 0, data.length);
            bis.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        startFotaForByte(size, data);
    }

    /**
     * @param size  data size
     * @param bytes firmware data;
     */
    public void startFotaForByte(int size, byte[] bytes) {
        // Must run before getTotalByteSize, which divides by the chunk length set here.
        initFotaSetting();
        mProcessSize = 0;
        mBleConnectStatus = true;
        mFotaData = bytes;
        mFileSize = size;
        mTotalByteSize = getTotalByteSize(bytes);
        // Neither message has a delay, so speed-up runs before the start header; the first data
        // tick follows 20 ms later.
        mFotaHandler.sendEmptyMessage(COMMAND_SPEEDUP_UP);
        mFotaHandler.sendEmptyMessage(COMMAND_START);
        mFotaHandler.removeMessages(COMMAND_DATA);
        mFotaHandler.sendEmptyMessageDelayed(COMMAND_DATA, 20);
    }

    private void initFotaSetting() {
        //Default setting
        if (Build.VERSION.SDK_INT < 21) {
            mFotaDatabytes = 20;
        } else if (Build.VERSION.SDK_INT >= 21) {
            mFotaDatabytes = 190;
        }
    }

    /**
     * @param bytes
     * @return total bytes size
     */
    private int getTotalByteSize(byte[] bytes) {
        int totalSize = 0;
        // Rounds up: 1000 % 190 = 50, so 1000 / 190 + 1 = 6 chunks, while 950 bytes gives exactly
        // 5.
        if (bytes.length % mFotaDatabytes != 0) {
            totalSize = (bytes.length / mFotaDatabytes) + 1;
        } else {
            totalSize = bytes.length / mFotaDatabytes;
        }
        return totalSize;
    }

    /**
     * Rounds the fraction to two places, half down, then scales it to a whole percent: 3 of 6
     * gives 0.50 and then 50.
     */
    private void setProgress(double precent) {

        BigDecimal a = new BigDecimal(precent);
        Double f = a.setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
        mDeviceUpdaterListener.onProgressChanged((int) (f * 100));
    }

    private void setSpeedUp() {
        new SpeedUpCommand(mMGPeripheral).writeWithResponse();
    }

    private void sendFotaHeaderStart(int start, int size) {
        SetFotaHeaderCommand start1 = new SetFotaHeaderCommand(mMGPeripheral,
                start, size);
        start1.writeWithNotResponse();
    }

    private boolean sendFotaData(byte[] data) {
        return new SetFotaUpdateDataCommand(mMGPeripheral, data)
                .writeWithNotResponse();
    }

    private void sendFotaHeaderEnd(int stop) {
        SetFotaHeaderEndCommand end = new SetFotaHeaderEndCommand(mMGPeripheral,
                stop);
        end.writeWithResponse();
    }

    private void checkCommandStatus() {
        Log.v("Fota", "ProcessSize = " + mProcessSize);
        if (mProcessSize < mTotalByteSize) {
            byte[] bytes = null;
            // The last chunk takes the remainder, or a full chunk when the length divides evenly;
            // for 1000 bytes that is the 50 bytes from offset 950.
            if (mProcessSize == (mTotalByteSize - 1)) {
                int lastSize = mFotaData.length % mFotaDatabytes;
                bytes = new byte[lastSize == 0 ? mFotaDatabytes : lastSize];
                System.arraycopy(mFotaData,
                        mFotaData.length - bytes.length, bytes, 0, bytes.length);

            } else {
                bytes = new byte[mFotaDatabytes];
                System.arraycopy(mFotaData, mProcessSize * bytes.length, bytes, 0,
                        bytes.length);
            }

            // Checked after the chunk is built: a disconnect reports FOTA_UPDATE_BREAK and stops
            // the ticks without sending the end header.
            if (!isBLEConnect()) {
                mDeviceUpdaterListener.onUpdaterStatus(FirmwareStatus.FOTA_UPDATE_BREAK);
                mFotaHandler.removeMessages(COMMAND_DATA);
                return;
            }


            // On success the next tick is queued at 20 ms, and progress is reported before the
            // index advances, so it counts only the chunks sent before this one.
            if (sendFotaData(bytes)) {
                mFotaHandler.removeMessages(COMMAND_DATA);
                mFotaHandler.sendEmptyMessageDelayed(COMMAND_DATA, 20);
                setProgress(mProcessSize / (double) mTotalByteSize);
                mProcessSize++;
            } else {
                // A failed write leaves the index unchanged, so the same chunk is sent again after
                // 3 seconds.
                mFotaHandler.removeMessages(COMMAND_DATA);
                mFotaHandler.sendEmptyMessageDelayed(COMMAND_DATA, 3000);
            }

        } else {
            mFotaHandler.removeMessages(COMMAND_DATA);
            mFotaHandler.sendEmptyMessage(COMMAND_STOP);
            mMGPeripheral.unregisterBTEventListener(this);
        }
    }

    private boolean isBLEConnect() {
        return mBleConnectStatus;
    }

    /*************************************************************************
     Ble state change functions
     *************************************************************************/
    @Override
    public void onScanDeviceNotFound(MGPeripheral MGPeripheral) {

    }

    @Override
    public void onDeviceDiscover(MGPeripheral MGPeripheral, AdvertisingData advertisingData) {

    }

    @Override
    public void onDeviceConnect(MGPeripheral MGPeripheral) {

    }

    @Override
    public void onDeviceReady(MGPeripheral MGPeripheral) {

    }

    @Override
    public void onDeviceDisconnect(MGPeripheral MGPeripheral, String address, int status) {
        // Only sets the flag; the running transfer notices it at its next data tick.
        mBleConnectStatus = false;
        mMGPeripheral.unregisterBTEventListener(this);
    }

    @Override
    public void onConnectTimeOut(MGPeripheral MGPeripheral) {

    }

    @Override
    public void onRssiUpdate(MGPeripheral MGPeripheral, int rssi) {

    }

}
