/*
 * Builds the header write that goes before firmware data on the firmware update characteristic: a
 * leading 0x2e byte, then the type byte, and for type 0 the total length.
 */
package com.ixvanix.bluetooth.command.fota;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.util.UtilLog;

public class SetFotaHeaderCommand extends BTCommand {
    public SetFotaHeaderCommand(MGPeripheral peripheral, int type, int length) {
        super(peripheral);

        // Logs the target address for tracing and does not change the message.
        UtilLog.d("[startUpdate] getTargetAddress: " + peripheral.getTargetAddress());

        mServiceUuid = UuidDefinition.SERVICE_FIRMWARE_UPDATE;
        mCharacteristicUuid = UuidDefinition.HARACTERISTIC_FIRMWARE_UPDATE;

        // type 0 carries the length as a big-endian int
        if (type == 0) {
            mValue = new byte[6];
            mValue[0] = 0x2e;

            mValue[1] = (byte) type;
            // The length is written high byte first. For example, 70000 (0x00011170) becomes 0x00,
            // 0x01, 0x11, 0x70, so the message is six bytes long.
            mValue[2] = (byte) ((length >> 24) & 0xff);
            mValue[3] = (byte) ((length >> 16) & 0xff);
            mValue[4] = (byte) ((length >> 8) & 0xff);
            mValue[5] = (byte) ((length) & 0xff);
        } else {
            // Any other type sends only the two leading bytes.
            mValue = new byte[2];
            mValue[0] = 0x2e;

            mValue[1] = (byte) type;
        }
    }
}
