/*
 * A single fee entry with amount, date, type, payment mode and remarks. Gson can fill it from
 * JSON, or the setters can build one by hand. Every value, the amount included, is a String.
 */
package com.bratelix.model;

import com.google.gson.annotations.SerializedName;

public class Fees {

    /**
     * The amount stays as received text. Convert it before summing entries, or the values will
     * concatenate instead of adding.
     */
    @SerializedName("Fees_Amount")
    private String feesAmount;
    @SerializedName("Fees_Date")
    private String feesDate;
    @SerializedName("Fees_Type")
    private String feesType;
    @SerializedName("PaymentMode")
    private String paymentMode;
    @SerializedName("Remarks")
    private String remarks;

    /**
     * Each setter replaces only its own field. Fields never set remain null.
     */
    public void setFeesAmount(String feesAmount) {
        this.feesAmount = feesAmount;
    }

    public void setFeesDate(String feesDate) {
        this.feesDate = feesDate;
    }

    public void setFeesType(String feesType) {
        this.feesType = feesType;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getFeesAmount() {
        return feesAmount;
    }

    public String getFeesDate() {
        return feesDate;
    }

    public String getFeesType() {
        return feesType;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getRemarks() {
        return remarks;
    }
}
