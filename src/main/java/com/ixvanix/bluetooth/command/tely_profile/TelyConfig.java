/*
 * Profile fields with codes 0 to 5 that equal their declaration order, written as the second byte
 * of a profile setting.
 */
package com.ixvanix.bluetooth.command.tely_profile;

public enum TelyConfig {

    NAME(0),
    GENDER(1),
    BLOOD_TYPE(2),
    DRUG_ALLERGY(3),
    EMERGENCY_CONTACT(4),
    NATIONAL_ID(5);

    private final int value;

    TelyConfig(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Indexes values() directly, so this works only because each code equals its ordinal; any
     * other code throws.
     */
    public static TelyConfig getConfigType(int value) {
        return TelyConfig.values()[value];
    }
}
