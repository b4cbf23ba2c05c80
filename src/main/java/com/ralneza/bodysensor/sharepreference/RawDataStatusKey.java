/*
 * Status keys named for raw data, BP measuring start and stop, BP data fetch, and ECG download and
 * counts; getKey returns each constant's fixed string.
 */
package com.ralneza.bodysensor.sharepreference;

public enum RawDataStatusKey implements PreferenceKey {

    STATUS("raw_data_status"),
    BP_MEASURING_START("bp_measuring_status_start"),
    BP_MEASURING_STOP("bp_measuring_status_stop"),
    BP_GET_DATA("bp_get_data_status"),
    ECG_DOWNLOAD_SUCCESS("ecg_get_data_status"),
    ECG_GET_COUNTS("ecg_get_data_counts");

    private String key;

    RawDataStatusKey(String key){
        this.key = key;
    }
    @Override
    public String getKey() {
        return key;
    }

}
