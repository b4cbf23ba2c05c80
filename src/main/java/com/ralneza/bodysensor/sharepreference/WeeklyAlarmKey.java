/*
 * Two setting constants, the weekly alarm mask and the weekly alarm time, each returning its fixed
 * string from getKey.
 */
package com.ralneza.bodysensor.sharepreference;

public enum WeeklyAlarmKey implements PreferenceKey {
    WEEKLY_ALARM_MASK("device_weekly_alarm"),
    WEEKLY_ALARM_TIME("device_weekly_alarm_time");

    private String key;

    WeeklyAlarmKey(String key){
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
