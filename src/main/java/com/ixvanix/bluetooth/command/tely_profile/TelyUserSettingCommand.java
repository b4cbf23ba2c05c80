/*
 * Builds profile setting writes for the notification base characteristic of the general service,
 * each starting with opcode 0x0B and a TelyConfig code. A generic constructor carries arbitrary
 * bytes, and two shortcuts encode blood type and gender as a single third byte. Static helpers
 * turn text into UTF-8 bytes and count how many 17-byte pieces it needs, so callers can split long
 * text into several commands.
 */
package com.ixvanix.bluetooth.command.tely_profile;

import android.util.Log;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.type.GenderType;
import com.ixvanix.bluetooth.command.UuidDefinition;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class TelyUserSettingCommand extends BTCommand {

    MGPeripheral peripheral;

    /**
     * Layout is [0x0B, config code, occurTime, values...], so the array is values.length + 3 long;
     * e.g. NAME, occurTime 0, values "AB" gives 0B 00 00 41 42. occurTime keeps only its low 8
     * bits.
     */
    public TelyUserSettingCommand(MGPeripheral peripheral, TelyConfig config, int occurTime,byte[] values ) {
        super(peripheral);

        this.peripheral = peripheral;

        this.mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        this.mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_NOTIFICATION_BASE;
        this.mValue = new byte[values.length + 3];

        mValue[0] = 0x0B;
        mValue[1] = (byte)config.getValue();
        mValue[2] = (byte)occurTime;

        for( int i = 0; i < values.length; i++) {
            mValue[i + 3] = values[i];
        }

        printByteArray(mValue);
    }

    /**
     * Produces [0x0B, 0x02, blood code]; for example, AB becomes 0B 02 02.
     */
    public TelyUserSettingCommand(MGPeripheral peripheral, TelyBlood blood) {
        super(peripheral);

        this.peripheral = peripheral;

        this.mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        this.mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_NOTIFICATION_BASE;
        this.mValue = new byte[3];

        mValue[0] = 0x0B;
        mValue[1] = (byte)TelyConfig.BLOOD_TYPE.getValue();
        mValue[2] = (byte)blood.getValue();

        printByteArray(mValue);
    }

    /**
     * Same three-byte layout with the GENDER code 0x01 and the gender's value in the third byte.
     */
    public TelyUserSettingCommand(MGPeripheral peripheral, GenderType gender) {
        super(peripheral);

        this.peripheral = peripheral;

        this.mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        this.mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_NOTIFICATION_BASE;
        this.mValue = new byte[3];

        mValue[0] = 0x0B;
        mValue[1] = (byte)TelyConfig.GENDER.getValue();
        mValue[2] = (byte)gender.getValue();

        printByteArray(mValue);
    }

    /**
     * Returns the ceiling of UTF-8 byte length divided by maxArraySize; e.g. 35 bytes gives 35/17
     * = 2 with remainder 1, so 3. An empty string still counts as one send.
     */
    public static int getNeedToSendNumOfTime(String content) {
        if (content.length() != 0) {
            float contentSize = (float) getTextByteArray(content).length;

            // Despite its name, this flag is true when there is a remainder, which forces one
            // extra partial piece.
            boolean canBeDividedByOne = (int) (contentSize % maxArraySize) != 0;
            int needToSendCount = (int) (contentSize / maxArraySize);

            if (canBeDividedByOne) {
                needToSendCount += 1;
            }

            return needToSendCount;
        } else {
            return 1;
        }
    }

    /**
     * Public, mutable and static; changing it alters every later chunk count.
     */
    public static float maxArraySize = 17f;

    /**
     * Returns the UTF-8 encoding, which can be longer than text.length() for non-ASCII characters;
     * the pre-sized zero array is returned only if the encoding lookup throws.
     */
    public static byte[] getTextByteArray(String text) {
        byte[] data = new byte[text.length()];
        try {
            data = text.getBytes("UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Logs each byte as unpadded hex after masking to 0–255, so 0x0B prints as "b" and -1 prints
     * as "ff".
     */
    public void printByteArray(byte[] bufferA) {
        String[] print = new String[bufferA.length];

        for (int i = 0; i < bufferA.length; i++) {
            print[i] = Integer.toHexString(bufferA[i] & 0xFF);
        }

        Log.i("TelyUserSettingCommand", Arrays.toString(print));

    }
}
