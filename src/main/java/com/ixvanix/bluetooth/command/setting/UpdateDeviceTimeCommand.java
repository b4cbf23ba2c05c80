/*
 * Writes the given date to the update-device-time service and characteristic, with the payload
 * built by UtilTime.getRawDateData. It differs from UpdateDeviceTimeCommand4C2D only by passing 5
 * where that class passes 4.
 */
package com.ixvanix.bluetooth.command.setting;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.util.UtilTime;

import java.util.Date;

public class UpdateDeviceTimeCommand extends BTCommand {
    public UpdateDeviceTimeCommand(MGPeripheral peripheral, Date date){
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_UPDATE_DEVICE_TIME;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_UPDATE_DEVICE_TIME;
        mValue = UtilTime.getRawDateData(date, 5);
    }
}
