/*
 * Setting keys for heart-rate options: a measurement frequency keyed both as an index and as a
 * value, a screen mode, and a no-disturbing start and end.
 */
package com.ralneza.bodysensor.sharepreference;

public enum HeartRateKey implements PreferenceKey {
    MEASUREMENT_FREQUENCY_INDEX("current_measurement_frequency_index"),
    MEASUREMENT_FREQUENCY("current_measurement_frequency"),

    SCREEN_MODE("heart_rate_screen_mode"),
    MEASUREMENT_NO_DISTURBING_START("measurement_no_disturbing_start"),
    MEASUREMENT_NO_DISTURBING_END("measurement_no_disturbing_end");

    private String key;

    HeartRateKey(String key){
        this.key = key;
    }
    public String getKey() {
        return key;
    }
}
