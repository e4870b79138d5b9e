/*
 * Wraps the monthly-test reply: StudTest becomes the list of Test rows, with Success and Message
 * beside it, and a missing StudTest key leaves the list null.
 */
package com.bratelix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TestResponse {

    @SerializedName("StudTest")
    private List<Test> StudTest;

    @SerializedName("Message")
    private String Message;

    @SerializedName("Success")
    private int Success;

    public String getMessage() {
        return Message;
    }

    public List<Test> getStudTest() {
        return StudTest;
    }

    public int getSuccess() {
        return Success;
    }
}
