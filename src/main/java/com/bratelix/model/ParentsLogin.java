/*
 * Holds one member record from the parents-login reply, which Gson fills from the JSON keys named
 * in each @SerializedName rather than from the Java field names. The record carries a company key
 * and name, the student's profile, and three mobile slots, each with its own password and token.
 * The setters and getters only store and return raw values; nothing here parses dates, checks
 * numbers or requires that a slot be filled.
 */
package com.bratelix.model;

import com.google.gson.annotations.SerializedName;

public class ParentsLogin {

    /**
     * Gson sets the fields directly by reflection, so a Java field can be renamed safely, but
     * changing a quoted key breaks the mapping. An absent key leaves a string field null and an
     * int field 0.
     */
    @SerializedName("Cmp_Key")
    private String companyKey;

    @SerializedName("Cmp_Name")
    private String companyName;

    /**
     * A missing or null Mem_ID leaves 0 here, which callers cannot tell apart from a real id of 0.
     */
    @SerializedName("Mem_ID")
    private int memberId;

    @SerializedName("DisplayType")
    private String displayType;

    /**
     * This is the first of three parallel slots: MobileN, MobileN_Pass and TokenIDN share the
     * index N, so code that picks a slot must use the same N for all three.
     */
    @SerializedName("Mobile1")
    private String mobile1;

    @SerializedName("Mobile2")
    private String mobile2;

    @SerializedName("Mobile3")
    private String mobile3;

    @SerializedName("Mobile1_Pass")
    private String mobile1Password;

    /**
     * The key Mobile2_Pass maps here. Its accessors are getMobilePassword2 and setMobilePassword2,
     * not the MobileNPassword form that slots 1 and 3 use.
     */
    @SerializedName("Mobile2_Pass")
    private String mobilePassword2;

    @SerializedName("Mobile3_Pass")
    private String mobile3Password;

    /**
     * Status arrives as a number, and this class gives no meaning to its values.
     */
    @SerializedName("Status")
    private int status;

    @SerializedName("Std")
    private String standard;

    @SerializedName("Photo")
    private String photo;

    @SerializedName("Name")
    private String studentsName;

    @SerializedName("Address")
    private String address;

    /**
     * AdmissionDate, and DOB below, stay as the server's strings; any date format is for the
     * reader to handle.
     */
    @SerializedName("AdmissionDate")
    private String admissionDate;

    @SerializedName("Division")
    private String division;

    @SerializedName("DOB")
    private String dateOfBirth;

    @SerializedName("Email")
    private String email;

    @SerializedName("Gender")
    private String gender;

    @SerializedName("GRNo")
    private String grNumber;

    @SerializedName("RollNo")
    private String rollNumber;

    /**
     * The tokens pair with Mobile1 to Mobile3 by index, in the same way as the passwords.
     */
    @SerializedName("TokenID1")
    private String token1;

    @SerializedName("TokenID2")
    private String token2;

    @SerializedName("TokenID3")
    private String token3;

    /**
     * The setters assign the given value as it is, with no validation.
     */
    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAdmissionDate(String admissionDate) {
        this.admissionDate = admissionDate;
    }

    public void setCompanyKey(String companyKey) {
        this.companyKey = companyKey;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGrNumber(String grNumber) {
        this.grNumber = grNumber;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setMobile1(String mobile1) {
        this.mobile1 = mobile1;
    }

    public void setMobile1Password(String mobile1Password) {
        this.mobile1Password = mobile1Password;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public void setMobilePassword2(String mobilePassword2) {
        this.mobilePassword2 = mobilePassword2;
    }

    public void setMobile3(String mobile3) {
        this.mobile3 = mobile3;
    }

    public void setMobile3Password(String mobile3Password) {
        this.mobile3Password = mobile3Password;
    }

    public void setStudentsName(String studentsName) {
        this.studentsName = studentsName;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setRollNumber(String rollNumber) {
        this.rollNumber = rollNumber;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public void setToken1(String token1) {
        this.token1 = token1;
    }

    public void setToken2(String token2) {
        this.token2 = token2;
    }

    public void setToken3(String token3) {
        this.token3 = token3;
    }

    /**
     * The getters return the stored values unchanged; a string is null when the reply lacked its
     * key.
     */
    public String getDisplayType() {
        return displayType;
    }

    public String getAddress() {
        return address;
    }

    public String getAdmissionDate() {
        return admissionDate;
    }

    public String getCompanyKey() {
        return companyKey;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getDivision() {
        return division;
    }

    public String getEmail() {
        return email;
    }

    public String getGrNumber() {
        return grNumber;
    }

    public String getGender() {
        return gender;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getMobile1() {
        return mobile1;
    }

    public String getMobile1Password() {
        return mobile1Password;
    }

    public String getMobile2() {
        return mobile2;
    }

    public String getMobilePassword2() {
        return mobilePassword2;
    }

    public String getMobile3() {
        return mobile3;
    }

    public String getMobile3Password() {
        return mobile3Password;
    }

    public String getStudentsName() {
        return studentsName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRollNumber() {
        return rollNumber;
    }

    public int getStatus() {
        return status;
    }

    public String getStandard() {
        return standard;
    }

    public String getToken1() {
        return token1;
    }

    public String getToken2() {
        return token2;
    }

    public String getToken3() {
        return token3;
    }
}
