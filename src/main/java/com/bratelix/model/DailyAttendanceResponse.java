/*
 * Gson-mapped daily attendance reply. It carries the division and standard as strings, a Message,
 * an integer success value and a list of lecture-level rows of the nested type. Each row has the
 * same five keys as Attendance.
 */
package com.bratelix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DailyAttendanceResponse {
    @SerializedName("Division")
    private String division;
    @SerializedName("Message")
    private String Message;
    @SerializedName("Standard")
    private String Standard;
    /**
     * Uses the same "StudAttendance" key as AttendanceResponse, but the elements here are typed to
     * the nested class. The list is null if the key is missing.
     */
    @SerializedName("StudAttendance")
    private List<DailyAttendance> dailyAttendanceList;
    @SerializedName("Success")
    private int success;

    public int getSuccess() {
        return success;
    }

    public String getDivision() {
        return division;
    }

    public String getMessage() {
        return Message;
    }

    public String getStandard() {
        return Standard;
    }

    public List<DailyAttendance> getDailyAttendanceList() {
        return dailyAttendanceList;
    }

    /**
     * A non-static inner class, so outside code can create one only through an enclosing instance.
     * It has getters only, so its values come solely from deserialization.
     */
    public class DailyAttendance {
        @SerializedName("Date")
        private String Date;
        @SerializedName("Faculty")
        private String Faculty;
        @SerializedName("Status")
        private String Status;
        @SerializedName("Subject")
        private String Subject;
        /**
         * Must match the key "Lacture" literally for Gson to fill this field.
         */
        @SerializedName("Lacture")
        private String Lacture;

        public String getDate() {
            return Date;
        }

        public String getFaculty() {
            return Faculty;
        }

        public String getLacture() {
            return Lacture;
        }

        public String getStatus() {
            return Status;
        }

        public String getSubject() {
            return Subject;
        }
    }
}
