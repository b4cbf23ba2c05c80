package com.ralneza.bodysensor.device;

import com.ixvanix.bluetooth.command.advertising.AdvertisingDataType;

/**
 * Advertising Additional Data.
 *
 */
public class AdvertisingAdditionalData {
    /** AD Structure Type Descriptions. */
    public AdvertisingDataType dataType;

    /** AD Structure Data Raw Data. */
    public byte[] data;

    /**
     * Constructs new advertising additional data instance.
     * @param dataType the data type
     * @param data the data byte array
     */
    public AdvertisingAdditionalData(AdvertisingDataType dataType, byte[] data) {
        this.dataType = dataType;
        // The array is kept by reference, not copied, so later changes by the caller show through
        // here.
        this.data = data;
    }
}
