/*
 * Maps the integer codes 0 to 2 onto RPE constants, converting in both directions and printing
 * each constant through a switch on its code.
 */
package com.ixvanix.bluetooth.command.gomore.network_api.type;

public enum GoMoreRpe {
    RPE_L_EASY(0),
    RPE_L_HARD(1),
    RPE_L_VERYHARD(2);
    private final int value;

    GoMoreRpe(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }


    public static GoMoreRpe getGoMoreRpe(int value) {
        // Relies on codes matching declaration order, so getGoMoreRpe(2) returns RPE_L_VERYHARD;
        // any code outside 0..2 throws ArrayIndexOutOfBoundsException.
        return values()[value];
    }

    @Override
    public String toString() {
        String string = "BREATH_HARD";
        switch (value) {
            case 0:
                string = "RPE_L_EASY";
                break;
            case 1:
                string = "RPE_L_HARD";
                break;
            case 2:
                string = "RPE_L_VERYHARD";
                break;
        }
        return string;
    }
}
