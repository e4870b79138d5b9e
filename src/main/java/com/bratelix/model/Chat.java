/*
 * One notice or chat entry. Gson fills it from JSON, and it can also be built by hand through its
 * setters. It has up to three attachment slots, and each slot number ties together a file value,
 * its type, its size text and a thumbnail byte array. Alongside the slots it carries notice date,
 * text, type, reply fields, per-mobile status strings, a notification string and a company id.
 * Every attachment field is independent, so any slot can be null on its own and callers must check
 * each one they read.
 */
package com.bratelix.model;

import com.google.gson.annotations.SerializedName;

public class Chat {
    /**
     * Has no annotation and is package-private. It is set through setAutoId, and Gson fills it
     * only if the payload has a key that matches under the naming policy.
     */
    int autoId;

    @SerializedName("File1Type")
    private String File1Type;
    @SerializedName("File2Type")
    private String File2Type;
    @SerializedName("File3Type")
    private String File3Type;
    @SerializedName("ViewMessage")
    private String ViewMessage;
    /**
     * Mapped from "CmpID". CompanyDetails reads its company id from the different key "Cmp_ID", so
     * the two keys must not be assumed equal.
     */
    @SerializedName("CmpID")
    private String companyId;
    @SerializedName("File1")
    private String File1;
    /**
     * Sizes are kept as text exactly as received. Convert them before comparing or adding.
     */
    @SerializedName("File1Size")
    private String File1Size;
    @SerializedName("File2Size")
    private String File2Size;
    @SerializedName("File3Size")
    private String File3Size;
    @SerializedName("File2")
    private String File2;
    @SerializedName("File3")
    private String File3;
    @SerializedName("Mobile1_Status")
    private String Mobile1_Status;
    @SerializedName("Mobile2_Status")
    private String Mobile2_Status;
    @SerializedName("Mobile3_Status")
    private String Mobile3_Status;
    @SerializedName("Notice_Date")
    private String Notice_Date;
    @SerializedName("Notice_Msg")
    private String Notice_Msg;
    /**
     * The only numeric notice field. When the key is absent or the object is built by hand without
     * setNotice_Replay, it reads 0.
     */
    @SerializedName("Notice_Replay")
    private int Notice_Replay;
    @SerializedName("Notice_Type")
    private String Notice_Type;
    @SerializedName("Notification")
    private String Notification;

    @SerializedName("Replay_Type")
    private String Replay_Type;

    byte[] thumbnail1;

    byte[] thumbnail2;

    byte[] thumbnail3;

    public int getAutoId() {
        return autoId;
    }


    public void setAutoId(int autoId) {
        this.autoId = autoId;
    }

    public String getFile1Type() {
        return File1Type;
    }

    public String getFile2Type() {
        return File2Type;
    }

    public String getFile3Type() {
        return File3Type;
    }

    public String getViewMessage() {
        return ViewMessage;
    }


    public void setFile1(String file1) {
        this.File1 = file1;
    }

    public void setFile1Type(String file1Type) {
        this.File1Type = file1Type;
    }

    public void setFile2Type(String file2Type) {
        this.File2Type = file2Type;
    }

    public void setFile3Type(String file3Type) {
        this.File3Type = file3Type;
    }

    public void setViewMessage(String viewMessage) {
        this.ViewMessage = viewMessage;
    }

    public void setFile2(String file2) {
        this.File2 = file2;
    }

    public void setFile3(String file3) {
        this.File3 = file3;
    }

    public void setNotice_Date(String notice_Date) {
        this.Notice_Date = notice_Date;
    }

    public void setNotice_Msg(String notice_Msg) {
        this.Notice_Msg = notice_Msg;
    }

    public void setNotice_Replay(int notice_Replay) {
        this.Notice_Replay = notice_Replay;
    }

    public void setNotice_Type(String notice_Type) {
        this.Notice_Type = notice_Type;
    }

    public void setFile1Size(String file1Size) {
        this.File1Size = file1Size;
    }

    public void setFile2Size(String file2Size) {
        this.File2Size = file2Size;
    }

    public void setFile3Size(String file3Size) {
        this.File3Size = file3Size;
    }


    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setMobile1_Status(String mobile1_Status) {
        this.Mobile1_Status = mobile1_Status;
    }

    public void setMobile2_Status(String mobile2_Status) {
        this.Mobile2_Status = mobile2_Status;
    }

    public void setMobile3_Status(String mobile3_Status) {
        this.Mobile3_Status = mobile3_Status;
    }

    public void setNotification(String notification) {
        Notification = notification;
    }

    public void setReplay_Type(String replay_Type) {
        this.Replay_Type = replay_Type;
    }

    public String getReplay_Type() {
        return Replay_Type;
    }


    public String getNotification() {
        return Notification;
    }

    public String getMobile1_Status() {
        return Mobile1_Status;
    }

    public String getMobile2_Status() {
        return Mobile2_Status;
    }

    public String getMobile3_Status() {
        return Mobile3_Status;
    }

    public String getFile1Size() {
        return File1Size;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getFile2Size() {
        return File2Size;
    }

    public String getFile3Size() {
        return File3Size;
    }

    public String getFile1() {
        return File1;
    }

    public String getFile2() {
        return File2;
    }

    public String getFile3() {
        return File3;
    }

    public String getNotice_Date() {
        return Notice_Date;
    }

    public String getNotice_Msg() {
        return Notice_Msg;
    }

    public int getNotice_Replay() {
        return Notice_Replay;
    }

    public String getNotice_Type() {
        return Notice_Type;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that changes its bytes changes this
     * object's thumbnail too.
     */
    public byte[] getThumbnail1() {
        return thumbnail1;
    }

    /**
     * Stores the caller's array reference directly. Later changes to that array show through
     * getThumbnail1.
     */
    public void setThumbnail1(byte[] thumbnail) {
        this.thumbnail1 = thumbnail;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getThumbnail2() {
        return thumbnail2;
    }

    /**
     * Keeps the passed reference rather than copying it.
     */
    public void setThumbnail2(byte[] thumbnail) {
        this.thumbnail2 = thumbnail;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getThumbnail3() {
        return thumbnail3;
    }

    /**
     * Keeps the passed reference rather than copying it.
     */
    public void setThumbnail3(byte[] thumbnail) {
        this.thumbnail3 = thumbnail;
    }
}
