/*
 * Plain contact row; an _Id of -1 means it is not yet stored.
 */
package com.ralneza.bodysensor.data.sos;

public class EmergencyContactData {
	public long _Id = -1L;
	public long profileId = -1L;
	public String name = "";
	public String email = "";
	public String phone = "";
}
