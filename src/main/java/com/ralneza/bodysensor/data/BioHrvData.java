/*
 * Plain holder for one analysed reading: sdnn, lf, hf and lf_hf as strings, integers pressureb,
 * fatigue, body_age and hrm, a Date, and trans_type and trans_hz; the constructor copies each
 * argument into its matching field.
 */
package com.ralneza.bodysensor.data;

import java.util.Date;

public class BioHrvData {

    public String sdnn;
    public String lf;
    public String hf;
    public String lf_hf;
    public int pressureb;
    public int fatigue;
    public int body_age;
    public int hrm;
    public Date date;
    public int trans_type;
    public int trans_hz;

    public BioHrvData(String sdnn, String lf, String hf, String lf_hf, int pressureb, int fatigue, int body_age, int hrm, Date date, int trans_type, int trans_hz) {
        this.sdnn = sdnn;
        this.lf = lf;
        this.hf = hf;
        this.lf_hf = lf_hf;
        this.pressureb = pressureb;
        this.fatigue = fatigue;
        this.body_age = body_age;
        this.hrm = hrm;
        this.date = date;
        this.trans_type = trans_type;
        this.trans_hz = trans_hz;
    }

}
