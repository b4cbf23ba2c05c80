/*
 * Pairs a member id with that member's attendance flag, both set only in the constructor and read
 * through getters.
 */
package com.ralneza.bodysensor.data.group;

public class AttendanceMember{

	
	private long memberId;
	/** Hold if the memeber is already attended*/
	private boolean isAttendance;
	
	public AttendanceMember(long memberId, boolean isAttendance){
		this.memberId = memberId;
		this.isAttendance = isAttendance;
	}
	
	public long getMemberId(){
		return memberId;
	}
	
	public boolean isAttendance(){
		return isAttendance;
	}
	
	
}
