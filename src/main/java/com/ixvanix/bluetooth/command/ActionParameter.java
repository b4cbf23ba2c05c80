/*
 * Wraps a command argument as raw bytes, with each constructor passing straight to the matching
 * CommandValue encoding.
 */
package com.ixvanix.bluetooth.command;

import java.util.Date;

public class ActionParameter extends CommandValue {
    /**
     * Gives an empty byte array.
     */
    public ActionParameter() {
        super();
    }

    public ActionParameter(byte[] byteArray) {
        super(byteArray);
    }

    public ActionParameter(int value) {
        super(value);
    }

    public ActionParameter(boolean value) {
        super(value);
    }

    public ActionParameter(String value) {
        super(value);
    }

    public ActionParameter(Date value) {
        super(value);
    }
}
