/*
 * Gson-mapped leave record that holds the from and to dates, reason and remarks as strings, plus a
 * numeric status. The dates are not parsed here.
 */
package com.bratelix.model;

import com.google.gson.annotations.SerializedName;

public class Leave {
    @SerializedName("LeaveFrom")
    private String LeaveFrom;
    @SerializedName("LeaveReason")
    private String LeaveReason;
    @SerializedName("LeaveTo")
    private String LeaveTo;
    @SerializedName("Remarks")
    private String Remarks;
    /**
     * Unlike the text status in Attendance, this status is an int. A missing key reads as 0, and
     * what each number means is not defined in this class.
     */
    @SerializedName("Status")
    private int Status;

    public String getLeaveFrom() {
        return LeaveFrom;
    }

    public String getLeaveReason() {
        return LeaveReason;
    }

    public String getLeaveTo() {
        return LeaveTo;
    }

    public String getRemarks() {
        return Remarks;
    }

    public int getStatus() {
        return Status;
    }
}
