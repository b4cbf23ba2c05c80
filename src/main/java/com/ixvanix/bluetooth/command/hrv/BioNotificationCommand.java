/*
 * Sets up a command bound to the general service and characteristic without assigning any value
 * bytes, so the base BTCommand behaviour is all it uses.
 */
package com.ixvanix.bluetooth.command.hrv;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class BioNotificationCommand extends BTCommand {

    public BioNotificationCommand(MGPeripheral peripheral) {
        super(peripheral);

        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
    }

}
