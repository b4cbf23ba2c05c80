/*
 * Setting keys for the out-of-range alert: an enable flag and a no-disturbing flag with its start
 * and end, each returned as a fixed string by getKey.
 */
package com.ralneza.bodysensor.sharepreference;

public enum OutOfRangeKey implements PreferenceKey {
    ENABLE("device_out_of_range_enable"),
    ENABLE_NO_DISTURBING("key_out_of_range_no_disturbing_enable"),
    NO_DISTURBING_START("key_out_of_range_no_disturbing_start"),
    NO_DISTURBING_END("key_out_of_range_no_disturbing_end");

    private String key;

    OutOfRangeKey(String key){
        this.key = key;
    }
    public String getKey() {
        return key;
    }
}
