/*
 * Encodes attribute values as bytes, adding fixed layouts for two alarm types to the CommandValue
 * encodings.
 */
package com.ixvanix.bluetooth.command;

import com.ixvanix.bluetooth.activitytracker.PeriodAlarmValue;
import com.ixvanix.bluetooth.activitytracker.TaskAlarmValue;
import com.ixvanix.bluetooth.util.UtilTime;

import java.nio.ByteBuffer;
import java.util.Date;

public class AttributeValue extends CommandValue {
    /**
     * Private, so outside code cannot create an empty attribute value.
     */
    private AttributeValue() {
        super();
    }

    public AttributeValue(byte[] byteArray) {
        super(byteArray);
    }

    public AttributeValue(int value) {
        super(value);
    }

    public AttributeValue(boolean value) {
        super(value);
    }

    public AttributeValue(String value) {
        super(value);
    }

    public AttributeValue(Date value) {
        super(value);
    }

    public AttributeValue(TaskAlarmValue value) {
        // Layout is the id, five date bytes, then 1 or 0 for enabled; the id keeps only its low
        // eight bits.
        ByteBuffer buf = ByteBuffer.allocate(7);
        buf.put((byte) value.getId());
        buf.put(UtilTime.getRawDateData(value.getDate(), 5));
        if (value.getEnable()) {
            buf.put((byte) 0x1);
        } else {
            buf.put((byte) 0x0);
        }
        mBytes = buf.array();
    }

    public AttributeValue(PeriodAlarmValue value) {
        ByteBuffer buf = ByteBuffer.allocate(8);
        buf.put((byte) value.getId());
        // The second byte is always zero, so the date occupies indexes 2 to 6.
        buf.put((byte) 0x0);
        buf.put(UtilTime.getRawDateData(value.getDate(), 5));
        if (value.getEnable()) {
            // Enabled sets bit 0 over the mask: mask 0x06 is sent as 0x07.
            buf.put((byte) (value.getMask() | 0x1));
        } else {
            buf.put((byte) value.getMask());
        }
        mBytes = buf.array();
    }
}
