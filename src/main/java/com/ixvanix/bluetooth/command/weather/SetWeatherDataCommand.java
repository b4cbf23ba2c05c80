/*
 * Sends one day's weather as an eight-byte write under the general service to a characteristic
 * given by a literal UUID. The bytes are opcode 0x19, date, Celsius min and max, Fahrenheit min
 * and max, then two icon types.
 */
package com.ixvanix.bluetooth.command.weather;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

import java.util.UUID;

public class SetWeatherDataCommand extends BTCommand {

    /**
     * Total payload length: one opcode byte plus seven data bytes.
     */
    public static final int INDEX_LEN = 8;

    public SetWeatherDataCommand(MGPeripheral peripheral, int date, int tempMin, int tempMax,
                                 int tempMinF, int tempMaxF, int iconType0, int iconType1) {
        super(peripheral);

        this.mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        this.mCharacteristicUuid = UUID.fromString("4D61F061-7877-656C-6C00-477569646572");
        this.mValue = new byte[INDEX_LEN];

        mValue[0] = 0x19;
        // Each int is cut to its low 8 bits; a temperature of -5 becomes 0xFB in two's complement.
        mValue[1] = (byte)date;
        mValue[2] = (byte)tempMin;
        mValue[3] = (byte)tempMax;
        mValue[4] = (byte)tempMinF;
        mValue[5] = (byte)tempMaxF;
        mValue[6] = (byte)iconType0;
        mValue[7] = (byte)iconType1;
    }
}
