/*
 * Profile of one company or school as returned by the server. Every field is a String, including
 * limits, dates and locations, so any parsing is the caller's job. Gson fills all the fields, but
 * only some have setters, so an instance built by hand can set just that subset. The rest, such as
 * AdminLimit, DealerName, DealerType, ExpiryDate, Logo, Types and DisplayType, stay null unless
 * they come from JSON.
 */
package com.bratelix.model;

import com.google.gson.annotations.SerializedName;

public class CompanyDetails {
    @SerializedName("Address")
    private String Address;
    /**
     * Kept as text, not a number. Parse it before comparing it against any count.
     */
    @SerializedName("AdminLimit")
    private String AdminLimit;
    @SerializedName("City")
    private String City;
    /**
     * Read from the key "Cmp_ID". Chat uses "CmpID" for its own company id, so values are compared
     * across the two classes rather than across key names.
     */
    @SerializedName("Cmp_ID")
    private String companyId;
    @SerializedName("Cmp_Key")
    private String companyKey;
    @SerializedName("Country")
    private String country;
    @SerializedName("DealerName")
    private String DealerName;
    @SerializedName("DealerType")
    private String DealerType;
    /**
     * The key is "Distict" exactly as written, and Gson matches it literally.
     */
    @SerializedName("Distict")
    private String Distict;
    @SerializedName("Email")
    private String Email;
    /**
     * The expiry is stored as raw text with no format fixed here, so any date comparison must
     * parse it first.
     */
    @SerializedName("ExpiryDate")
    private String ExpiryDate;
    /**
     * Kept as a single string. Any splitting into coordinates happens outside this class.
     */
    @SerializedName("GPSLocation")
    private String GPSLocation;
    /**
     * The field name differs from its key: the logo value arrives under "Logo".
     */
    @SerializedName("Logo")
    private String schoolLogo;
    @SerializedName("Pincode")
    private String Pincode;
    @SerializedName("Website")
    private String Website;
    @SerializedName("Types")
    private String Types;
    @SerializedName("State")
    private String State;
    @SerializedName("PageHeader")
    private String PageHeader;
    /**
     * The name arrives under the key "Name", not "schoolName".
     */
    @SerializedName("Name")
    private String schoolName;
    @SerializedName("Mobile")
    private String Mobile;
    @SerializedName("Owner")
    private String Owner;

    @SerializedName("DisplayType")
    private String DisplayType;

    public String getDisplayType() {
        return DisplayType;
    }

    public String getOwner() {
        return Owner;
    }


    public String getMobile() {
        return Mobile;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getPageHeader() {
        return PageHeader;
    }

    public String getAddress() {
        return Address;
    }

    public String getAdminLimit() {
        return AdminLimit;
    }

    public String getCity() {
        return City;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyKey() {
        return companyKey;
    }

    public String getCountry() {
        return country;
    }

    public String getDealerName() {
        return DealerName;
    }

    public String getDealerType() {
        return DealerType;
    }

    public String getDistict() {
        return Distict;
    }

    public String getEmail() {
        return Email;
    }

    public String getExpiryDate() {
        return ExpiryDate;
    }

    public String getGPSLocation() {
        return GPSLocation;
    }

    public String getSchoolLogo() {
        return schoolLogo;
    }

    public String getPincode() {
        return Pincode;
    }

    public String getWebsite() {
        return Website;
    }

    public String getTypes() {
        return Types;
    }

    public String getState() {
        return State;
    }

    /**
     * Setters exist only for address, contact, identity, header and owner fields. Anything without
     * a setter can be populated only through deserialization.
     */
    public void setAddress(String Address) {
        this.Address = Address;
    }

    public void setCity(String City) {
        this.City = City;
    }


    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCompanyKey(String companyKey) {
        this.companyKey = companyKey;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDistict(String Distict) {
        this.Distict = Distict;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public void setGPSLocation(String GPSLocation) {
        this.GPSLocation = GPSLocation;
    }

    public void setPincode(String Pincode) {
        this.Pincode = Pincode;
    }

    public void setWebsite(String Website) {
        this.Website = Website;
    }

    public void setState(String State) {
        this.State = State;
    }

    public void setPageHeader(String PageHeader) {
        this.PageHeader = PageHeader;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setMobile(String Mobile) {
        this.Mobile = Mobile;
    }

    public void setOwner(String Owner) {
        this.Owner = Owner;
    }
}
