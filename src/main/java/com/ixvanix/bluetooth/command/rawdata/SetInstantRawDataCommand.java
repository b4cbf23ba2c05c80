/*
 * Starts an instant raw-data stream with a two-byte write and turns each notification into strings
 * sent to the tracker's delegate and an optional listener. A start marker resets sequence
 * tracking. A seven-byte stop packet sends its date's milliseconds and then STOP. Other packets
 * are decoded into five little-endian ints. Each sample string goes through a BioRawDataMethod
 * created on START, which yields a sequence number and a payload; a sequence gap is reported as
 * LOSE_DATA just before STOP.
 */
package com.ixvanix.bluetooth.command.rawdata;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerDBDelegate;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.rawdata.BioRawDataMethod;
import com.ixvanix.bluetooth.rawdata.InstantRawDateListener;
import com.ixvanix.bluetooth.util.Util;
import com.ixvanix.bluetooth.util.UtilTime;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Date;

public class SetInstantRawDataCommand extends BTCommand {

    /**
     * This is set when a sequence number differs from the expected one and is cleared only on
     * START. While it is set, STOP and ERROR are preceded by LOSE_DATA.
     */
    boolean dataLose = false;
    /**
     * This is the next expected sequence number. It starts at 0 on START and advances only on a
     * match, so after a gap later packets also mismatch unless one carries the expected number.
     */
    int intSequence = 0;
    /**
     * START must arrive before any sample packet, since this stays null until START creates it.
     */
    BioRawDataMethod mRawDataMethod;
    /**
     * A typed copy of the peripheral used for the tracker-only calls on stop.
     */
    public MGActivityTracker mperipheral;

    public SetInstantRawDataCommand(MGPeripheral peripheral)
    {
        super(peripheral);
        mperipheral=(MGActivityTracker)peripheral;

        mServiceUuid 			= UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid 	= UuidDefinition.CHARACTERISTIC_GENERAL;

        // The second byte is a constant 0, and the listener constructor sends the same value.
        mValue = new byte[] {0x27,0};
    }

    public SetInstantRawDataCommand(MGPeripheral peripheral, InstantRawDateListener instantRawDataListener)
    {
        this(peripheral);

        // The listener receives the same strings as the delegate, in the same order.
        this.instantRawDateListener = instantRawDataListener;
    }

    InstantRawDateListener instantRawDateListener;

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        byte[] data = characteristic.getValue();
        byte[] b = null;
        int[] i = new int[5];
        int c = 0;

        // The marker's last byte, 0x27, equals the opcode in the write value.
        if (Util.byteArrayToHexString(data).equals("FEDC27")) {
            filterData("START");
            return;

        }
        // Seven bytes are read as three marker bytes plus four date bytes. A seven-byte packet
        // without the stop marker matches neither branch and is dropped, not decoded as samples.
        if (data.length == 7) {
            byte[] b3 = new byte[3];
            byte[] FE = new byte[4];
            System.arraycopy(data, 0, b3, 0, b3.length);
            System.arraycopy(data, 3, FE, 0, FE.length);

            if (Util.byteArrayToHexString(b3).equals("EDCB27")) {

                // The date goes out before STOP, so the run's record ends with the stop marker.
                Date date = UtilTime.getDateByRawData(FE);
                filterData(String.valueOf(date.getTime()));

                filterData("STOP");
                mperipheral.setSlowDown();
                mperipheral.setBatteryLevelNotification(false);
                return;
            }

        }
        else {
            // Unlike ReadBioRawDataSaveCommand, the loop runs while start is in range, so a
            // partial sample is caught. For example, a 10-byte packet reads two ints, then sees
            // end 12 > 10 and zeroes all five.
            int start = 0;
            int length = data.length;
            int end = start + 4;

            while (start < length && c < i.length) {
                // an incomplete trailing sample zeroes the whole packet
                if (data.length < end) {
                    i[0] = 0x00000000;
                    i[1] = 0x00000000;
                    i[2] = 0x00000000;
                    i[3] = 0x00000000;
                    i[4] = 0x00000000;
                    break;
                }

                b = new byte[4];
                System.arraycopy(data, start, b, 0, b.length);

                i[c] = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();

                start = end;
                end = start + 4;
                c++;
            }
            // Fewer than five full samples leave the remaining slots at 0, so an empty packet
            // sends "0,0,0,0,0".
            sendRawData(Arrays.toString(i));
        }
    }

    private void sendRawData(String data) {
        // This turns "[1, 2, 0, 0, 0]" into "1,2,0,0,0".
        data = data.substring(1, data.length() - 1);
        data = data.replace(" ", "");
        filterData(data);
    }

    /**
     * Dispatches on the string: fixed markers first, then a 13-character string without commas is
     * taken as epoch milliseconds, and anything else is sample data. Sample strings from
     * sendRawData always hold four commas, so they never reach the date branch.
     */
    private void filterData(String data) {

        if (data.equals("START")) {

            // Each START gets a fresh BioRawDataMethod and resets the counter and loss flag, so
            // loss is reported per run.
            mRawDataMethod = new BioRawDataMethod();
            intSequence = 0;
            dataLose = false;
            sendData(data);
        }
        else if (data.equals("STOP")) {

            if (dataLose) {

                sendData("LOSE_DATA");  
                sendData(data);
            }
            else {
                sendData(data);
            }
        }
        else if (data.equals("ERROR")) {

            if (dataLose) {

                sendData("LOSE_DATA");
                sendData(data);
            }
            else {
                sendData(data);
            }
        }
        else if (data.length() == 13 && !data.contains(",")) { // here is a date
            sendData(data);
            Date date = new Date(Long.parseLong(data));

        }
        else if (data == null) {

            sendData("LOSE_DATA");
            sendData(data);
        }
        else {

            // Only the payload is forwarded. With 4 expected, sequence 4 moves the counter to 5,
            // while sequence 6 sets dataLose and leaves it at 4.
            int intSE = mRawDataMethod.getSequence(data);
            String strRawData = mRawDataMethod.getRawDataContext(data);
            if (intSequence == intSE) {

                intSequence ++;
            }
            else {
                dataLose = true;
            }
            sendData(strRawData);
        }

    }

    private void sendData(String data) {
        // Each string goes to the delegate and to the listener, each only if set.
        MGActivityTrackerDBDelegate delegate = ((MGActivityTracker)mPeripheral).getDelegate();
        if (delegate != null) {

            delegate.updateBioHrvDataInstantRawData(data);

        }

        if (instantRawDateListener != null) {

            instantRawDateListener.updateBioHrvDataInstantRawData(data);
        }
    }
}
