/*
 * Collects app-wide names and numbers: the service and media base URLs, the relative endpoint
 * paths, database and preference names, and storage folders. The two URLs are fixed through
 * server() when the class is first loaded, so the system property must be set before any code
 * touches Constants. Several fields are public and not final, so they act as shared mutable state.
 */
package com.bratelix.utils;

public class Constants {

    public static final String mediaPath = server("https://www.school-diary.example/img/notice/");
    public static final String WebservicePath = server("https://www.school-diary.example/Service/ParentsService.svc/");

    /**
     * The JVM system property bratelix.server (e.g. http://127.0.0.1:8089) replaces the scheme and
     * host of url (a trailing "/" on it is ignored); when it is unset, url is kept as written.
     */
    private static String server(String url) {
        String server = System.getProperty("bratelix.server");
        // Only the exact host prefix is replaced, so a url written with a different host comes
        // back unchanged even when the property is set.
        return server == null || server.isEmpty() ? url
                : url.replace("https://www.school-diary.example", server.replaceAll("/+$", ""));
    }

    /**
     * Each TAG string matches a relative path in NetworkService's annotations, placeholders
     * included, so changing an endpoint means editing both.
     */
    public static final String TAG_GET_COMPANY_DETAILS = "GetCompanyBase64/{cmpkey}";
    public static final String TAG_GET_OTP = "GetOTP/{mobile}";
    public static final String TAG_ADD_PARENTS_LOGIN = "GetParentsLoginTokenBase64";
    public static final String TAG_GET_MONTH_WISE_ATTENDANCE = "GetMonthlyAttendances/{memid}";
    public static final String TAG_GET_DAILY_ATTENDANCE = "GetDailyAttendance/{memid}";
    public static final String TAG_GET_TIME_TABLE = "GetTimetables/{std}";
    public static final String TAG_GET_FEES = "GetFees/{memid}";
    public static final String TAG_GET_MONTHLY_TEST = "GetMonthlyTests/{memid}";
    public static final String TAG_ADD_LEAVE = "SetLeave";
    public static final String TAG_GetLeave = "GetLeaves/{memid}";
    public static final String TAG_GetNotices = "GetNotices/{memid}";
    public static final String TAG_GetAllNotices = "GetAllNotices/{memid}";
    public static final String TAG_ADD_NOTICE = "SetNotices";

    public static String Dealer_Type = "";
    public static final String DB_NAME = "welcome";
    public static final String DB_FOLDER = "Welcome";
    public static final int DATABASE_VERSION = 1;
    public static String PREFERENCES_NAME = "ASMAN_DIGITAL_DIARY";
    /**
     * IS_LOGIN through SELECTED_MOBILE_NUMBER hold key names, not values; each string equals its
     * own field name.
     */
    public static String IS_LOGIN = "IS_LOGIN";
    public static String SELECTED_STANDARD = "SELECTED_STANDARD";
    public static String SELECTED_DIVISION = "SELECTED_DIVISION";
    public static String LOGIN_MOBILE_NUMBER = "LOGIN_MOBILE_NUMBER";
    public static String LOGIN_PASSWORD = "LOGIN_PASSWORD";
    public static String SELECTED_MOBILE_NUMBER = "SELECTED_MOBILE_NUMBER";

    /**
     * USER_OTP, like Dealer_Type and attendanceMemberID, is a non-final static field that starts
     * empty and is shared by every reader in the process without synchronization.
     */
    public static String USER_OTP = "";

    // app
    public static final String APP_FOLDER = "brateLix";
    /**
     * Built from APP_FOLDER when the class loads, giving brateLix/image and brateLix/pdf.
     */
    public static final String IMAGE_FOLDER = APP_FOLDER + "/image";
    public static final String PDF_FOLDER = APP_FOLDER + "/pdf";
    public static final String PACKAGE_NAME = "com.bratelix";
    public static String semiBoldFont = "opensans_semibold.ttf";
    public static String attendanceMemberID = "";

    // Image compressor
    public static final String media_folder = "myInstituteApp/Compressed";
}
