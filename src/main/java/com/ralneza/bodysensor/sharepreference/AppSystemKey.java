/*
 * Names app-wide settings as enum constants, each bound in its constructor to a fixed string key
 * that getKey returns through PreferenceKey.
 */
package com.ralneza.bodysensor.sharepreference;

public enum AppSystemKey implements PreferenceKey {
    IS_FIRST_LAUNCH("app_first_start_db_ver_5"),
    UNIT("key_profile_unit"),
    NEED_SHOW_COACH_MARK("app_coach_mark_need_show"),
    ENABLE_AUTO_SYNC("key_auto_sync_enable"),
    ENABLE_PHONE_CONNECTION("key_phone_connection_enable"),
    USER_UUID("user_uuid");

    private String key;

    AppSystemKey(String key){
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
