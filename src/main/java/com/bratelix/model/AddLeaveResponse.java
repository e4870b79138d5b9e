/*
 * Gson maps the reply to a leave submission into this holder and exposes its Message text and
 * integer Success value read-only. If the Success key is absent, the field keeps the int default
 * of 0.
 */
package com.bratelix.model;

import com.google.gson.annotations.SerializedName;

public class AddLeaveResponse {

    @SerializedName("Message")
    private String Message;
    @SerializedName("Success")
    private int Success;

    public String getMessage() {
        return Message;
    }

    public int getSuccess() {
        return Success;
    }
}
