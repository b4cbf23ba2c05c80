/*
 * Groups six Zone objects, zone0 to zone5, and prints them together by calling each zone's own
 * toString.
 */
package com.ixvanix.bluetooth.command.gomore.network_api.workout_data;

public class ZoneGroup {
    public Zone zone0;
    public Zone zone1;
    public Zone zone2;
    public Zone zone3;
    public Zone zone4;
    public Zone zone5;

    public ZoneGroup() {
        // All six zones are created up front, so a fresh group has no null zone, its fields can be
        // written directly, and it prints six zeroed Zone entries.
        zone0 = new Zone();
        zone1 = new Zone();
        zone2 = new Zone();
        zone3 = new Zone();
        zone4 = new Zone();
        zone5 = new Zone();
    }

    @Override
    public String toString() {
        return "ZoneGroup{" +
                "zone0=" + zone0 +
                ", zone1=" + zone1 +
                ", zone2=" + zone2 +
                ", zone3=" + zone3 +
                ", zone4=" + zone4 +
                ", zone5=" + zone5 +
                '}';
    }
}
