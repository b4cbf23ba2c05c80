/*
 * Setting keys for the move alert: an enable flag plus start and end times, each returned as a
 * fixed string by getKey.
 */
package com.ralneza.bodysensor.sharepreference;

public enum MoveAlertKey implements PreferenceKey {
    ENABLE("device_move_alert_enable"),
    START_TIME("device_move_alert_start"),
    END_TIME("device_move_alert_end");

    private String key;

    MoveAlertKey(String key){
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
