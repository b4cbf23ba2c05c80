/*
 * Builds one write of GoMore secret key data to the general characteristic. The message has a 0x54
 * leading byte, a two-byte offset equal to the index times 17, and then the key data.
 */
package com.ixvanix.bluetooth.command.gomore.config;

import android.util.Log;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

/**
 * Set GoMore secret key part
 */
public class SetGoMoreSecretKeyCommand extends BTCommand {

    /**
     * @param peripheral: BLE peripheral
     * @param index:      part index
     * @param data:       secret key part
     */
    public SetGoMoreSecretKeyCommand(MGPeripheral peripheral, int index, byte[] data) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        setValue(index, data);
    }

    private void setValue(int module, byte[] data) {
        mValue = new byte[data.length + 3];
        mValue[0] = 0x54;
        // Written low byte first. For example, index 3 gives 51, which is sent as 0x33, 0x00. Only
        // 16 bits are kept.
        int size = module * 17;
        if (data.length == 0) {
            // empty data marks the end
            mValue[1] = (byte) 0xff;
            mValue[2] = (byte) 0xff;
        } else {
            mValue[1] = (byte) (size & 0xff);
            mValue[2] = (byte) ((size >> 8) & 0xff);
        }
        for (int i = 0; i < data.length; i++) {
            mValue[i + 3] = data[i];
        }
        Log.i("SetGMSecretKeyCommand", " index  : " + module);
    }
}
