/*
 * Holds one heart-rate reading with its timestamp; both values are set only in the constructor and
 * read through getters.
 */
package com.ralneza.bodysensor.data.heart;

import java.util.Date;

public class HeartRateData {
    private Date date;
    private int heartRate;

    public HeartRateData(Date date, int heartRate) {
        this.date = date;
        this.heartRate = heartRate;
    }

    public Date getDate() {return date;}
    public int getHeartRate() {return heartRate;}
}
