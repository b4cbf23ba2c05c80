/*
 * Same behaviour as the 1A2B implementation, with no overrides of its own.
 */
package com.ixvanix.bluetooth.activitytracker;

public class MGActivityTrackerImplA000 extends MGActivityTrackerImpl1A2B {

    public MGActivityTrackerImplA000(MGActivityTracker activityTracker) {
        super(activityTracker);
    }
}
