/*
 * Builds the fixed command 0x0D 0x02 on the general characteristic; SpeedUpCommand shares the
 * opcode and sends 0x01 as its second byte.
 */
package com.ixvanix.bluetooth.command.setting;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SlowDownCommand extends BTCommand {
    public SlowDownCommand(MGPeripheral peripheral) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        mValue = new byte[]{0x0D, (byte)0x02};
    }
}
