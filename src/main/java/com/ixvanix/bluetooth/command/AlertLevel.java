/*
 * Gives each alert level the integer that getValue returns, from NO_ALERT at 0 up to HIGH_ALERT at
 * 2.
 */
package com.ixvanix.bluetooth.command;

/**
 * Alert Level values of the standard Immediate Alert and Link Loss services.
 */
public enum AlertLevel {
    NO_ALERT(0),
    MILD_ALERT(1),
    HIGH_ALERT(2);

    private final int value;

    AlertLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
