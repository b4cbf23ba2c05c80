/*
 * Plain holder pairing a Date with integer speed and hrm values.
 */
package com.ralneza.bodysensor.data;

import java.util.Date;

public class BioExerciseData {

    public Date date;
    public int speed;
    public int hrm;

    public BioExerciseData(Date date, int speed, int hrm) {
        this.date = date;
        this.speed = speed;
        this.hrm = hrm;
    }

}
