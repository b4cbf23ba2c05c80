/*
 * Contract for controlling a Bluetooth peripheral: registering attribute and event listeners,
 * scanning and connecting with timeouts, querying connection and radio state, and requesting
 * device-information reads. The read methods return void, so a call itself yields no value.
 */
package com.ixvanix.bluetooth;

public interface MGPeripheralApi {

    void setAutoConnect(boolean autoConnect);

    void registerAttributeListener(AttributeListener listener);
    void unregisterAttributeListener(AttributeListener listener);
    void registerBTEventListener(BTEventListener listener);
    void unregisterBTEventListener(BTEventListener listener);
    void setRssiReadingPeriod(int millis);

    boolean scan(int timeout);
    void stopScan();
    void connect(String address, int timeout);
    void disconnect();

    MGPeripheral.DeviceType getDeviceType(String name);
    String getDeviceModelNumber(String name);
    boolean isConnected();
    boolean isReady();
    boolean isBtOn();

    void readBatteryLevel();
    void readSerialNumber();
    void readSWRevision();
    void readHWRevision();
    void readFWRevision();
    void readWristMode();
}
