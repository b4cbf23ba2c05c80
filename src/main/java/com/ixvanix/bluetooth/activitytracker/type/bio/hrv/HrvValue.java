/*
 * Holds one HRV result that is filled in two steps. setBioHrvDataPartA stores the four text
 * measures and a pressure int. setBioHrvDataPartB stores the remaining ints, the timestamp and the
 * two transfer codes. Neither call touches the other's fields, so both are needed before the value
 * is complete.
 */
package com.ixvanix.bluetooth.activitytracker.type.bio.hrv;

import java.util.Date;

public class HrvValue {
    private String SDNN;
    private String LF;
    private String HF;
    private String LF_HF;
    private int PRESSURE_BP;
    private int FATIGUE;
    private int BODY_AGE;
    private int HRM;
    private HrvTransType HRV_TRANS_TYPE; //0x00: record, 0x01: instant
    private HrvTransHz HRV_TRANS_HZ; //0x00: 512hz, 0x01: 256hz
    /**
     * Stored by reference, so a later change to the caller's Date object shows through getDATE.
     */
    private Date DATE;

    public void setBioHrvDataPartA(String sdnn, String lf, String hf, String lf_hf, int pressureBp) {
        SDNN = sdnn;
        LF = lf;
        HF = hf;
        LF_HF = lf_hf;
        PRESSURE_BP = pressureBp;
    }

    public void setBioHrvDataPartB(int fatigue,
                                   int bodyAge,
                                   int hrm,
                                   Date date,
                                   HrvTransType transType,
                                   HrvTransHz transHz) {
        FATIGUE = fatigue;
        BODY_AGE = bodyAge;
        HRM = hrm;
        DATE = date;
        HRV_TRANS_TYPE = transType;
        HRV_TRANS_HZ = transHz;
    }

    public Date getDATE() {
        return DATE;
    }

    /**
     * Null strings read back as empty, so callers see "" before setBioHrvDataPartA runs; until the
     * setters run, the int getters give 0 and getDATE, getHRV_TRANS_TYPE and getHRV_TRANS_HZ give
     * null.
     */
    public String getSDNN() {
        return (SDNN == null) ? "" : SDNN;
    }

    public String getLF() {
        return (LF == null) ? "" : LF;
    }

    public String getHF() {
        return (HF == null) ? "" : HF;
    }

    public String getLF_HF() {
        return (LF_HF == null) ? "" : LF_HF;
    }

    public int getPRESSURE_BP() {
        return PRESSURE_BP;
    }

    public int getFATIGUE() {
        return FATIGUE;
    }

    public int getBODY_AGE() {
        return BODY_AGE;
    }

    public int getHRM() {
        return HRM;
    }

    public HrvTransType getHRV_TRANS_TYPE() {
        return HRV_TRANS_TYPE;
    }

    public HrvTransHz getHRV_TRANS_HZ() {
        return HRV_TRANS_HZ;
    }
}
