/*
 * Setting keys for the SOS feature: an enable flag and an emergency contact's name, email and
 * phone, each returned as a fixed string by getKey.
 */
package com.ralneza.bodysensor.sharepreference;

public enum SOSKey implements PreferenceKey {
    ENABLE("key_sos_enable"),
    CONTACT_NAME("key_emergency_contact_name"),
    CONTACT_EMAIL("key_emergency_contact_email"),
    CONTACT_PHONE("key_emergency_contact_phone");

    private String key;

    SOSKey(String key){
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
