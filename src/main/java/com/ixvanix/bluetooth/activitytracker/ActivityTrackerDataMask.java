/*
 * Single-bit flags, ORed together, selecting which activity data a query returns.
 */
package com.ixvanix.bluetooth.activitytracker;

public class ActivityTrackerDataMask {

    public static final int MOVE = 0x20000000;
    public static final int STEP = 0x40000000;
    public static final int ENERGY = 0x80000000;
}
