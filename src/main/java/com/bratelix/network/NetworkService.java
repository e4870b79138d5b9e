/*
 * Declares the parents-service endpoints for Retrofit, which builds the implementation and
 * resolves each relative path against the base URL it is given. Every method returns a Call, which
 * the caller must execute or enqueue. The GET methods fill one path segment plus any query
 * parameters. The three POST methods send a RequestBody built by the caller and ask for JSON.
 */
package com.bratelix.network;

import com.bratelix.model.AddLeaveResponse;
import com.bratelix.model.AttendanceResponse;
import com.bratelix.model.ChatResponse;
import com.bratelix.model.CompanyDetailsResponse;
import com.bratelix.model.DailyAttendanceResponse;
import com.bratelix.model.FeesResponse;
import com.bratelix.model.GetOtpResponse;
import com.bratelix.model.LeaveResponse;
import com.bratelix.model.ParentsLoginResponse;
import com.bratelix.model.TestResponse;
import com.bratelix.model.TimeTableResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NetworkService {

    /**
     * With encoded = true the value goes into the URL as it is, so the caller must already have
     * escaped characters such as / or spaces. The same rule holds for every path and query
     * parameter below.
     */
    @GET("GetCompanyBase64/{cmpkey}")
    Call<CompanyDetailsResponse> getCompanyDetails(@Path(value = "cmpkey",encoded = true) String CompanyKey);

    @GET("GetOTP/{mobile}")
    Call<GetOtpResponse> getOTP(@Path(value = "mobile",encoded = true) String MobileNumber);

    /**
     * The request content type comes from the RequestBody; this header sets only the accepted
     * reply type.
     */
    @Headers("Accept: application/json; charset=UTF-8")
    @POST("GetParentsLoginTokenBase64")
    Call<ParentsLoginResponse> addParentsLogin(@Body RequestBody addParentsLogin);

    /**
     * The date query is passed through as it is; nothing here formats it, so it must already match
     * what the server expects.
     */
    @GET("GetMonthlyAttendances/{memid}")
    Call<AttendanceResponse> getAttendanceMonthWise(@Path(value = "memid",encoded = true)String memberId,
                                                    @Query(value = "date",encoded = true)String date);

    @GET("GetDailyAttendance/{memid}")
    Call<DailyAttendanceResponse> getDailyAttendance(@Path(value = "memid",encoded = true)String memid,
                                                     @Query(value = "date",encoded = true)String date);

    /**
     * The timetable is keyed by standard in the path, with division and company key as queries;
     * Retrofit leaves a query out of the URL when its value is null.
     */
    @GET("GetTimetables/{std}")
    Call<TimeTableResponse> getTimeTable(@Path(value = "std",encoded = true)String std,
                                         @Query(value = "division",encoded = true)String Division,
                                         @Query(value = "cmpkey",encoded = true)String Cmpkey);

    @GET("GetFees/{memid}")
    Call<FeesResponse> getFees(@Path(value = "memid",encoded = true)String memid);

    @GET("GetMonthlyTests/{memid}")
    Call<TestResponse> getMonthlyTest(@Path(value = "memid",encoded = true)String memid,
                                      @Query(value = "date",encoded = true)String date);

    /**
     * addLeave and addNotice both use AddLeaveResponse as their reply type.
     */
    @Headers("Accept: application/json; charset=UTF-8")
    @POST("SetLeave")
    Call<AddLeaveResponse> addLeave(@Body RequestBody addLeave);

    @GET("GetLeaves/{memid}")
    Call<LeaveResponse> getLeave(@Path(value = "memid",encoded = true)String memid);


    /**
     * getNotices and getAllNotices take the same three values and return the same type; they
     * differ only in the endpoint called.
     */
    @GET("GetNotices/{memid}")
    Call<ChatResponse> getNotices(@Path(value = "memid",encoded = true)String memid,
                                  @Query(value = "cmpkey",encoded = true)String Cmpkey,
                                  @Query(value = "mobile",encoded = true)String Mobile);

    @GET("GetAllNotices/{memid}")
    Call<ChatResponse> getAllNotices(@Path(value = "memid",encoded = true)String memid,
                                     @Query(value = "cmpkey",encoded = true)String Cmpkey,
                                     @Query(value = "mobile",encoded = true)String Mobile);

    @Headers("Accept: application/json; charset=UTF-8")
    @POST("SetNotices")
    Call<AddLeaveResponse> addNotice(@Body RequestBody notice);
}
