/*
 * Base for command values: each constructor turns one Java type into the byte array mBytes, and
 * the to methods read it back as the same type or another.
 */
package com.ixvanix.bluetooth.command;

import com.ixvanix.bluetooth.command.battery_service.BatteryStatus;
import com.ixvanix.bluetooth.util.Util;
import com.ixvanix.bluetooth.util.UtilTime;

import java.nio.ByteBuffer;
import java.util.Date;

abstract class CommandValue {
    protected byte[] mBytes;

    public CommandValue() {
        mBytes = new byte[] {};
    }

    public CommandValue(byte[] byteArray) {
        // Keeps the caller's array itself, and toByteArray hands out that same array, so edits on
        // either side change the value.
        mBytes = byteArray;
    }

    public CommandValue(int value) {
        // Four bytes, big-endian: 258 becomes 00 00 01 02.
        mBytes = ByteBuffer.allocate(4).putInt(value).array();
    }

    public CommandValue(boolean value) {
        if (value) {
            mBytes = new byte[] {0x1};
        } else {
            mBytes = new byte[] {0x0};
        }
    }

    public CommandValue(String value) {
        // Uses the platform default charset, as does toString.
        mBytes = value.getBytes();
    }

    public CommandValue(Date value) {
        mBytes = UtilTime.getRawDateData(value, 5);
    }

    public int toInt() {
        return Util.byteArrayToInt(mBytes);
    }

    @Override
    public String toString() {
        return new String(mBytes);
    }

    public byte[] toByteArray() {
        return mBytes;
    }

    public Date toDate() {
        return UtilTime.getDateByRawData(mBytes);
    }

    public BatteryStatus toBatteryStatus() {
        return BatteryStatus.getTypeOfValue(Util.byteArrayToInt(mBytes));
    }
}
