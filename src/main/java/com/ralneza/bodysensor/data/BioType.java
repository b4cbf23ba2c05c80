package com.ralneza.bodysensor.data;

public enum BioType {

    HRV(1),
    PWTT(2),
    ECG(3);

    private int value;

    private BioType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * type indexes values() by declaration position. Anything outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static BioType getTypeOfValue(int type) {
        return BioType.values()[type];
    }

}
