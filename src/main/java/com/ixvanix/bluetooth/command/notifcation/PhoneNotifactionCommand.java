/*
 * Builds a phone notification write with header byte 0x09, a type byte, then the message bytes,
 * sent to the general service's notification characteristic.
 */
package com.ixvanix.bluetooth.command.notifcation;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class PhoneNotifactionCommand extends BTCommand {

    public PhoneNotifactionCommand(MGPeripheral peripheral, byte[] str_message, int type) {
        super(peripheral);

        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_NOTIFICATION_BASE;

        byte[] bate_array = new byte[str_message.length + 2];
        bate_array[0] = (byte)0x09;
        if (type == 0) {
            bate_array[1] = 0x00;
        } else if (type == 1) {
            bate_array[1] = 0x01;
        } else  {
            bate_array[1] = 0x02;
        }
        System.arraycopy(str_message, 0, bate_array, 2, str_message.length);
        mValue = bate_array;

    }

}
