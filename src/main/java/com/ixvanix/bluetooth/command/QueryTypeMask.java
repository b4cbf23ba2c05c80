/*
 * Base for query masks, sent as mMask in four big-endian bytes.
 */
package com.ixvanix.bluetooth.command;

import java.nio.ByteBuffer;

public abstract class QueryTypeMask {
    protected int mMask;

    public byte[] toByteArray() {
        return ByteBuffer.allocate(4).putInt(mMask).array();
    }
}
