/*
 * Callbacks for a peripheral's connection lifecycle, advertising discovery, signal-strength
 * updates and timeouts; every callback receives the MGPeripheral it concerns.
 */
package com.ixvanix.bluetooth;

public interface BTEventListener {

    void onDeviceConnect(MGPeripheral peripheral);
    void onDeviceReady(MGPeripheral peripheral);
    void onDeviceDisconnect(MGPeripheral peripheral, String reason, int closureReason);
    void onDeviceDiscover(MGPeripheral peripheral, AdvertisingData advData);
    void onRssiUpdate(MGPeripheral peripheral, int rssi);
    void onConnectTimeOut(MGPeripheral peripheral);
    void onScanDeviceNotFound(MGPeripheral peripheral);
}
