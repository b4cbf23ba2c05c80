/*
 * Builds a six-byte system-settings payload for the general characteristic: opcode 0x02, fixed
 * bytes 0x00 and 0x3F, then unit, language and web-support bytes.
 */
package com.ixvanix.bluetooth.command.setting;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.LanguageType;
import com.ixvanix.bluetooth.activitytracker.UnitType;
import com.ixvanix.bluetooth.command.UuidDefinition;

public class SystemSettingCommand extends BTCommand {
    public SystemSettingCommand(MGPeripheral peripheral, UnitType unitType, LanguageType language, boolean supportWeb) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

        // Web support is sent as 2 when enabled and 0 otherwise. Unit and language send their
        // getValue results cut to one byte, and a null enum throws NullPointerException.
        int webSupport = supportWeb?2:0;
        mValue = new byte[]{0x02,
                            0x00,
                            0x3F,
                            (byte)unitType.getValue(),
                            (byte)language.getValue(),
                            (byte)webSupport};
    }
}
