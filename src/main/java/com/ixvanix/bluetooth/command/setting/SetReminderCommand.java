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

    /**
     * Layout: 0x34, index, hour, minute, interval, day, UTF-8 byte length, then the text from byte
     * 7.
     */
    private void setValue(int index, int hour, int minute, int interval, int day, String text) {
        int len = 0;
        byte[] name = new byte[12];
        try {
            // len counts UTF-8 bytes, not characters; "Run" gives 3. A null text throws
            // NullPointerException.
            len = text.toString().getBytes("UTF-8").length;
            name = text.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] values = new byte[20];
        values[0] = 0x34;
        values[1] = (byte)index;
        values[2] = (byte)hour;
        values[3] = (byte)minute;
        values[4] = (byte)interval;
        values[5] = (byte)day;
        values[6] = (byte)len;

        // Only 13 bytes fit after offset 7. Longer text makes arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(name, 0, values, 7, name.length);

        mValue = values;
    }
}
