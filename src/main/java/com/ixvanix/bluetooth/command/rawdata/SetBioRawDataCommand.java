/*
 * Builds a two-byte general-characteristic write, 0x24 followed by the mode; the cast keeps only
 * the low 8 bits, so mode 257 is sent as 0x01.
 */
package com.ixvanix.bluetooth.command.rawdata;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SetBioRawDataCommand extends BTCommand {

        public SetBioRawDataCommand(MGPeripheral peripheral,int mode) {
        super(peripheral);

        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        mValue = new byte[] { (byte)0x24,(byte)mode};

    }
}
