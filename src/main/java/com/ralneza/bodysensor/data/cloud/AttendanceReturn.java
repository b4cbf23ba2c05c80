/*
 * Holds an attendance record's ids, status and its created and updated time strings.
 */
package com.ralneza.bodysensor.data.cloud;

public class AttendanceReturn {

    public String created_at;
    public long id;
    public String updated_at;
    public long schedule_id;
    public long student_id;
    public int status;
}
