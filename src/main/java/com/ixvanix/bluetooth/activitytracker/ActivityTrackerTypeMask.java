/*
 * Query type mask with the same single-bit activity flags as ActivityTrackerDataMask; the
 * constructor stores the combined bits in the inherited mMask.
 */
package com.ixvanix.bluetooth.activitytracker;

import com.ixvanix.bluetooth.command.QueryTypeMask;

public class ActivityTrackerTypeMask extends QueryTypeMask {

    public static final int MOVE = 0x20000000;
    public static final int STEP = 0x40000000;
    public static final int ENERGY = 0x80000000;

    public ActivityTrackerTypeMask(int mask) {
        mMask = mask;
    }
}
