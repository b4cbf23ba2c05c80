/*
 * Base type for query arguments, giving their encoded bytes through toByteArray.
 */
package com.ixvanix.bluetooth.command;

public abstract class QueryDataArgument {
    private byte[] mByteArray;

    public byte[] toByteArray() {
        return mByteArray;
    }
}
