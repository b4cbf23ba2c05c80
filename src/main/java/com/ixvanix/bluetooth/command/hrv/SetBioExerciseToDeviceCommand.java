/*
 * Builds a fixed ten-byte write for the general characteristic, filled in by setValue from the
 * constructor. Both values are constants, so every instance sends the same payload.
 */
package com.ixvanix.bluetooth.command.hrv;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

import java.nio.ByteBuffer;

public class SetBioExerciseToDeviceCommand extends BTCommand {
    public SetBioExerciseToDeviceCommand(MGPeripheral peripheral) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        setValue();
    }

    private void setValue() {

        int dateInt = 231;
        int DistanceInt = 68000;

        byte[] dateBytes,DistanceBytes;

        // ByteBuffer writes big-endian, so 231 becomes 00 00 00 E7 and 68000 becomes 00 01 09 A0.
        dateBytes=ByteBuffer.allocate(4).putInt(dateInt).array();
        DistanceBytes=ByteBuffer.allocate(4).putInt(DistanceInt).array();
        // The layout is 0x37, four date bytes, four distance bytes, then 0x50. The byte casts
        // leave the copied bytes unchanged.
        mValue = new byte[10];
        mValue[0] = (byte) 0x37;
        mValue[1] = (byte) dateBytes[0];
        mValue[2] = (byte) dateBytes[1];
        mValue[3] = (byte) dateBytes[2];
        mValue[4] = (byte) dateBytes[3];

        mValue[5] = (byte) DistanceBytes[0];
        mValue[6] = (byte) DistanceBytes[1];
        mValue[7] = (byte) DistanceBytes[2];
        mValue[8] = (byte) DistanceBytes[3];
        mValue[9] = (byte) 0x50;

    }
}
