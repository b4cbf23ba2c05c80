/*
 * Holds one sport detail sample as sixteen public string fields with fixed defaults, all rendered
 * by toString.
 */
package com.ixvanix.bluetooth.command.gomore.sport.data;

public class SportDetail
{
    /**
     * Unset values keep these defaults rather than null: "999" for la and lo, "-1" for pr and ca,
     * "0" for inc and al, and empty text for the rest.
     */
    public String gyr = "", rri = "", acc = "", ecg = "", res = "", la = "999", lo = "999", inc = "0", pr = "-1", ca = "-1", al = "0";
    /**
     * sec starts at "0" while the other four start empty.
     */
    public String sp = "", hr = "", dist = "", td = "", sec = "0";

    @Override
    public String toString() {
        return "SportDetail{" +
                "gyr='" + gyr + '\'' +
                ", rri='" + rri + '\'' +
                ", acc='" + acc + '\'' +
                ", ecg='" + ecg + '\'' +
                ", res='" + res + '\'' +
                ", la='" + la + '\'' +
                ", lo='" + lo + '\'' +
                ", inc='" + inc + '\'' +
                ", pr='" + pr + '\'' +
                ", ca='" + ca + '\'' +
                ", al='" + al + '\'' +
                ", sp='" + sp + '\'' +
                ", hr='" + hr + '\'' +
                ", dist='" + dist + '\'' +
                ", td='" + td + '\'' +
                ", sec='" + sec + '\'' +
                '}';
    }
}
