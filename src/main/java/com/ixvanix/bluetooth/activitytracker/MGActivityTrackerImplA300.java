/*
 * Declares only a constructor; all behaviour is inherited unchanged from
 * MGActivityTrackerImpl3A4Bv1.
 */
package com.ixvanix.bluetooth.activitytracker;

public class MGActivityTrackerImplA300 extends MGActivityTrackerImpl3A4Bv1 {

	public MGActivityTrackerImplA300(MGActivityTracker activityTracker) {
		super(activityTracker);
		
	}
	
}
