/*
 * Gson-mapped fee statement that holds credit and debit totals, the list of Fees under "StudFee",
 * a message and an integer success value.
 */
package com.bratelix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeesResponse {


    /**
     * Credit and debit are strings, not numbers. Parse both before working out any balance.
     */
    @SerializedName("Credit")
    private String credit;
    @SerializedName("Debit")
    private String debit;
    /**
     * Null when the "StudFee" key is missing from the reply.
     */
    @SerializedName("StudFee")
    private List<Fees> feesList;
    @SerializedName("Message")
    private String message;
    @SerializedName("Success")
    private int success;

    public int getSuccess() {
        return success;
    }

    public String getCredit() {
        return credit;
    }

    public String getDebit() {
        return debit;
    }

    public String getMessage() {
        return message;
    }

    public List<Fees> getFeesList() {
        return feesList;
    }
}
