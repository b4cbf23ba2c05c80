/*
 * Each constant carries an int that getValue returns; with no constants declared, values() is
 * empty.
 */
package com.ixvanix.bluetooth.command.feature;

/**
 * Action codes for GeneralAccessCommand.performActions, sent as one byte each. The code names no
 * action yet.
 */
public enum ActionType {
    ;

    private final int value;

    ActionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
