/*
 * Reads the serial number characteristic from the device-information service and reports the raw
 * bytes to the peripheral as a SERIAL_NUMBER attribute.
 */
package com.ixvanix.bluetooth.command.device_information;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.AttributeValue;
import com.ixvanix.bluetooth.command.UuidDefinition;
import com.ixvanix.bluetooth.command.feature.AttributeType;

public class ReadSerialNumberCommand extends BTCommand {

  public ReadSerialNumberCommand(MGPeripheral peripheral) {
    super(peripheral);

    mServiceUuid = UuidDefinition.SERVICE_DEVICE_INFO;
    mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_SERIAL_NUMBER;
  }

  @Override
  protected void didReadCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    byte[] data = characteristic.getValue();

    // The complete value is wrapped without parsing or length checks, so any text conversion is
    // left to AttributeValue or to the notified listener.
    mPeripheral.notifyAttributeRead(AttributeType.SERIAL_NUMBER, new AttributeValue(data));
  }
}
