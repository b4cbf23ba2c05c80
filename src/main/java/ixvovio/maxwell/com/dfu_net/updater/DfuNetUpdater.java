/*
 * Adds setFileName to DfuUpdater and redeclares the repository, device and version-check methods
 * that network updaters implement.
 */
package ixvovio.maxwell.com.dfu_net.updater;

import com.ixvanix.bluetooth.dfu.DfuVersionListener;
import com.ixvanix.bluetooth.dfu.updater.DfuUpdater;

public interface DfuNetUpdater extends DfuUpdater {
    @Override
    void setRepositoryUrl(String repositoryUrl);

    void setFileName(String filename);

    @Override
    void setDevice(String deviceAddress, String deviceName);

    @Override
    void check(DfuVersionListener versionListener);
}
