/*
 * Declares only a constructor; all behaviour is inherited from MGActivityTrackerImplA200.
 */
package com.ixvanix.bluetooth.activitytracker;

public class MGActivityTrackerImplA201 extends MGActivityTrackerImplA200 {

	public MGActivityTrackerImplA201(MGActivityTracker activityTracker) {
		super(activityTracker);
		
	}
	
}
