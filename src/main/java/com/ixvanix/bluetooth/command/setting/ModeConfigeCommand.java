/*
 * Builds a mode configuration write from an int array: header bytes 0x1F, 0x01, then each mode as
 * one byte, dropping entries equal to 3. The buffer is sized in one pass and filled in a second
 * pass through a separate write pointer.
 */
package com.ixvanix.bluetooth.command.setting;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.util.UtilLog;

import java.util.Arrays;

/**
 * ModeConfigeCommand is used for setting the openning mode
 */
public class ModeConfigeCommand extends BTCommand {

    /**
     * Constructs ModeConfigeCommand
     * @param peripheral is an instance of {@link MGPeripheral}
     * @param mode is a array of int
     */
    public ModeConfigeCommand(MGPeripheral peripheral, int mode[]) {
        super(peripheral);


        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;
        byte[] bate_array = new byte[2 + mode.length];
        boolean clock_flag = false;
        int mode_ptr = 0;

        //generate array
        if(mode.length != 0) {
            // Any number of 3s shrinks the buffer by one slot only, so {3,3,1} yields
            // 0x1F,0x01,1,0 with a trailing zero; an empty array yields just the two header bytes.
            for (int i = 0; i < mode.length; i++) {
                if(mode[i] == 3){
                    bate_array = new byte[2 + (mode.length-1)];
                    break;
                }
            }
        }

        //filling data
        bate_array[0] = (byte)0x1F;
        bate_array[1] = (byte)0x01;
        for(int i = 0; i < mode.length; i++){
            if (mode[i] == 3){
                clock_flag = true;
            }
            else{
                bate_array[mode_ptr + 2] = (byte)mode[i];
            }

            // When the entry was 3, the flag is cleared and mode_ptr is not advanced, so the next
            // mode fills the same slot; {1,3,2} gives 0x1F,0x01,1,2.
            if (clock_flag == true && mode_ptr == 0 ){
                clock_flag = false;
            }
            else if (clock_flag == true && mode_ptr != 0 ){
                clock_flag = false;
            }
            else {
                mode_ptr++;
            }

        }


        mValue = bate_array;
        UtilLog.d("ModeConfigeCommand debug mValue       : " + Arrays.toString(mValue));
    }

}
