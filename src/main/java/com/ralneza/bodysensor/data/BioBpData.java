/*
 * Plain holder for one reading's sys, dia and hrm integers and its Date, built by DBBioBpRecord.
 */
package com.ralneza.bodysensor.data;

import java.util.Date;

public class BioBpData {

    public int sys;
    public int dia;
    public int hrm;
    public Date date;

    public BioBpData(int sys, int dia, int hrm, Date date) {
        this.sys = sys;
        this.dia = dia;
        this.hrm = hrm;
        this.date = date;
    }

}
