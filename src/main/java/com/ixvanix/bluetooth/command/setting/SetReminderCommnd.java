package com.ixvanix.bluetooth.command.setting;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

import java.io.UnsupportedEncodingException;

/**
 *SetReminderCommnd is used for setting up reminder function
 */
public class SetReminderCommnd extends BTCommand {
    /**
     * Constructs SetReminderCommnd
     * @param peripheral is an instance of {@link MGPeripheral}
     * @param index is an int
     * @param enable is an int
     * @param hour is an int
     * @param min is an int
     * @param week is an int
     * @param str_title is an String
     */
    public SetReminderCommnd(MGPeripheral peripheral,int index,int enable,int hour,int min,int week,String str_title) {
        super(peripheral);

        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

        setValue(index,enable,hour,min,week ,str_title);
    }

    private void setValue(int index,int enable,int hour,int min,int week ,String str_title) {

        byte[] str_array ;
        int str_array_length = 0;
        try
        {
            str_array_length = str_title.toString().getBytes("UTF-8").length;
            str_array = str_title.toString().getBytes("UTF-8");

        }
        catch (UnsupportedEncodingException e)
        {
            // Fallback sends twelve zero bytes with length 0; UTF-8 is a standard Java charset, so
            // this path does not run in practice.
            str_array =new byte[12];
            e.printStackTrace();

        }


        // Fixed 20-byte frame with the title from byte 7, so the title fits only up to 13 bytes;
        // unused bytes stay 0.
        mValue = new byte[20];
        mValue[0] = (byte)0x34;
        mValue[1] = (byte)index;
        mValue[2] = (byte)enable;
        mValue[3] = (byte)hour;
        mValue[4] = (byte)min;
        mValue[5] = (byte)week;
        // Length counts UTF-8 bytes, not characters: a 3-character CJK title gives 9.
        mValue[6] = (byte)Math.min(str_array_length, mValue.length - 7);

        System.arraycopy(str_array, 0, mValue, 7, Math.min(str_array.length, mValue.length - 7));


    }
}
