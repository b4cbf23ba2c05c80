/*
 * Integer codes for the automatic and manual firmware update modes.
 */
package com.ralneza.bodysensor.dfu;

public class FirmwareUpdateMode {
    public static final int AUTO = 0;
    public static final int MANUAL = 1;
}
