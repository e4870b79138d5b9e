/*
 * Holds one test result row that Gson fills from the StudTest list. Every field, including marks
 * and dates, is kept as the server's string, so comparing Marks with PassMarks or TotalMarks needs
 * parsing by the caller.
 */
package com.bratelix.model;

import com.google.gson.annotations.SerializedName;

public class Test {

    @SerializedName("Date")
    private String Date;

    @SerializedName("Status")
    private String Status;

    @SerializedName("Marks")
    private String Marks;

    @SerializedName("Round")
    private String Round;

    @SerializedName("Subject")
    private String Subject;

    @SerializedName("Faculty")
    private String Faculty;

    @SerializedName("PassMarks")
    private String PassMarks;

    @SerializedName("TotalMarks")
    private String TotalMarks;

    /**
     * There are only getters, so an instance gets its values from Gson or keeps them null.
     */
    public String getDate() {
        return Date;
    }

    public String getFaculty() {
        return Faculty;
    }

    public String getMarks() {
        return Marks;
    }

    public String getPassMarks() {
        return PassMarks;
    }

    public String getRound() {
        return Round;
    }

    public String getStatus() {
        return Status;
    }

    public String getSubject() {
        return Subject;
    }

    public String getTotalMarks() {
        return TotalMarks;
    }
}
