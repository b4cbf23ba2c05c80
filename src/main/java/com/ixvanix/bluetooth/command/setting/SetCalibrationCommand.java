/*
 * Builds a calibration command with opcode 0x2A whose length depends on type. The constructor sets
 * the general service and characteristic, then setValue chooses the bytes.
 */
package com.ixvanix.bluetooth.command.setting;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SetCalibrationCommand extends BTCommand {
    public SetCalibrationCommand(MGPeripheral peripheral, int type, int b1, int b2, int b3, int b4) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        setValue(type, b1, b2, b3, b4);
    }

    private void setValue(int type, int b1, int b2, int b3, int b4){
        // Types 0 and 2 send only the opcode and the type byte. Type 1 appends b1 to b4, each cut
        // to its low 8 bits, for six bytes in all.
        switch (type){
            case 0x00:
                mValue = new byte[]{0x2A, (byte)type};
                break;
            case 0x01:
                mValue = new byte[]{0x2A,
                                    (byte)type,
                                    (byte)b1,
                                    (byte)b2,
                                    (byte)b3,
                                    (byte)b4};
                break;
            case 0x02:
                mValue = new byte[]{0x2A, (byte)type};
                break;
        }
    }
}
