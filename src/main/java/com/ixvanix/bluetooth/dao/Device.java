/*
 * Plain entity that the device store reads and writes: a default constructor, getters and setters
 * for address and model, and toString for logging.
 */
package com.ixvanix.bluetooth.dao;

/**
 * A band the library has seen, keyed by its address; model is the DeviceModel number of the
 * service it advertised.
 */
public class Device {

    private String address;
    /**
     * Stays 0 after the no-argument constructor until setModel runs.
     */
    private int model;

    public Device() {
    }

    public Device(String address, int model) {
        this.address = address;
        this.model = model;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    @Override
    public String toString() {
        return "Device{address=" + address + ", model=" + model + "}";
    }
}
