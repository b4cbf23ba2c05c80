/*
 * Callbacks for a version lookup: a list of versions or error text.
 */
package com.ixvanix.bluetooth.dfu;

import java.util.List;

public interface DfuVersionListener {

    void onGetVersionSuccess(List<String> versionList);

    void onGetVersionFailure(String errorMessage);
}
