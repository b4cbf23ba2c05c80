/*
 * Blood types whose codes 0 to 3 equal their declaration order.
 */
package com.ixvanix.bluetooth.command.tely_profile;

public enum TelyBlood {
    A(0),
    B(1),
    AB(2),
    O(3);

    private final int value;

    TelyBlood(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Looks up by array position, not by value; a code outside 0–3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static TelyBlood getConfigType(int value) {
        return TelyBlood.values()[value];
    }
}
