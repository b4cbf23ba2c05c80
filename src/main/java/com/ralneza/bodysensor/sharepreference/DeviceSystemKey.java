/*
 * Names device-related settings as enum constants; each constant holds a fixed string key, set
 * once by the constructor, that getKey hands to any code working with a PreferenceKey.
 */
package com.ralneza.bodysensor.sharepreference;

public enum DeviceSystemKey implements PreferenceKey {
    BATTERY("key_target_device_battery"),
    GOAL_TYPE("device_goal_type"),
    LANGUAGE("device_language"),
    VIBRATION("vibration"),
    ENABLE_FIND_PHONE("key_find_phone_enable"),
    ENABLE_SMART_KEY("key_smart_key_enable"),
    MODE_SWITCH_CONFIG("device_mode_switch_config"),
    ENABLE_WEATHER("key_weather_enable"),
    FIRMWARE_UPDATE_MODE("key_firmware_update_mode"),
    WRIST_MODE("key_wrist_mode");

    private String key;

    DeviceSystemKey(String key){
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
