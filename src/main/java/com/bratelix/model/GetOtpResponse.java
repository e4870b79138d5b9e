/*
 * Gson-mapped reply to a one-time-password request that carries Message, Mobile, Password and an
 * integer Success. All values are read-only, and any absent string key leaves its field null.
 */
package com.bratelix.model;

import com.google.gson.annotations.SerializedName;

public class GetOtpResponse {

    @SerializedName("Message")
    private String Message;
    @SerializedName("Mobile")
    private String Mobile;
    @SerializedName("Password")
    private String Password;
    @SerializedName("Success")
    private int Success;

    public String getMessage() {
        return Message;
    }

    public int getSuccess() {
        return Success;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getPassword() {
        return Password;
    }
}
