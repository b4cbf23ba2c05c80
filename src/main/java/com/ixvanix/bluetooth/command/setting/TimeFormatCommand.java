/*
 * Builds the two-byte time-format command 0x11 for the general characteristic, logging the
 * requested type first.
 */
package com.ixvanix.bluetooth.command.setting;

import android.util.Log;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.TimeFormatType;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class TimeFormatCommand extends BTCommand {
    public TimeFormatCommand(MGPeripheral peripheral, TimeFormatType timeFormatType) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

        Log.e("Tom", "[TOM] TimeFormatCommand > type : " + timeFormatType);
        // Only FORMAT_12H sends 0x01; any other value, null included, sends 0x00.
        if (timeFormatType == TimeFormatType.FORMAT_12H) {
            mValue = new byte[]{(byte)0x11, (byte)0x01};
        } else {
            mValue = new byte[]{(byte)0x11, (byte)0x00};
        }
    }
}
