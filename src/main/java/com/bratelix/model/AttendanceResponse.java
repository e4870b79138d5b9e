/*
 * Gson-mapped attendance summary: per-category day counts, a total, a Message and Success pair,
 * and the per-record list under "StudAttendance". Any count whose key is absent stays 0, and a
 * missing list stays null, so check for null before iterating.
 */
package com.bratelix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AttendanceResponse {

    @SerializedName("AbsentDay")
    private int AbsentDay;
    @SerializedName("LeaveDay")
    private int LeaveDay;
    @SerializedName("Message")
    private String Message;
    @SerializedName("PresentDay")
    private int PresentDay;
    private int HolliDay;
    @SerializedName("Success")
    private int Success;

    public int getHolliDay() {
        return HolliDay;
    }

    /**
     * The total is read from the key "AttendnaceDay", not from a key named after the field. That
     * key string must stay exactly as written.
     */
    @SerializedName("AttendnaceDay")
    private int totalDays;
    @SerializedName("StudAttendance")
    private List<Attendance> attendanceList;

    public int getSuccess() {
        return Success;
    }

    public int getAbsentDay() {
        return AbsentDay;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public int getLeaveDay() {
        return LeaveDay;
    }

    public String getMessage() {
        return Message;
    }

    public int getPresentDay() {
        return PresentDay;
    }

    public List<Attendance> getAttendanceList() {
        return attendanceList;
    }
}
