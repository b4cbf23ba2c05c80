/*
 * Builds a seven-byte general-characteristic payload: opcode 0x1B, then six bytes taken from a
 * mode mask, most significant byte first.
 */
package com.ixvanix.bluetooth.command.setting;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class ModeSwitchCommand extends BTCommand {
    static final public long CONFIG_MASK = 0xFFFFFFFFFFFFL;
    static final public long ALL_ONE_MASK = 0xFFFFFFFFFFFFFFFFL;
    static final public int MODE_SIZE = 8;
    static final public int LONG_SIZE = 6 * MODE_SIZE;
    static final public int LONG_SHIFT_SIZE = 2 * MODE_SIZE;
    static final public int SWITCH_BYTES_SIZE = (6);

    public ModeSwitchCommand(MGPeripheral peripheral, long modes) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

        loadConfig(modes);
    }

    private void loadConfig(long modes){
        // modes shifted up by 40 bits, lower 40 bits all set
        long maskedModeConfig = ((modes & CONFIG_MASK) << (LONG_SIZE - MODE_SIZE)) | (ALL_ONE_MASK >>> (LONG_SHIFT_SIZE + MODE_SIZE));
        mValue = new byte[1 + SWITCH_BYTES_SIZE];
        mValue[0] = 0x1B;

        // Byte i of the mask goes to index 6 - i, so mValue[1] holds the top one of the six bytes.
        // modes = 0x05 gives 1B 05 FF FF FF FF FF.
        for (int i = 0; i < SWITCH_BYTES_SIZE; i++) {
            mValue[(SWITCH_BYTES_SIZE-i)] = (byte)(( maskedModeConfig >>> ( MODE_SIZE * i )) & 0xFF);
        }
    }
}
