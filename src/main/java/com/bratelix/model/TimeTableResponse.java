/*
 * Wraps the timetable reply: StudTimetable becomes the list of TimeTable entries, with Success and
 * Message beside it, and a missing StudTimetable key leaves the list null.
 */
package com.bratelix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimeTableResponse {

    @SerializedName("StudTimetable")
    private List<TimeTable> timeTableList;

    @SerializedName("Success")
    private int Success;

    @SerializedName("Message")
    private String Message;

    public String getMessage() {
        return Message;
    }

    public List<TimeTable> getTimeTableList() {
        return timeTableList;
    }

    public int getSuccess() {
        return Success;
    }
}
