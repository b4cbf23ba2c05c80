/*
 * Setting keys for three task alert slots, numbered 01 to 03, each with a name key and a date key;
 * getKey returns the fixed string for a constant.
 */
package com.ralneza.bodysensor.sharepreference;

public enum TaskAlertKey implements PreferenceKey {
    TASK_01_ALERT_NAME("device_task_01_alert_name"),
    TASK_02_ALERT_NAME("device_task_02_alert_name"),
    TASK_03_ALERT_NAME("device_task_03_alert_name"),
    TASK_01_ALERT_DATE("device_task_01_alert_date"),
    TASK_02_ALERT_DATE("device_task_02_alert_date"),
    TASK_03_ALERT_DATE("device_task_03_alert_date");

    private String key;

    TaskAlertKey(String key){
        this.key = key;
    }
    public String getKey() {
        return key;
    }
}
