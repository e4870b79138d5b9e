/*
 * Holds one timetable entry that Gson fills from StudTimetable; subject, faculty, time, remarks
 * and type are kept as strings, and setters let callers assign values by hand.
 */
package com.bratelix.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TimeTable {

    @SerializedName("Subject")
    private String Subject;

    /**
     * The JSON key Faculty maps to FacultyName, so the accessors use FacultyName while the name on
     * the wire stays Faculty.
     */
    @SerializedName("Faculty")
    private String FacultyName;

    @SerializedName("Time")
    private String Time;

    @SerializedName("Remarks")
    private String Remarks;

    /**
     * Unlike the other fields, Date is a java.util.Date, so Gson must parse the server's text into
     * it. The formats accepted depend on how the Gson instance is set up, and a text it can't
     * parse makes deserialization of the reply fail.
     */
    @SerializedName("Date")
    private Date Date;

    @SerializedName("Type")
    private String Type;

    public void setDate(Date date) {
        Date = date;
    }

    public void setFacultyName(String facultyName) {
        FacultyName = facultyName;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public void setTime(String time) {
        Time = time;
    }

    public void setType(String type) {
        Type = type;
    }

    public Date getDate() {
        return Date;
    }

    public String getFacultyName() {
        return FacultyName;
    }

    public String getRemarks() {
        return Remarks;
    }

    public String getSubject() {
        return Subject;
    }

    public String getTime() {
        return Time;
    }

    public String getType() {
        return Type;
    }
}
