/*
 * Holds one setting constant, ENABLE, whose getKey returns its fixed string key.
 */
package com.ralneza.bodysensor.sharepreference;

public enum DisconnectBleAlertKey implements PreferenceKey {
    ENABLE("device_ble_disconnect_enable");

    private String key;

    DisconnectBleAlertKey(String key){
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
