/*
 * Two setting constants, current mode stats and current group id, each returning its fixed string
 * key from getKey.
 */
package com.ralneza.bodysensor.sharepreference;

public enum GroupModeKey implements PreferenceKey{
    CURRENT_MODE_STATS("current_mode_stats"),
    CURRENT_GROUP_ID("current_group_id");

    private String key;

    GroupModeKey(String key){
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
