/*
 * Builds a 20-byte reminder payload for the general characteristic. It holds opcode 0x34, then
 * slot index, hour, minute, interval and day, then a length byte and up to 13 bytes of UTF-8 text.
 */
package com.ixvanix.bluetooth.command.setting;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

import java.io.UnsupportedEncodingException;

public class SetReminderCommand extends BTCommand {
    public SetReminderCommand(MGPeripheral peripheral, int index, int hour, int minute, int interval, int day, String text) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        setValue(index, hour, minute, interval, day, text);
    }

    private void setValue(int index, int hour, int minute, int interval, int day, String text) {
        byte[] name = new byte[12];
        try {
            // A null text throws NullPointerException.
            name = text.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A new byte array is zero-filled, so the bytes after the copied text stay zero.
        byte[] values = new byte[20];
        values[0] = 0x34;
        values[1] = (byte)index;
        values[2] = (byte)hour;
        values[3] = (byte)minute;
        values[4] = (byte)interval;
        values[5] = (byte)day;
        int copyLen = Math.min(name.length, values.length - 7);
        // Steps back while the byte at the cut point is a UTF-8 continuation byte (10xxxxxx).
        // Twelve ASCII bytes plus a three-byte character make 15 bytes: copyLen starts at 13,
        // drops to 12, and the character is left out whole.
        while (copyLen > 0 && copyLen < name.length && (name[copyLen] & 0xC0) == 0x80) {
            copyLen--;
        }
        values[6] = (byte)copyLen;

        // Only 13 bytes fit after offset 7. Longer text is cut at a UTF-8 character
        // boundary.
        System.arraycopy(name, 0, values, 7, copyLen);

        mValue = values;
    }
}
