/*
 * Callbacks through a peripheral's pairing: discovery with its advertising data, connection,
 * readiness, and connection timeout.
 */
package com.ralneza.bodysensor.listener;

import com.ixvanix.bluetooth.AdvertisingData;
import com.ixvanix.bluetooth.MGPeripheral;

public interface OnPairDeviceListener {
    void onDeviceDiscover(MGPeripheral device, AdvertisingData adv);

    void onDeviceConnect(MGPeripheral device);

    void onDeviceReady(MGPeripheral device);

    void onConnectTimeOut(MGPeripheral device);
}
