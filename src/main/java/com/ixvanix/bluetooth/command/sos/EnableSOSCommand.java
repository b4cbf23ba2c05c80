/*
 * Builds a two-byte SOS write for the general characteristic: command 0x0E followed by 0x01 when
 * enable is true or 0x00 when it is false.
 */
package com.ixvanix.bluetooth.command.sos;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class EnableSOSCommand extends BTCommand {

    public EnableSOSCommand(MGPeripheral peripheral, boolean enable)
    {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

        if (enable)
        {
            mValue = new byte[] { (byte)0x0E, (byte)0x01};  //Enable
        }
        else
        {
            mValue = new byte[] { (byte)0x0E, (byte)0x00};  //Disable
        }

    }
}
