/*
 * Builds a general-characteristic payload of opcode 0x1F, a fixed 1, and then the config entries,
 * each cut to one byte, with entries equal to 3 left out.
 */
package com.ixvanix.bluetooth.command.setting;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class ModeConfigCommand extends BTCommand {
    public ModeConfigCommand(MGPeripheral peripheral, int[] config) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

        boolean bReplaced = false;
        // An empty config gives just 1F 01; a null config throws NullPointerException.
        byte[] value = new byte[config.length + 2];
        // Mode 3 is left out of the payload; the buffer shrinks by one when it is present
        if (0 != config.length) {
            for (int i = 0; i < config.length; i++) {
                if (3 == config[i]) {
                    value = new byte[config.length - 1 + 2];
                }
            }
        }

        value[0] = 0x1F;
        value[1] = (byte) (int) 1;

        // index counts only the bytes written, because the nested checks never increment it when
        // config[i] is 3. The kept modes therefore stay packed from offset 2, so {1, 3, 2} yields
        // 1F 01 01 02.
        int index = 0;
        for (int i = 0; i < config.length; i++) {
            if (3 != config[i]) {
                value[index + 2] = (byte) (int) config[i];
            }
            else {
                bReplaced = true;
            }

            if (!bReplaced || 0 != index){
                if (!bReplaced || 0 == index) {
                    index++;
                }
            }
            bReplaced = false;
        }

        mValue = value;
    }
}
