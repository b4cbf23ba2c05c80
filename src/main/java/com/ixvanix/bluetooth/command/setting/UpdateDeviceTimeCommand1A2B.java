/*
 * Builds the clock-setting write for the dedicated time-update service and characteristic rather
 * than the general one; the whole payload comes from UtilTime.getRawDateData for the given Date
 * with argument 5.
 */
package com.ixvanix.bluetooth.command.setting;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.util.UtilTime;

import java.util.Date;

public class UpdateDeviceTimeCommand1A2B extends BTCommand {

    public UpdateDeviceTimeCommand1A2B(MGPeripheral peripheral, Date date) {
        super(peripheral);

        mServiceUuid = UuidDefinition.SERVICE_UPDATE_DEVICE_TIME;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_UPDATE_DEVICE_TIME;

        mValue = UtilTime.getRawDateData(date, 5);
    }
}
