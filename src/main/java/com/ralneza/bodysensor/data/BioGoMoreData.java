/*
 * Keeps a Date and step count, and puts the other readings into a SportDetail as strings.
 */
package com.ralneza.bodysensor.data;

import com.ixvanix.bluetooth.command.gomore.sport.data.SportDetail;

import java.util.Date;

public class BioGoMoreData {

    public Date date;
    public int step;
    /**
     * Created by the field initializer, which runs before the constructor body writes into it.
     */
    public SportDetail sportDetail = new SportDetail();

    public BioGoMoreData(Date date, int step, int hrm, String dist, String trainingDuration, int sec, int speed) {
        this.date = date;
        this.sportDetail.sp = Integer.toString(speed);
        this.sportDetail.hr = Integer.toString(hrm);
        this.sportDetail.dist = dist;
        this.sportDetail.td = trainingDuration;
        this.sportDetail.sec = Integer.toString(sec);
        this.step = step;
    }

}
