/*
 * Adds nothing of its own; inherits all behaviour from MGActivityTrackerImpl3A4Bv1.
 */
package com.ixvanix.bluetooth.activitytracker;

public class MGActivityTrackerImplA100 extends MGActivityTrackerImpl3A4Bv1 {

	public MGActivityTrackerImplA100(MGActivityTracker activityTracker) {
		super(activityTracker);
	}
	
}
