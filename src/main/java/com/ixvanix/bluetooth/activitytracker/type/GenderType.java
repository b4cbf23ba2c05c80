/*
 * Maps gender to an int code (female 0, male 1) and back, with lowercase names for display.
 */
package com.ixvanix.bluetooth.activitytracker.type;

public enum GenderType {
    FEMALE(0),
    MALE(1);

    private final int value;

    GenderType(final int val) {
        value = val;
    }

    public int getValue() {
        return value;
    }

    static public GenderType getGenderType(int value) {
        // Looks up by declaration order, so any code outside 0..1 throws
        // ArrayIndexOutOfBoundsException.
        return GenderType.values()[value];
    }

    @Override
    public String toString() {
        String ret = "male";
        switch (value) {
            case 0:
                ret = "female";
                break;
            case 1:
                ret = "male";
                break;
        }
        return ret;
    }
}
