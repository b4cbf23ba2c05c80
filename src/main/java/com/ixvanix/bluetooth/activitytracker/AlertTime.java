/*
 * Hour and minute pair passed into tracker alert configuration.
 */
package com.ixvanix.bluetooth.activitytracker;

public class AlertTime {
    public int hour;
    public int minute;
}
