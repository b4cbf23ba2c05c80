/*
 * Declares only a constructor; all behaviour is inherited from MGActivityTrackerImplA200.
 */
package com.ixvanix.bluetooth.activitytracker;

public class MGActivityTrackerImplA203 extends MGActivityTrackerImplA200 {

	public MGActivityTrackerImplA203(MGActivityTracker activityTracker) {
		super(activityTracker);
		
	}
	
}
