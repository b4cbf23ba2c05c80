/*
 * Targets the same service and characteristic as UpdateDeviceTimeCommand. The payload comes from
 * UtilTime.getRawDateData called with 4 instead of 5, and the date is otherwise passed through
 * unchanged.
 */
package com.ixvanix.bluetooth.command.setting;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.util.UtilTime;

import java.util.Date;

public class UpdateDeviceTimeCommand4C2D extends BTCommand {
    public UpdateDeviceTimeCommand4C2D(MGPeripheral peripheral, Date date){
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_UPDATE_DEVICE_TIME;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_UPDATE_DEVICE_TIME;
        mValue = UtilTime.getRawDateData(date, 4);
    }
}
