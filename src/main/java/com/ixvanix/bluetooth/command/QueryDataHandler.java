/*
 * Splits a stream of notification bytes into fixed-size records, with one int per bit set in
 * mMask, and hands each record to onDataRead. Partial records wait in the buffer for the next
 * call.
 */
package com.ixvanix.bluetooth.command;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class QueryDataHandler {
    protected int mDataLength = 4;
    protected int mMask;
    protected String mTargetAddress;
    private ByteBuffer byteBuffer = ByteBuffer.allocate(100);

    public void handleData(byte[] bytes) {
        final int bitCount = Integer.bitCount(mMask);
        byteBuffer.put(bytes);
        ((Buffer) byteBuffer).flip();

        // The same array is refilled for every record, so an onDataRead override must copy any
        // values it keeps.
        int[] data = new int[bitCount];

        // one record holds one int per bit set in the mask
        while (byteBuffer.limit()-byteBuffer.position() >= mDataLength*bitCount) {
            for (int i = 0; i < bitCount; i++) {
                data[i] = byteBuffer.getInt();
            }
            onDataRead(data);
        }

        byteBuffer.compact();
    }

    protected void onDataRead(int[] values) {
    }

    public int getMask() {
        return mMask;
    }

    public int getDataLength() {
        return mDataLength;
    }


}
