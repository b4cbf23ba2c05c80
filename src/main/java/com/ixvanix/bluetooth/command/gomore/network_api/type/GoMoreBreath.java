/*
 * Maps the integer codes 0 to 2 onto breathing constants, converting in both directions and
 * printing each constant through a switch on its code.
 */
package com.ixvanix.bluetooth.command.gomore.network_api.type;

public enum GoMoreBreath {
    BREATH_EASY(0),
    BREATH_HARD(1),
    BREATH_VERYHARD(2);
    private final int value;

    GoMoreBreath(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static GoMoreBreath getGoMoreBreath(int value) {
        // Works only because each constant's code equals its declaration position, so
        // getGoMoreBreath(1) returns BREATH_HARD; any code outside 0..2 throws
        // ArrayIndexOutOfBoundsException.
        return values()[value];
    }

    @Override
    public String toString() {
        // This is only a fallback, since every declared code reaches a case below.
        String string = "BREATH_HARD";
        switch (value) {
            case 0:
                string = "BREATH_EASY";
                break;
            case 1:
                string = "BREATH_HARD";
                break;
            case 2:
                string = "BREATH_VERYHARD";
                break;
        }
        return string;
    }
}
