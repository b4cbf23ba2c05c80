/*
 * Runs request/response exchanges over the general-access characteristic: writing attributes,
 * reading attributes, querying recorded data and triggering actions. Each public entry point that
 * takes the peripheral lock builds one or more 20-byte frames (source, command, length or count,
 * then payload). Before each frame is written, prepareRequest resets the shared state; the caller
 * then blocks on a semaphore that onPeripheralReply releases. Reads and queries also block on a
 * CountDownLatch, which onAttributeRead, onQueryDataTransfer or a 5-second timer counts down. The
 * lock makes those entry points take turns over the shared semaphore, latch, timer and flag.
 */
package com.ixvanix.bluetooth.command.common;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.TimeInterval;
import com.ixvanix.bluetooth.command.ActionParameter;
import com.ixvanix.bluetooth.command.AttributeValue;
import com.ixvanix.bluetooth.command.QueryDataHandler;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.command.feature.ActionType;
import com.ixvanix.bluetooth.command.feature.AttributeType;
import com.ixvanix.bluetooth.util.UtilLog;
import com.ixvanix.bluetooth.util.UtilTime;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class GeneralAccessCommand extends BTCommand {

    /**
     * Set by queryData and fed every payload by onQueryDataTransfer.
     */
    private QueryDataHandler mQueryDataHandler;
    /**
     * Starts with no permits, and onPeripheralReply adds one per reply. prepareRequest drains any
     * permits left over, so an earlier reply does not satisfy the next wait.
     */
    private Semaphore mPeripheralResponseSemaphore = new Semaphore(0, true);
    /**
     * Status of the latest reply, returned once waitForPeripheralResponse gets a permit.
     */
    private boolean mPeripheralResponseResult;
    /**
     * Data frames still expected for the current query, reduced by one per payload.
     */
    private int mTotalDataTransferCount;
    /**
     * True only when the transfer ended by data arriving rather than by the timeout.
     */
    private boolean mIsQueryDataTransferFinish;
    private CountDownLatch mDataTransferLatch;
    /**
     * Inactivity timer that is cancelled and recreated as each data frame arrives.
     */
    private Timer mDataTransferTimer;

    public GeneralAccessCommand(MGPeripheral peripheral) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL_ACCESS;
        mCharacteristicUuid = UUID.fromString("D30FFE01-C5A4-4487-97E1-96685ADD0C6F");
    }

    /**
     * Splits the map into batches that each fit one frame and sends them in turn, stopping at the
     * first batch that fails. Returns true when every batch succeeds, and also for an empty map.
     */
    public boolean writeAttribute(Map<AttributeType, AttributeValue> map) {
        UtilLog.d("writeAttribute");
        try {
            mPeripheral.getLock().lock();

            // Works on a copy of the keys, so sent entries can be removed without touching the
            // caller's map.
            Set<AttributeType> keySet = new HashSet<>();
            keySet.addAll(map.keySet());
            while (keySet.size() > 0) {
                boolean isSuccess;
                // A 20-byte frame leaves 17 bytes after its 3-byte header; each entry costs 2
                // bytes (type and length) plus its value.
                int size = 17;
                List<AttributeType> proceedKeyList = new ArrayList<>();
                for (Iterator<AttributeType> it = keySet.iterator(); it.hasNext(); ) {
                    AttributeType attributeType = it.next();
                    // For example, 4- and 6-byte values use 6 and 8 bytes, leaving 3. A further
                    // 2-byte value would need 4, so the budget goes below zero and that key waits
                    // for the next batch.
                    size -= map.get(attributeType).toByteArray().length + 2;
                    if (size < 0) {
                        UtilLog.d("size < 0");
                        break;
                    }
                    it.remove();
                    UtilLog.d("add " + attributeType);
                    proceedKeyList.add(attributeType);
                }
                isSuccess = proceedAttributeWriting(map, proceedKeyList);

                if (!isSuccess) {
                    return false;
                }
            }

            return true;
        } finally {
            mPeripheral.getLock().unlock();
        }
    }

    /**
     * Builds one WRITE frame from the batch and sends it. Succeeds only if the write goes through
     * and the peripheral replies with success within 5 seconds.
     */
    private boolean proceedAttributeWriting(Map<AttributeType, AttributeValue> map, List<AttributeType> proceedKeyList) {
        prepareRequest();
        ByteBuffer byteBuffer = ByteBuffer.allocate(20);
        byteBuffer.put((byte) BTCommand.SourceType.CENTRAL.getValue());//source
        byteBuffer.put((byte) BTCommand.CommandType.WRITE.getValue());//command
        byteBuffer.put((byte) 0x00);//length
        int size = 0;
        for (AttributeType key : proceedKeyList) {
            UtilLog.d("write " + key);
            byteBuffer.put((byte) key.getValue());//Attribute Type
            AttributeValue attributeValue = map.get(key);
            byte[] rawDataArray = attributeValue.toByteArray();
            byteBuffer.put((byte) rawDataArray.length);//Attribute Lenth
            byteBuffer.put(rawDataArray);//Attribute Value
            size += 2 + rawDataArray.length;
        }
        UtilLog.d("total size: " + (size + 2));
        // This absolute put fills in the length once the entries are known and does not move the
        // position; entries of 4 and 6 bytes store 14.
        byteBuffer.put((byte) 2, (byte) size);

        // The whole 20-byte backing array is sent, and bytes after the entries stay zero.
        mValue = byteBuffer.array();
        for (int i = 0; i < mValue.length; i++) {
            UtilLog.d(String.format("b[%d]: %x", i, mValue[i]));
        }
        if (!writeWithResponse()) {
            return false;
        }
        return waitForPeripheralResponse();
    }

    /**
     * Duplicate types merge in the set. Each type takes one byte, so a batch holds up to 17 types.
     */
    public boolean readAttribute(AttributeType[] typeArray) {
        UtilLog.d("readAttribute");
        try {
            mPeripheral.getLock().lock();

            Set<AttributeType> typeSet = new HashSet<>();
            typeSet.addAll(Arrays.asList(typeArray));
            while (typeSet.size() > 0) {
                int size = 17;
                List<AttributeType> proceedTypeList = new ArrayList<>();
                for (Iterator<AttributeType> it = typeSet.iterator(); it.hasNext(); ) {
                    AttributeType attributeType = it.next();
                    size = size - 1;
                    if (size < 0) {
                        UtilLog.d("size < 0");
                        break;
                    }
                    it.remove();
                    UtilLog.d("add " + attributeType);
                    proceedTypeList.add(attributeType);
                }
                boolean isSuccess = proceedAttributeReading(proceedTypeList);

                if (!isSuccess) {
                    return false;
                }
            }
            return true;
        } finally {
            mPeripheral.getLock().unlock();
        }
    }

    /**
     * Sends a READ frame listing the batch's type codes and waits for the reply. The latch count
     * is one, so the data wait ends at the first attribute notification or after 5 seconds.
     */
    public boolean proceedAttributeReading(List<AttributeType> proceedTypeList) {
        prepareRequest();
        ByteBuffer byteBuffer = ByteBuffer.allocate(20);
        byteBuffer.put((byte) BTCommand.SourceType.CENTRAL.getValue());//source
        byteBuffer.put((byte) BTCommand.CommandType.READ.getValue());//command
        byteBuffer.put((byte) proceedTypeList.size());//attribute count
        for (AttributeType type : proceedTypeList) {
            byteBuffer.put((byte) type.getValue());//attribute type value
        }
        mValue = byteBuffer.array();
        for (int i = 0; i < mValue.length; i++) {
            UtilLog.d(String.format("b[%d]: %x", i, mValue[i]));
        }
        if (!writeWithResponse()) {
            return false;
        }
        if (!waitForPeripheralResponse()) {
            return false;
        }
        return waitForDataTransfer();
    }

    /**
     * Sends one QUERY frame for the interval and field mask, then blocks until the expected number
     * of data frames has arrived or 5 seconds pass without one.
     */
    public boolean queryData(TimeInterval timeInterval, QueryDataHandler queryDataHandler) {
        UtilLog.d("queryData");
        try {
            mPeripheral.getLock().lock();

            // Each set bit in the mask gives one field. For example, mask 0b101, 4-byte data and
            // 24 intervals give 2×4×24 = 192 bytes; 192 / 20 = 9.6, rounded up to 10 frames.
            mTotalDataTransferCount = (int) Math.ceil((double) Integer.bitCount(queryDataHandler.getMask()) * queryDataHandler.getDataLength() * timeInterval.getCount() / 20);
            UtilLog.d("TotalDataTransferCount: " + mTotalDataTransferCount);

            // Stored before the write, so data notifications that follow it find the handler.
            mQueryDataHandler = queryDataHandler;
            prepareRequest();
            ByteBuffer byteBuffer = ByteBuffer.allocate(20);
            byteBuffer.put((byte) BTCommand.SourceType.CENTRAL.getValue());//source
            byteBuffer.put((byte) BTCommand.CommandType.QUERY.getValue());//command
            byteBuffer.put((byte) 0x0C);//params length
            byteBuffer.put(UtilTime.getRawDateData(timeInterval.getStartDate(), 5));
            byteBuffer.put(UtilTime.getRawDateData(timeInterval.getEndDate(), 5));
            byteBuffer.put((byte) timeInterval.getPeriod().getValue());
            // ByteBuffer's default byte order is big-endian, so the mask's high byte goes first.
            byteBuffer.putInt(queryDataHandler.getMask());
            mValue = byteBuffer.array();
            for (int i = 0; i < mValue.length; i++) {
                UtilLog.d(String.format("b[%d]: %x", i, mValue[i]));
            }
            if (!writeWithResponse()) {
                return false;
            }
            if (!waitForPeripheralResponse()) {
                return false;
            }
            return waitForDataTransfer();
        } finally {
            mPeripheral.getLock().unlock();
        }
    }

    /**
     * Batches actions the same way writeAttribute batches attributes: each entry takes 2 bytes
     * plus its parameter bytes, within a 17-byte budget.
     */
    public boolean performActions(Map<ActionType, ActionParameter> map) {
        UtilLog.d("performActions");
        try {
            mPeripheral.getLock().lock();

            Set<ActionType> keySet = new HashSet<>();
            keySet.addAll(map.keySet());
            while (keySet.size() > 0) {
                boolean isSuccess;
                int size = 17;
                List<ActionType> proceedKeyList = new ArrayList<>();
                for (Iterator<ActionType> it = keySet.iterator(); it.hasNext(); ) {
                    ActionType actionType = it.next();
                    size -= map.get(actionType).toByteArray().length + 2;
                    if (size < 0) {
                        UtilLog.d("size < 0");
                        break;
                    }
                    it.remove();
                    UtilLog.d("add " + actionType);
                    proceedKeyList.add(actionType);
                }
                isSuccess = proceedAttributePerforming(map, proceedKeyList);

                if (!isSuccess) {
                    return false;
                }
            }
            return true;
        } finally {
            mPeripheral.getLock().unlock();
        }
    }

    /**
     * Builds an ACTION frame laid out like the write frame. The result depends only on the
     * peripheral's reply; there is no data wait.
     */
    private boolean proceedAttributePerforming(Map<ActionType, ActionParameter> map, List<ActionType> proceedKeyList) {
        prepareRequest();
        ByteBuffer byteBuffer = ByteBuffer.allocate(20);
        byteBuffer.put((byte) BTCommand.SourceType.CENTRAL.getValue());//source
        byteBuffer.put((byte) BTCommand.CommandType.ACTION.getValue());//command
        byteBuffer.put((byte) 0x00);//length
        int size = 0;
        for (ActionType key : proceedKeyList) {
            UtilLog.d("perform " + key);
            byteBuffer.put((byte) key.getValue());//Action Type
            ActionParameter actionParam = map.get(key);
            byte[] rawDataArray = actionParam.toByteArray();
            byteBuffer.put((byte) rawDataArray.length);//Parameter Lenth
            byteBuffer.put(rawDataArray);//Parameter
            size += 2 + rawDataArray.length;
        }
        UtilLog.d("total size: " + (size + 2));
        byteBuffer.put((byte) 2, (byte) size);

        mValue = byteBuffer.array();
        for (int i = 0; i < mValue.length; i++) {
            UtilLog.d(String.format("b[%d]: %x", i, mValue[i]));
        }
        if (!writeWithResponse()) {
            return false;
        }
        return waitForPeripheralResponse();
    }

    /**
     * Stores the status before releasing the permit, so the waiting thread reads this reply's
     * result.
     */
    public void onPeripheralReply(BTCommand.SourceType sourceType, BTCommand.CommandType commandType, boolean isSuccess) {
        UtilLog.d("Get peripheral response: " + isSuccess);
        mPeripheralResponseResult = isSuccess;
        mPeripheralResponseSemaphore.release();
    }

    /**
     * Each payload cancels the inactivity timer, goes to the handler and lowers the remaining
     * count. At zero it marks success and releases the waiter; otherwise it restarts the 5-second
     * timer, so the timeout measures the gap between frames.
     */
    public void onQueryDataTransfer(byte[] payload) {
        UtilLog.d("onQueryDataTransfer: " + payload.length);
        if (mDataTransferTimer != null) {
            mDataTransferTimer.cancel();
        }
        mQueryDataHandler.handleData(payload);
        mTotalDataTransferCount = mTotalDataTransferCount - 1;
        if (mTotalDataTransferCount == 0) {
            mIsQueryDataTransferFinish = true;
            mDataTransferLatch.countDown();
        } else {
            triggerDataTransferTimerOutTimer();
        }
    }

    /**
     * Passes the value on through notifyAttributeRead, then marks the round as finished and
     * releases waitForDataTransfer.
     */
    public void onAttributeRead(AttributeType attributeType, AttributeValue attributeValue) {
        mPeripheral.notifyAttributeRead(attributeType, attributeValue);
        mIsQueryDataTransferFinish = true;
        mDataTransferLatch.countDown();
    }

    /**
     * Resets per-request state before a frame is written. A reply or notification that arrives
     * just after the write then finds a fresh latch and no stale permits.
     */
    private void prepareRequest() {
        mPeripheralResponseSemaphore.drainPermits();
        mIsQueryDataTransferFinish = false;
        mDataTransferLatch = new CountDownLatch(1);
    }

    /**
     * Returns false if no reply comes within 5 seconds. If the thread is interrupted, the stack
     * trace is printed and the last stored result is returned.
     */
    private boolean waitForPeripheralResponse() {
        UtilLog.d("waitForPeripheralResponse");

        try {
            boolean result = mPeripheralResponseSemaphore.tryAcquire(5000, TimeUnit.MILLISECONDS);
            if (!result) {
                UtilLog.e("Peripheral response time out");
                return false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return mPeripheralResponseResult;
    }

    /**
     * Arms the timer before blocking, so a silent peripheral frees the latch after 5 seconds.
     * Completion and timeout count down the same latch, so the flag is what separates them: true
     * means completion, false means timeout.
     */
    private boolean waitForDataTransfer() {
        UtilLog.d("waitForDataTransfer");
        // A new latch per request, created before the request is written; the notification
        // handlers and the timeout count down whichever latch is current.
        triggerDataTransferTimerOutTimer();
        try {
            mDataTransferLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Cancels whichever timer is current, including one restarted by the last data frame.
        mDataTransferTimer.cancel();
        return mIsQueryDataTransferFinish;
    }

    /**
     * Runs on the timer thread and frees the waiter without setting the finish flag, so the wait
     * reports failure.
     */
    private void dataTransferTimeOut() {
        UtilLog.d("dataTransferTimeOut");
        mDataTransferLatch.countDown();
    }

    /**
     * Replaces any pending timer with a new daemon timer that fires once after 5 seconds; being a
     * daemon, it does not keep the JVM running.
     */
    private void triggerDataTransferTimerOutTimer() {
        if (mDataTransferTimer != null) {
            mDataTransferTimer.cancel();
        }
        mDataTransferTimer = new Timer(true);
        mDataTransferTimer.schedule(new DataTransferTimerTask(), 5000);
    }

    private class DataTransferTimerTask extends TimerTask {
        @Override
        public void run() {
            dataTransferTimeOut();
        }
    }
}
