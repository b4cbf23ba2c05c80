/*
 * Maps the integer codes 0 to 3 onto muscle-state constants, converting in both directions and
 * printing each constant through a switch on its code.
 */
package com.ixvanix.bluetooth.command.gomore.network_api.type;

public enum GoMoreMuscle {
    MUSCLE_FINE(0),
    MUSCLE_SORENESS(1),
    MUSCLE_CRAMP(2),
    MUSCLE_PULLED_HURT(3);
    private final int value;

    GoMoreMuscle(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static GoMoreMuscle getGoMoreMuscle(int value) {
        // Indexes values() directly, so getGoMoreMuscle(3) returns MUSCLE_PULLED_HURT and any code
        // outside 0..3 throws ArrayIndexOutOfBoundsException.
        return values()[value];
    }

    @Override
    public String toString() {
        // A new constant also needs a case below, or it would print as MUSCLE_SORENESS.
        String string = "MUSCLE_SORENESS";
        switch (value) {
            case 0:
                string = "MUSCLE_FINE";
                break;
            case 1:
                string = "MUSCLE_SORENESS";
                break;
            case 2:
                string = "MUSCLE_CRAMP";
                break;
            case 3:
                string = "MUSCLE_PULLED_HURT";
                break;
        }

        return string;
    }
}
