/*
 * Wraps one chunk of firmware data for a write to the firmware update characteristic.
 */
package com.ixvanix.bluetooth.command.fota;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SetFotaUpdateDataCommand extends BTCommand {
    public SetFotaUpdateDataCommand(MGPeripheral peripheral, byte[] updataBuffer) {
        super(peripheral);

        mServiceUuid = UuidDefinition.SERVICE_FIRMWARE_UPDATE;
        mCharacteristicUuid = UuidDefinition.HARACTERISTIC_FIRMWARE_UPDATE;

        // code
        mValue = new byte[updataBuffer.length + 1];
        mValue[0] = 0x2f;

        // update data
        System.arraycopy(updataBuffer, 0, mValue, 1, updataBuffer.length);
    }
}
