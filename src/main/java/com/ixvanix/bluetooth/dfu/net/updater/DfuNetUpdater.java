/*
 * Contract for updaters that fetch firmware over the network: set repository, device and zip name,
 * then check versions or start.
 */
package com.ixvanix.bluetooth.dfu.net.updater;

import com.ixvanix.bluetooth.dfu.DfuVersionListener;
import com.ixvanix.bluetooth.dfu.updater.DfuUpdater;

public interface DfuNetUpdater extends DfuUpdater {

    void setRepositoryUrl(String url);

    void setDevice(String deviceAddress, String deviceName);

    void setFileName(String fileName);

    void check(DfuVersionListener listener, String modelNumber);
}
