/*
 * Maps the energy and step goals to the fixed integers that getValue returns for encoding.
 */
package com.ixvanix.bluetooth.activitytracker;

/**
 * What the daily goal counts: energy or steps.
 */
public enum GoalType {
    ENERGY(0),
    STEP(1);

    private final int value;

    GoalType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
