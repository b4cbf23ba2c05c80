/*
 * Maps the codes 0 to 2 onto training-effect constants and prints each one with a dotted label
 * instead of its underscored name.
 */
package com.ixvanix.bluetooth.command.gomore.network_api.type;

public enum GoMoreTrainingEffect {
    aero_2_5(0),
    aero_3_5(1),
    aero_4_5(2);
    private final int value;

    GoMoreTrainingEffect(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }


    public static GoMoreTrainingEffect getGoMoreRpe(int value) {
        // Despite its name, this indexes this enum's own values(), so getGoMoreRpe(2) returns
        // aero_4_5 and any code outside 0..2 throws.
        return values()[value];
    }

    @Override
    public String toString() {
        // The printed text uses a dot where the constant name uses an underscore, so aero_3_5
        // prints as aero_3.5 while name() still returns aero_3_5.
        String string = "aero_2.5";
        switch (value) {
            case 0:
                string = "aero_2.5";
                break;
            case 1:
                string = "aero_3.5";
                break;
            case 2:
                string = "aero_4.5";
                break;
        }
        return string;
    }
}
