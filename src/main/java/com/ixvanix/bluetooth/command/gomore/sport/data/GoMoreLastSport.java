/*
 * Lists three kinds of last-sport result, each carrying an int code equal to its declaration
 * position.
 */
package com.ixvanix.bluetooth.command.gomore.sport.data;

public enum GoMoreLastSport {

    RECOVERY_TIME(0),
    TRAINEFFECT(1),
    VO2_MAX(2);

    private final int value;

    GoMoreLastSport(int lastSport)
    {
        this.value = lastSport;
    }
    public int getValue() { return value; }

    /**
     * Indexes values() directly, relying on each code matching its ordinal; inputs outside 0 to 2
     * throw ArrayIndexOutOfBoundsException.
     */
    public static GoMoreLastSport getGoMoreLastSport(int lastSport)
    {
        return GoMoreLastSport.values()[lastSport];
    }
}
