/*
 * Requests the device identifier by writing the two ASCII bytes 'd','a' to the general
 * characteristic. It decodes a read reply into an 18-character string that getUuid returns. The
 * encoding mirrors SetUuidCommand, which writes 'd','b' followed by one byte per digit.
 */
package com.ixvanix.bluetooth.command.gomore.uuid;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class ReadUuidCommand extends BTCommand {

    /**
     * Stays null until a reply of exactly 20 bytes arrives; replies of any other length leave it
     * unchanged.
     */
    String device_id;

    public ReadUuidCommand(MGPeripheral peripheral) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

        setValue();

    }

    private void setValue() {

        mValue = new byte[2];
        mValue[0] = 'd';
        mValue[1] = 'a';

    }



    @Override
    protected void didReadCharacteristic(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
        byte[] temp = characteristic.getValue();
        if (temp.length==20){

            // Each of the first 18 bytes becomes the first character of its decimal text. Byte 7
            // gives '7', byte 12 gives '1', and byte -3 gives '-'. The last two of the 20 bytes
            // are not used.
            char[] bytearraychar = new char[18];
            int [] bytearrayint = new int[18];
            for (int i = 0; i < 18; i++) {
                bytearrayint[i] = (int)temp[i];
            }

            for (int i = 0; i < 18; i++) {
                String value_ = String.valueOf(bytearrayint[i]);
                bytearraychar[i] = value_.toCharArray()[0];
            }

            device_id = String.valueOf(bytearraychar);

            Log.d("device_id",""+device_id);
        }

    }

    public String getUuid(){
        return device_id;
    }

}
