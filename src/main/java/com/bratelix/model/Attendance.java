/*
 * Gson fills one attendance record from JSON and exposes it read-only: date, faculty, lecture,
 * status and subject, all held as plain strings. Nothing here parses them.
 */
package com.bratelix.model;

import com.google.gson.annotations.SerializedName;

public class Attendance {
    @SerializedName("Date")
    private String Date;
    @SerializedName("Faculty")
    private String Faculty;
    /**
     * Gson matches this field only by the exact key "Lacture", so changing this string breaks the
     * mapping, while renaming the field does not.
     */
    @SerializedName("Lacture")
    private String Lacture;
    @SerializedName("Status")
    private String Status;
    @SerializedName("Subject")
    private String Subject;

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
