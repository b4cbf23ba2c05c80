package com.ixvanix.bluetooth.rawdata;

/**
 * Holds four string constants, each with a value equal to its own name.
 */
public class InstantRawDateType {
    public static final String START = "START";

    public static final String ERROR = "ERROR";
    public static final String STOP = "STOP";
    public static final String LOSE_DATA = "LOSE_DATA";

}
