/*
 * With three slots, SLOT_SIZE is 60 / 3 = 20, and minute sync makes one set and one read per slot
 * for each hour.
 */
package com.ixvanix.bluetooth.activitytracker;

public class MinuteRecordConstant {
    public static final byte[] slots = {0, 1, 2};

    public static final int SLOTS_LENGTH = slots.length;

    public static final int SLOT_SIZE = 60 / SLOTS_LENGTH;
}
