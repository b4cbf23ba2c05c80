/*
 * Gathers as constants the Bluetooth GATT service and characteristic UUIDs. Standard ones use the
 * Bluetooth base UUID form 0000xxxx-0000-1000-8000-00805f9b34fb. Custom services share one suffix
 * and custom characteristics share another, and they differ only in the first group.
 */
package com.ixvanix.bluetooth.command;

import java.util.UUID;

/**
 * Holds constants only; UUID.equals compares values, so the mixed upper and lower case hex in
 * these strings does not matter.
 */
public class UuidDefinition {
    // Service
    public static final UUID SERVICE_GENERAL = UUID.fromString("D30F18A2-C5A4-4487-97E1-96685ADD0C6F");
    public static final UUID SERVICE_UPDATE_DEVICE_TIME = UUID.fromString("D30F18A0-C5A4-4487-97E1-96685ADD0C6F");
    /**
     * SERVICE_FIRMWARE_UPDATE below holds this same UUID, so a lookup by UUID cannot tell the two
     * apart.
     */
    public static final UUID SERVICE_GENERAL_ACCESS = UUID.fromString("D30F18A3-C5A4-4487-97E1-96685ADD0C6F");
    /**
     * 0x180A is the standard Device Information service; the 2A24 to 2A29 characteristics below
     * are its model, serial, firmware, hardware, software and manufacturer strings.
     */
    public static final UUID SERVICE_DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    // Characteristic
    public static final UUID CHARACTERISTIC_GENERAL = UUID.fromString("4D61F061-7877-656C-6C00-477569646572");
    public static final UUID CHARACTERISTIC_UPDATE_DEVICE_TIME = UUID.fromString("4D61F000-7877-656C-6C00-477569646572");
    public static final UUID CHARACTERISTIC_GENERAL_ACCESS = UUID.fromString("D30FFE01-C5A4-4487-97E1-96685ADD0C6F");
    public static final UUID CHARACTERISTIC_MODEL_NUMBER = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_SERIAL_NUMBER = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_FW_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_HW_REVISION = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_SW_REVISION = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_MANU_NAME = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_MINUTE_BASE = UUID.fromString("4D61F028-7877-656C-6C00-477569646572");
    public static final UUID CHARACTERISTIC_NOTIFICATION_BASE = UUID.fromString("4D61120D-7877-656C-6C00-477569646572");

    //---------------------------------------------------

    // Service
    public static final UUID SERVICE_FIRMWARE_UPDATE = UUID.fromString("D30F18A3-C5A4-4487-97E1-96685ADD0C6F");

    // Characteristic
    public static final UUID HARACTERISTIC_FIRMWARE_UPDATE = UUID.fromString("4D61F0FA-7877-656C-6C00-477569646572");

    //---------------------------------------------------

    // Service
    public static final UUID SERVICE_SOS = UUID.fromString("D30F1985-C5A4-4487-97E1-96685ADD0C6F");

    // Characteristic
    public static final UUID CHARACTERISTIC_SOS = UUID.fromString("4D615981-7877-656C-6C00-477569646572");

}
