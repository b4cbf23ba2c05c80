/*
 * Holds what one BLE advertisement yielded; getPairCode returns an empty string instead of null
 * when no pair code was parsed.
 */
package com.ixvanix.bluetooth;

import java.util.List;
import java.util.UUID;

public class AdvertisingData {
    public String deviceName;
    public String address;
    public int rssi;
    public String pairCode;
    public boolean isPairing = false;
    public byte[] additionalData;
    List<UUID> serviceUuids;

    public String getPairCode() {
        return pairCode == null ? "" : pairCode;
    }
}
