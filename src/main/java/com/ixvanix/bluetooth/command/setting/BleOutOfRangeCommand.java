/*
 * Builds the two-byte command 0x3A for the general characteristic; the second byte is 1 or 0 from
 * the flag.
 */
package com.ixvanix.bluetooth.command.setting;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class BleOutOfRangeCommand extends BTCommand {
    public BleOutOfRangeCommand(MGPeripheral peripheral, Boolean mkDevice) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        // mkDevice is a boxed Boolean, so a null argument throws NullPointerException on unboxing.
        if (mkDevice) {
            mValue = new byte[]{0x3A, (byte) 0x01};
        } else {
            mValue = new byte[]{0x3A, (byte) 0x00};
        }
    }
}
