/*
 * Base for a single GATT operation on one characteristic of an MGPeripheral, turning Android's
 * asynchronous callbacks into blocking calls. Each public operation takes the peripheral's lock,
 * records the command in the peripheral's executed-command map under mCharacteristicUuid, and
 * starts the request through the peripheral. Except for the no-response write, it then waits up to
 * five seconds on a latch. The on* callback methods store whether the status was GATT_SUCCESS and
 * count that latch down, releasing the waiting caller. Subclasses set mServiceUuid,
 * mCharacteristicUuid and, for writes, mValue before calling, and may override
 * didReadCharacteristic to consume read data.
 */
package com.ixvanix.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.ixvanix.bluetooth.command.rawdata.SetDeviceFunctionCommand;
import com.ixvanix.bluetooth.util.UtilLog;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class BTCommand {
    private boolean fotastatus = false;
    public void setFotaStatus(boolean isOn){
        fotastatus = isOn;
    }

    /**
     * Kind of command; each value equals the constant's ordinal, so getSourceType(c.getValue())
     * returns c.
     */
    public enum CommandType {
        READ(0),
        WRITE(1),
        QUERY(2),
        ACTION(3);

        private final int value;

        CommandType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Indexes values() directly, so i must be 0 to 3; any other value throws
         * ArrayIndexOutOfBoundsException rather than returning null.
         */
        public static CommandType getSourceType(int i) {
            return CommandType.values()[i];
        }
    }

    protected final MGPeripheral mPeripheral;
    /**
     * Copied once from the peripheral at construction, so later changes to the peripheral's
     * address do not reach an existing command.
     */
    protected String mTargetAddress;
    /**
     * Replaced before every waiting request; volatile so the callback thread sees the latch the
     * caller has just created.
     */
    private volatile CountDownLatch mSystemResponseLatch;
    /**
     * Written by the callback thread before countDown and read by the caller after await returns;
     * the latch's happens-before ordering makes the write visible even though the field is not
     * volatile.
     */
    private boolean mResult;
    protected UUID mServiceUuid;
    protected UUID mCharacteristicUuid;
    protected byte[] mValue;

    public BTCommand(MGPeripheral peripheral) {
        this.mPeripheral = peripheral;
        this.mTargetAddress = peripheral.getTargetAddress();
    }

    /**
     * Starts a characteristic read and blocks until onCharacteristicRead reports back or five
     * seconds pass. Returns true only when the read was started, answered in time and had
     * GATT_SUCCESS. The lock stays held while waiting, so other commands using the same lock wait
     * too.
     */
    public boolean read() {

        try {
            mPeripheral.getLock().lock();
            UtilLog.d(String.format("====> read %s", getClass().getSimpleName()));

            // Stored before the request is started, so the entry for this characteristic UUID is
            // already in place when the request's callback can first arrive; a later command on
            // the same UUID replaces it.
            mPeripheral.getExecutedCommandMap().put(mCharacteristicUuid, this);

            mSystemResponseLatch = new CountDownLatch(1);
            if (!mPeripheral.read(mTargetAddress, mServiceUuid, mCharacteristicUuid)) {
                UtilLog.e(getClass().getSimpleName() + " initiate fail.");
                return false;
            }

            if (!waitForSystemResponse()) {
                return false;
            }

            return mResult;
        } finally {

            mPeripheral.getLock().unlock();
        }
    }

    /**
     * Same sequence as read, but starts a write of mValue and returns the status reported to
     * onCharacteristicWrite; returns false on start failure or timeout.
     */
    public boolean writeWithResponse() {
        try {
            mPeripheral.getLock().lock();
            UtilLog.d(String.format("====> write %s", getClass().getSimpleName()));

            mPeripheral.getExecutedCommandMap().put(mCharacteristicUuid, this);

            mSystemResponseLatch = new CountDownLatch(1);
            if (!mPeripheral.write(mTargetAddress, mServiceUuid, mCharacteristicUuid, mValue)) {
                UtilLog.e(getClass().getSimpleName() + " initiate fail.");
                return false;
            }

            if (!waitForSystemResponse()) {
                return false;
            }

            return mResult;
        } finally {
            mPeripheral.getLock().unlock();
        }
    }

    /**
     * Queues a write of mValue without creating or waiting on a latch, so true means only that the
     * peripheral started the write, not that the device received it.
     */
    public boolean writeWithNotResponse() {

        try {
            mPeripheral.getLock().lock();

            UtilLog.d(String.format("====> write %s", getClass().getSimpleName()));

            mPeripheral.getExecutedCommandMap().put(mCharacteristicUuid, this);

            if (!mPeripheral.writeNotResponse(mTargetAddress, mServiceUuid, mCharacteristicUuid, mValue)) {
                UtilLog.e(getClass().getSimpleName() + " initiate fail.");
                return false;
            }

            return true;
        } finally {
            mPeripheral.getLock().unlock();
        }
    }

    /**
     * Enables notifications and waits for the descriptor write to be confirmed through
     * onDescriptorWrite; returns false when the request cannot start or no confirmation arrives
     * within five seconds.
     */
    public boolean registerNotification() {

        try {
            mPeripheral.getLock().lock();
            UtilLog.d(String.format("====> register %s", getClass().getSimpleName()));

            mPeripheral.getExecutedCommandMap().put(mCharacteristicUuid, this);

            mSystemResponseLatch = new CountDownLatch(1);
            if (!mPeripheral.registerNotification(mTargetAddress, mServiceUuid, mCharacteristicUuid)) {
                UtilLog.e(getClass().getSimpleName() + " initiate fail.");
                return false;
            }

            if (!waitForSystemResponse()) {
                return false;
            }

            return true;
        } finally {
            mPeripheral.getLock().unlock();
        }
    }

    /**
     * Mirror of registerNotification that disables notifications; its confirmation also arrives
     * through onDescriptorWrite.
     */
    public boolean unregisterNotification() {

        try {
            mPeripheral.getLock().lock();
            UtilLog.d(String.format("====> unregister %s", getClass().getSimpleName()));

            mPeripheral.getExecutedCommandMap().put(mCharacteristicUuid, this);

            mSystemResponseLatch = new CountDownLatch(1);
            if (!mPeripheral.unregisterNotification(mTargetAddress, mServiceUuid, mCharacteristicUuid)) {
                UtilLog.e(getClass().getSimpleName() + " initiate fail.");
                return false;
            }

            if (!waitForSystemResponse()) {
                return false;
            }

            return true;
        } finally {
            mPeripheral.getLock().unlock();
        }
    }

    /**
     * The subclass hook runs only on GATT_SUCCESS and before the latch is released, so any data it
     * stores is in place when read() returns true.
     */
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if(status == BluetoothGatt.GATT_SUCCESS) {
            UtilLog.d(String.format("success to read %s", getClass().getSimpleName()));
            didReadCharacteristic(gatt, characteristic, status);
        } else {
            UtilLog.e(String.format("fail to read %s", getClass().getSimpleName()));
        }

        updateResultAndReleaseSystemLatch(status == BluetoothGatt.GATT_SUCCESS);
    }

    /**
     * Releases the latch set by writeWithResponse, with success meaning GATT_SUCCESS.
     */
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if(status == BluetoothGatt.GATT_SUCCESS) {
            UtilLog.d(String.format("success to write %s", getClass().getSimpleName()));
        } else {
            UtilLog.e(String.format("fail to write %s", getClass().getSimpleName()));
        }

        updateResultAndReleaseSystemLatch(status == BluetoothGatt.GATT_SUCCESS);
    }

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // the band's blood-pressure markers, when this command, not the one that asked to measure,
        // last used the characteristic (as the calibration's reads do while the band measures)
        SetDeviceFunctionCommand.handOnMarker(mPeripheral, characteristic.getValue());
    }

    /**
     * Completes both registerNotification and unregisterNotification, each of which waits on this
     * descriptor write.
     */
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if(status == BluetoothGatt.GATT_SUCCESS) {
            UtilLog.d(String.format("success to register %s", getClass().getSimpleName()));
        } else {
            UtilLog.e(String.format("fail to register %s", getClass().getSimpleName()));
        }

        updateResultAndReleaseSystemLatch(status == BluetoothGatt.GATT_SUCCESS);
    }

    private boolean waitForSystemResponse() {
        // A fresh latch is created before each request starts, so a countDown from an earlier
        // request cannot release this wait and a quick response is not missed.
        boolean result = false;
        try {
            // Blocks at most five seconds; on timeout or interruption the result stays false and
            // the caller gives up.
            result = mSystemResponseLatch.await(5000L, TimeUnit.MILLISECONDS);
            if(!result) {
                UtilLog.e("System response time out");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Stores the status before counting down, so the waiting caller reads the new value once await
     * returns. A null latch means no waiting request was ever made on this command, as when only
     * writeWithNotResponse was used.
     */
    private void updateResultAndReleaseSystemLatch(boolean mResult) {
        this.mResult = mResult;
        if (mSystemResponseLatch != null) {
            mSystemResponseLatch.countDown();
        } else {
            UtilLog.e("mSystemResponseLatch is null");
        }
    }

    /**
     * Empty by default; subclasses override it to decode characteristic.getValue() after a
     * successful read.
     */
    protected void didReadCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }


    /**
     * Same layout as CommandType: each value equals its ordinal, and getSourceType accepts only 0
     * to 2.
     */
    public enum SourceType {
        UNKNOWN(0),
        CENTRAL(1),
        PERIPHERAL(2);

        private final int value;

        SourceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static SourceType getSourceType(int i) {
            return SourceType.values()[i];
        }
    }
}
