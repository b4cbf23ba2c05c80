package com.ixvanix.bluetooth.command.rawdata;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerDBDelegate;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * ReadInstantRawDataCommand is used for enabling Instant Raw Data reading
 *
 */
public class ReadInstantRawDataCommand extends BTCommand {

    public MGActivityTracker mperipheral;
    /**
     * Construct ReadInstantRawDataCommand
     * @param peripheral is an instance of {@link MGPeripheral}
     */
    public ReadInstantRawDataCommand(MGPeripheral peripheral) {
        super(peripheral);
        mperipheral = (MGActivityTracker)peripheral;
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        // Opcode 0x27 with argument 0 starts the stream; replies arrive through
        // onCharacteristicChanged.
        mValue = new byte[] {(byte)0x27,  (byte)0x00};
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();

        // FEDC27 marks start and anything starting EDCB27 marks stop; the rest are raw samples.
        if(Util.byteArrayToHexString(value).equals("FEDC27")){
            sendData("Start");

        }else if(Util.byteArrayToHexString(value).startsWith("EDCB27")){
            sendData("Stop");

            //sleep SlowDown
            mperipheral.setSlowDown();
            //stop battery notification
            mperipheral.setBatteryLevelNotification(false);

        }else{
            // Payload must be at most 20 bytes; a partial last value is skipped and unused slots
            // stay 0.
            int k = 0;
            int[] mRAWDATA = new int[5];

            // each raw value is a 4-byte little-endian int
            for (int i = 0; i + 4 <= value.length; i = i + 4) {
                byte[] rawdata_hex = new byte[4];
                System.arraycopy(value, i, rawdata_hex, 0, rawdata_hex.length);
                // E.g. bytes 01 02 00 00 give 0x0201 = 513.
                int x = ByteBuffer.wrap(rawdata_hex).order(ByteOrder.LITTLE_ENDIAN).getInt();
                mRAWDATA[k] = x;
                k++;
            }
            sendData(Arrays.toString(mRAWDATA));
        }

    }

    /**
     * Results go to the tracker's delegate and are dropped when no delegate is set.
     */
    private void sendData(String RawDataString){
        MGActivityTracker activityTracker = (MGActivityTracker)mPeripheral;
        MGActivityTrackerDBDelegate delegate = activityTracker.getDelegate();
        if (delegate != null) {
            delegate.updateRawDataRecord(RawDataString);
        }
    }

}
