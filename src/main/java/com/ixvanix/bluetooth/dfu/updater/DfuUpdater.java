/*
 * Declares what a firmware updater offers: setting a repository URL, device identity and file
 * name, checking a current version through a listener, starting, and cleanup.
 */
package com.ixvanix.bluetooth.dfu.updater;

import com.ixvanix.bluetooth.dfu.DfuVersionListener;

public interface DfuUpdater {
	public void setRepositoryUrl(String url);
	public void setDevice(String deviceName, String deviceMacAddress);
	public void check(DfuVersionListener listener, String current);
	public void start();
	public void setFilename(String filename);
	public void clean();
}
