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
     * type is a value from getValue, one more than the declaration position. Anything outside 1
     * to 3 throws ArrayIndexOutOfBoundsException.
     */
    public static BioType getTypeOfValue(int type) {
        return BioType.values()[type - 1];
    }

}
