/*
 * The field initialisers serve as defaults for a new profile: _Id -1 marks one not yet stored, and
 * the body, goal and sleep-window values hold until a stored row overwrites them.
 */
package com.ralneza.bodysensor.data;

/**
 * One person's profile: a row of DBProfile for the user, or of DBGroupMember for a group member.
 * Lengths are in cm, weight in kg, birthday in unix seconds, sleep log times in minutes of the day.
 */
public class ProfileData {
    public long _Id = -1;
    public String name = "";
    /** 0 is male, anything else female. */
    public int gender;
    public long birthday;
    public double height = 170;
    public double weight = 65;
    public double stride = 70;
    public byte[] photo;
    /**
     * 22 * 60 = 1320 minutes after midnight, i.e. 22:00. The end of 7 * 60 = 420 is 07:00, so the
     * default window crosses midnight.
     */
    public int sleepLogBegin = 22 * 60;
    public int sleepLogEnd = 7 * 60;
    public int restingHeartRate = 72;
    public int age;
    public int goal = 10000;
    /** "" when no device is paired. */
    public String targetDeviceMac = "";
    public int isPrimaryProfile;
}
