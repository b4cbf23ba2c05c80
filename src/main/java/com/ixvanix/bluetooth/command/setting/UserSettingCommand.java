/*
 * Builds the ten-byte user-profile payload, opcode 0x04, for the general characteristic.
 */
package com.ixvanix.bluetooth.command.setting;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.type.GenderType;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class UserSettingCommand extends BTCommand {
    public UserSettingCommand(MGPeripheral peripheral, int age, int height, int weight, int stride, GenderType gender, int dailyNormalCPM, int dailyIntenseCPM) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

        // Height is scaled by ten and sent as two big-endian bytes, so 175 becomes 1750 = 0x06D6
        // and is sent as 06 D6. The fifth byte is always 75. Every other field keeps only its low
        // 8 bits, so weight 300 wraps to 44, and a null gender throws NullPointerException.
        height *= 10;
        mValue = new byte[]{0x04,
                            (byte)age,
                            (byte)(height>>8),
                            (byte)height,
                            (byte)75,
                            (byte)weight,
                            (byte)stride,
                            (byte)gender.getValue(),
                            (byte)dailyNormalCPM,
                            (byte)dailyIntenseCPM};
    }
}
