/*
 * Fitness activity kinds, each with its integer code.
 */
package com.ixvanix.bluetooth.activitytracker;

public enum  FitnessType {

    UNKNOWN(0),
    JUMPING_ROPE(1),
    JUMPING_JACK(2),
    SIT_UP(3),
    TREADMILL(4);

    private final int value;

    FitnessType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static FitnessType getTypeOfValue(int value) {
        // Indexes by ordinal, which equals each code; values outside 0 to 4 throw.
        return FitnessType.values()[value];
    }

}
