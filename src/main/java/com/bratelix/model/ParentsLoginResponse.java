/*
 * Wraps the parents-login reply: Gson maps MemberList into a list of ParentsLogin records, next to
 * the Success flag and Message text, and leaves the list null if the key is absent.
 */
package com.bratelix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParentsLoginResponse {

    @SerializedName("MemberList")
    private List<ParentsLogin> parentsLogin;

    @SerializedName("Success")
    private int success;

    @SerializedName("Message")
    private String message;

    public List<ParentsLogin> getParentsLogin() {
        return parentsLogin;
    }

    public String getMessage() {
        return message;
    }

    public int getSuccess() {
        return success;
    }
}
