/*
 * Outcomes of a firmware update, each with an integer code returned by getValue.
 */
package com.ixvanix.bluetooth.dfu.mtk;

public enum FirmwareStatus {
    FOTA_DID_NOT_DO(0),
    FOTA_UPDATE_SUCCESS(1),
    FOTA_UPDATE_FAIL(2),
    FOTA_UPDATE_BREAK(3),
    FOTA_UPDATE_ON_RESTART(3);

    private int value;

    private FirmwareStatus(int i) {
        value = i;
    }

    public int getValue() {
        return value;
    }
}
