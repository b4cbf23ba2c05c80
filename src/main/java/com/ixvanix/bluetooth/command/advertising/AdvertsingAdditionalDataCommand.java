/*
 * Writes caller-supplied advertising data to the general characteristic, prefixed with a 0x10
 * byte.
 */
package com.ixvanix.bluetooth.command.advertising;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.UuidDefinition;

import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;

public class AdvertsingAdditionalDataCommand extends BTCommand {

  public AdvertsingAdditionalDataCommand(MGPeripheral peripheral, byte[] data) {
    super(peripheral);

    mServiceUuid = UuidDefinition.SERVICE_GENERAL;
    mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

    byte[] subData = data;
    // A null array throws here; longer input is cut, so 25 bytes become 18 and the value sent is
    // 19 bytes.
    if (data.length > 18) {
      // Maximum length is 18 bytes
      subData = Arrays.copyOfRange(data, 0, 18);
    }

    mValue = ArrayUtils.addAll(new byte[]{(byte) 0x10}, subData);
  }
}
