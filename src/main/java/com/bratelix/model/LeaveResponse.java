/*
 * Gson-mapped leave list reply: Leave entries under "StudLeave", a Message and an integer Success.
 * The list stays null if the key is missing.
 */
package com.bratelix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LeaveResponse {
    @SerializedName("Message")
    private String Message;
    @SerializedName("StudLeave")
    private List<Leave> StudLeave;
    @SerializedName("Success")
    private int Success;

    public String getMessage() {
        return Message;
    }

    public List<Leave> getStudLeave() {
        return StudLeave;
    }

    public int getSuccess() {
        return Success;
    }
}
