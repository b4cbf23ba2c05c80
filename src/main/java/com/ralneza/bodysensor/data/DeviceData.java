package com.ralneza.bodysensor.data;

/**
 * _Id and profileId start at -1 and the revision, serial, address and uuid strings start empty.
 * displayName and mac start null.
 */
public class DeviceData {
	public long _Id = -1;
	public long profileId = -1;
	public String fwRevision = "";
	public String hwRevision = "";
	public String swRevision = "";
	public String serialNumber = "";
	public String btAddress = "";
	public String uuid = "";
	public String displayName;
	
	public long lastMinutesSyncTime;	// minute log sync time
	public long lastHourlySyncTime;		// hour log sync time
	public long lastDailySyncTime;		// day log sync time
	public String mac;
	public boolean isGomoreInit = false;
}
