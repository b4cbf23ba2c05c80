/*
 * Points a command at the firmware update service and the HARACTERISTIC_FIRMWARE_UPDATE
 * characteristic. This class assigns no mValue of its own.
 */
package com.ixvanix.bluetooth.command.fota;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SetFotaNotificationCommand extends BTCommand {
    public SetFotaNotificationCommand(MGPeripheral peripheral) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_FIRMWARE_UPDATE;
        mCharacteristicUuid = UuidDefinition.HARACTERISTIC_FIRMWARE_UPDATE;
    }
}
