/*
 * Builds the 20-byte general-characteristic payload that sets one alert slot. The payload holds
 * opcode 0x06, the alert hour and minute, the slot index, three packed date-time stamps and a
 * multi-alert window. The three Date arguments go through the same Calendar encoding in turn,
 * reusing one Calendar and one set of locals. Every argument is dereferenced, so none may be null.
 */
package com.ixvanix.bluetooth.command.setting;

import com.ixvanix.bluetooth.BTCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.AlertTime;
import com.ixvanix.bluetooth.command.UuidDefinition;

import java.util.Calendar;
import java.util.Date;

public class AlertSettingCommand extends BTCommand {
    public AlertSettingCommand(MGPeripheral peripheral, int index, AlertTime alertTime, Date notMoveTimeRange, Date noCall, Date noTextMessage,
                               boolean multiAlert, AlertTime multiAlertTimeStart, AlertTime multiAlertTimeEnd) {
        super(peripheral);
        mServiceUuid = UuidDefinition.SERVICE_GENERAL;
        mCharacteristicUuid = UuidDefinition.CHARACTERISTIC_GENERAL;

        mValue = new byte[20];
        mValue[0] = (byte)0x06;
        mValue[1] = (byte)alertTime.hour;
        mValue[2] = (byte)alertTime.minute;
        mValue[3] = (byte)index;

        // Each date is packed as: 7 bits year since 2000 + 4 bits month + 5 bits day, then hour and minute
        Date date = notMoveTimeRange;
        // Calendar.getInstance uses the default time zone, so the packed fields are local
        // wall-clock values.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int yyyy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        int mi = calendar.get(Calendar.MINUTE);
        // Calendar.MONTH is zero-based; adding one gives 1 to 12.
        mm = mm + 1;

        // For 14 March 2015 10:30, byte 4 is 15<<1 = 0x1E and byte 5 is (3<<5)|14 = 0x6E. For
        // December (12), the month's top bit lands in bit 0 of byte 4. Only years 2000 to 2127 fit
        // the 7 bits.
        mValue[4] = (byte)((((yyyy - 2000) << 1) & 0xFE) + ((mm >> 3) & 0x01));
        mValue[5] = (byte)(((mm << 5) & 0xE0) + (dd & 0x1F));
        mValue[6] = (byte)hh;
        mValue[7] = (byte)mi;

        date = noCall;
        calendar.setTime(date);
        yyyy = calendar.get(Calendar.YEAR);
        mm = calendar.get(Calendar.MONTH);
        dd = calendar.get(Calendar.DAY_OF_MONTH);
        hh = calendar.get(Calendar.HOUR_OF_DAY);
        mi = calendar.get(Calendar.MINUTE);
        mm = mm + 1;

        mValue[8] = (byte)((((yyyy - 2000) << 1) & 0xFE) + ((mm >> 3) & 0x01));
        mValue[9] = (byte)(((mm << 5) & 0xE0) + (dd & 0x1F));
        mValue[10] = (byte)hh;
        mValue[11] = (byte)mi;

        date = noTextMessage;
        calendar.setTime(date);
        yyyy = calendar.get(Calendar.YEAR);
        mm = calendar.get(Calendar.MONTH);
        dd = calendar.get(Calendar.DAY_OF_MONTH);
        hh = calendar.get(Calendar.HOUR_OF_DAY);
        mi = calendar.get(Calendar.MINUTE);
        mm = mm + 1;

        mValue[12] = (byte)((((yyyy - 2000) << 1) & 0xFE) + ((mm >> 3) & 0x01));
        mValue[13] = (byte)(((mm << 5) & 0xE0) + (dd & 0x1F));
        mValue[14] = (byte)hh;
        mValue[15] = (byte)mi;

        // Bit 7 carries the multi-alert flag and bits 0 to 4 the start hour; true with hour 9
        // gives 0x89.
        mValue[16] = (byte)((((multiAlert ? 1 : 0) << 7) & 0x80) + (multiAlertTimeStart.hour & 0x1F));
        mValue[17] = (byte)multiAlertTimeStart.minute;
        mValue[18] = (byte)multiAlertTimeEnd.hour;
        mValue[19] = (byte)multiAlertTimeEnd.minute;
    }
}
