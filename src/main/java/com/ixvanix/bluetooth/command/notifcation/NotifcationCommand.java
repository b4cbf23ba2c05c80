/*
 * Builds a notification write for the general service's notification characteristic: byte 0 is
 * 0x0A, byte 1 is a type byte, and the message bytes follow unchanged, so a 5-byte message gives a
 * 7-byte value.
 */
package com.ixvanix.bluetooth.command.notifcation;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class NotifcationCommand extends BTCommand {

    public NotifcationCommand(MGPeripheral peripheral, byte[] str_message, int type) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_NOTIFICATION_BASE;

        byte[] bate_array = new byte[str_message.length + 2];
        bate_array[0] = (byte)0x0A;
        // Types 0, 1 and 2 are copied as that byte value; any other type leaves byte 1 at its
        // default 0, the same as type 0.
        switch (type) {
            case 0:
                bate_array[1] = 0x00;
                break;
            case 1:
                bate_array[1] = 0x01;
                break;
            case 2:
                bate_array[1] = 0x02;
                break;
            default:
                break;

        }
        System.arraycopy(str_message, 0, bate_array, 2, str_message.length);
        mValue = bate_array;

    }

}
