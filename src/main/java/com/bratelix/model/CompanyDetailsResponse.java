/*
 * Gson-mapped reply holding a list of CompanyDetails under "Company", plus a Message and a
 * Success. The list is null when its key is absent, so check it before calling get(0).
 */
package com.bratelix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CompanyDetailsResponse {
    @SerializedName("Company")
    private List<CompanyDetails> companyDetails;
    @SerializedName("Message")
    private String Message;
    @SerializedName("Success")
    private int Success;

    public List<CompanyDetails> getCompanyDetails() {
        return companyDetails;
    }

    public String getMessage() {
        return Message;
    }

    public int getSuccess() {
        return Success;
    }
}
