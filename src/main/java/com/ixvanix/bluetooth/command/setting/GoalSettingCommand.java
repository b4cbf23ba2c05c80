/*
 * Builds a five-byte goal payload for a characteristic given by a fixed UUID string. It is a zero
 * byte followed by either the goal value or an all-ones marker.
 */
package com.ixvanix.bluetooth.command.setting;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.GoalType;
import com.ixvanix.bluetooth.command.UuidDefinition;

import java.util.UUID;

public class GoalSettingCommand extends BTCommand {
    public GoalSettingCommand(MGPeripheral peripheral, int value, GoalType type, boolean bSet) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UUID.fromString("4D61F024-7877-656C-6C00-477569646572");

        mValue = new byte[5];

        if (bSet) {
            mValue[0] = (byte) 0x00;
            // The value is written big-endian, so 10000 (0x2710) is sent as 00 00 27 10 after the
            // leading zero.
            mValue[1] = (byte) ((value >> 24) & 0xFF);
            mValue[2] = (byte) ((value >> 16) & 0xFF);
            mValue[3] = (byte) ((value >> 8) & 0xFF);
            mValue[4] = (byte) (value & 0xFF);
        } else {
            mValue = new byte[5];
            // When bSet is false, the four value bytes are 0xFF whatever value holds.
            mValue[0] = (byte) 0x00;
            mValue[1] = (byte) 0xFF;
            mValue[2] = (byte) 0xFF;
            mValue[3] = (byte) 0xFF;
            mValue[4] = (byte) 0xFF;
        }
    }
}
