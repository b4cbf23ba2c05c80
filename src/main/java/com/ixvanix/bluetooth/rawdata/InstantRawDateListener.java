package com.ixvanix.bluetooth.rawdata;

/**
 * Callback that receives one raw data string through its single method.
 */
public interface InstantRawDateListener {
    public void updateBioHrvDataInstantRawData(String rawData);
}
