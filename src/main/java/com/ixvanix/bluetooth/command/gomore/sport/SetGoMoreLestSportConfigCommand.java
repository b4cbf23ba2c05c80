/*
 * Builds a six-byte payload from 0x56, the GoMoreLastSport code and a four-byte value, then logs
 * it; any reply read back is only logged.
 */
package com.ixvanix.bluetooth.command.gomore.sport;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.command.gomore.sport.data.GoMoreLastSport;
import com.ixvanix.bluetooth.util.Util;

import java.util.Arrays;

public class SetGoMoreLestSportConfigCommand extends BTCommand {

    public SetGoMoreLestSportConfigCommand(MGPeripheral peripheral, GoMoreLastSport sportA, float config) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        // setValue must run before the log line, because setValue is what allocates mValue.
        setValue(sportA,config);
        Log.d("SetGoMoreLestSportConfigCommand value 0x56", Arrays.toString(mValue));

    }

    private void setValue(GoMoreLastSport sportA, float config) {
        byte[] intArr;
        mValue = new byte[6];
        mValue[0] = 0x56;
        mValue[1] = (byte) sportA.getValue();
        if (sportA == GoMoreLastSport.RECOVERY_TIME) {
            // RECOVERY_TIME is sent as an int truncated toward zero, so 12.9 becomes 12; every
            // other setting is sent as the float's bytes from Util.
            int num = (int)config;
            intArr = Util.intToByteArray(num);
        } else {
            intArr = Util.floatToByteArray(config);
        }
        // The four bytes go out in reverse order, matching the reversal that
        // ReadGoMoreHeaderForDataCommand applies when reading. If intToByteArray puts the high
        // byte first, 300 goes out as 2C 01 00 00.
        mValue[2] = intArr[3];
        mValue[3] = intArr[2];
        mValue[4] = intArr[1];
        mValue[5] = intArr[0];
    }

    @Override
    protected void didReadCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] res = characteristic.getValue();
        Log.d("SetGoMoreLestSportConfigCommand",Arrays.toString(res));


    }
}
