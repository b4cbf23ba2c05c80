/*
 * Plain holder for one exercise interval's start and stop Dates plus step, distance and hrm
 * integers; DBBioExerciseCountsRecord builds one per stored row.
 */
package com.ralneza.bodysensor.data;

import java.util.Date;

public class BioExerciseCountsData {

    public Date startDate;
    public Date stopDate;
    public int step;
    public int distance;
    public int hrm;

    public BioExerciseCountsData(Date startDate, Date stopDate, int step, int distance, int hrm) {
        this.startDate = startDate;
        this.stopDate = stopDate;
        this.step = step;
        this.distance = distance;
        this.hrm = hrm;
    }

}
