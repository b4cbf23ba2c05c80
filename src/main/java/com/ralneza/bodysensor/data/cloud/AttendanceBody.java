/*
 * Holds one attendance record for Gson to serialize, with each field written under the key named
 * in its SerializedName annotation.
 */
package com.ralneza.bodysensor.data.cloud;

import com.google.gson.annotations.SerializedName;

public class AttendanceBody {
    @SerializedName("ti")
    public String ti;
    @SerializedName("student_id")
    public String student_id;
    @SerializedName("d")
    public String d;
    @SerializedName("p")
    public int p;
    @SerializedName("status")
    public int status;

    /**
     * The scheduleId argument is stored in ti, so it is sent under the key ti.
     */
    public AttendanceBody(String scheduleId, String studentId, String d, int p, int status){
        this.ti = scheduleId;
        this.student_id = studentId;
        this.d = d;
        this.p = p;
        this.status = status;
    }
}
