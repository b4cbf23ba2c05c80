/*
 * Maps the codes 0 to 3 onto the four activity kinds, converting in both directions and printing
 * each kind by its code.
 */
package com.ixvanix.bluetooth.command.gomore.network_api.type;

public enum GoMoreType {
    run(0),
    indoorrun(1),
    cycle(2),
    indoorcycle(3);
    private final int value;

    GoMoreType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }


    public static GoMoreType getGoMoreTpye(int value) {
        // Indexes values() by code, so getGoMoreTpye(3) returns indoorcycle and any code outside
        // 0..3 throws ArrayIndexOutOfBoundsException.
        return values()[value];
    }

    @Override
    public String toString() {
        // Each printed text equals the constant's name, so toString and name() agree for all four
        // constants.
        String string = "run";
        switch (value) {
            case 0:
                string = "run";
                break;
            case 1:
                string = "indoorrun";
                break;
            case 2:
                string = "cycle";
                break;
            case 3:
                string = "indoorcycle";
                break;
        }
        return string;
    }
}
