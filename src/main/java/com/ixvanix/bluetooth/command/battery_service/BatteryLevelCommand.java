/*
 * Reads the standard Bluetooth Battery Service level characteristic and reports its first byte to
 * the peripheral as a BATTERY_LEVEL attribute.
 */
package com.ixvanix.bluetooth.command.battery_service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.AttributeValue;
import com.ixvanix.bluetooth.command.feature.AttributeType;

import java.util.UUID;

public class BatteryLevelCommand extends BTCommand {

  public BatteryLevelCommand(MGPeripheral peripheral) {
    super(peripheral);

    // Full 128-bit forms of the standard 16-bit UUIDs 0x180F and 0x2A19.
    mServiceUuid = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    mCharacteristicUuid = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
  }

  @Override
  protected void didReadCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    byte[] data = characteristic.getValue();

    // Only data[0] is used; an empty value makes this throw ArrayIndexOutOfBoundsException.
    mPeripheral.notifyAttributeRead(AttributeType.BATTERY_LEVEL, new AttributeValue(data[0]));
  }
}
