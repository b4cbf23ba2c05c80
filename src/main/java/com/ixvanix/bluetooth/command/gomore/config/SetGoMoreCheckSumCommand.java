/*
 * Builds one write of GoMore checksum data to the general characteristic. The message has a 0x55
 * leading byte, a two-byte offset and then the data. An empty data array gives the 0xffff end
 * marker and sets the finish flag that callers can read afterwards.
 */
package com.ixvanix.bluetooth.command.gomore.config;

import android.util.Log;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

/**
 * Set GoMore checkSum part
 */
public class SetGoMoreCheckSumCommand extends BTCommand {

    /**
     * Becomes true only when the command was built with empty data.
     */
    private boolean SetGoMoreCheckSumCommandFinish = false;

    /**
     * @param peripheral: BLE peripheral
     * @param index:      part index
     * @param data:       gomoreCheckSum
     */
    public SetGoMoreCheckSumCommand(MGPeripheral peripheral, int index, byte[] data) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        setValue(index, data);
    }

    private void setValue(int module, byte[] data) {
        SetGoMoreCheckSumCommandFinish = false;
        mValue = new byte[data.length + 3];
        mValue[0] = 0x55;
        // The offset is the index times 17 and is written low byte first. For example, index 20
        // gives 340 (0x0154), which is sent as 0x54, 0x01. Only 16 bits are kept, so larger values
        // wrap.
        int size = module * 17;
        if (data.length == 0) {
            // empty data marks the end
            mValue[1] = (byte) 0xff;
            mValue[2] = (byte) 0xff;
            // For this case the message is just the three leading bytes.
            SetGoMoreCheckSumCommandFinish = true;
        } else {
            mValue[1] = (byte) (size & 0xff);
            mValue[2] = (byte) ((size >> 8) & 0xff);
        }
        for (int i = 0; i < data.length; i++) {
            mValue[i + 3] = data[i];
        }
        Log.i("SetGMcheckSumCommand", " index  : " + module);
    }

    public boolean isSetGoMoreCheckSumCommandFinish() {
        return SetGoMoreCheckSumCommandFinish;
    }
}
