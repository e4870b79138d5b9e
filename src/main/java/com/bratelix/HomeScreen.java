/*
 * Shows a logged-in student's home dashboard: it reads the student's identity and profile fields
 * from the launching Intent, shows the name, class/division and an optional Base64 photo, and
 * wires tiles that open feature screens with the matching extras. On creation it sends the current
 * timestamp to the server's SetLastVisit endpoint through AsyncHttpsRequest, whose reply comes
 * back to completeTask. School details come from Retrofit when online, which also replaces the
 * stored copy for the company key, or from the local database when offline. Either path fills the
 * shared fields that the Contact Us and chat tiles read when clicked. A confirmed logout clears
 * local student and chat rows and preferences, then restarts at the login screen.
 */
package com.bratelix;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bratelix.database.DatabaseHandler;
import com.bratelix.httpclient.AsyncHttpsRequest;
import com.bratelix.httpclient.CompleteTaskListner;
import com.bratelix.model.CompanyDetails;
import com.bratelix.model.CompanyDetailsResponse;
import com.bratelix.network.NetworkClient;
import com.bratelix.network.NetworkService;
import com.bratelix.utils.Constants;
import com.bratelix.utils.CustomToast;
import com.bratelix.utils.GeneralAnimation;
import com.bratelix.utils.GujaratiTextView;
import com.bratelix.utils.PreferencesHandler;
import com.bratelix.utils.Validator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

public class HomeScreen extends AppCompatActivity implements CompleteTaskListner {

    ImageView ivSchoolLogo,ivPageHeader;
    GujaratiTextView tvSchoolName;
    /**
     * The school fields start as empty strings, so a tile clicked before any details have loaded
     * passes empty extras; the student fields are overwritten in onCreate from Intent extras,
     * which are null when the launcher did not supply them.
     */
    String companyKey = "",studentName="",standard="",division="",memberId="",Owner = "",Pincode = "",companyId = "",
            bytes="",Address = "",City = "",Country = "",District = "",Email = "",GPSLocation = "",Mobile = "",Name = "",
            State = "",Website = "";
    CircleImageView ivProfileImage;
    GujaratiTextView tvStudentNameHome,tvClassDivision;
    TextView tvLoading;
    LinearLayout lvMenu1,lvMenu2,lvMenu3;
    private Calendar calendar;
    private DatePicker datePicker;
    /**
     * year through second capture the moment of creation and are used only to build the visit
     * timestamp sent in onCreate.
     */
    private int year, month, day, hour, minute, second,hourofday;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home_screen);

        // Views are looked up only after setContentView; findViewById would return null before the
        // layout is inflated.
        ivProfileImage = findViewById(R.id.ivProfileImage);
        tvStudentNameHome = findViewById(R.id.tvStudentNameHome);
        tvClassDivision = findViewById(R.id.tvClassDivision);
        ivSchoolLogo = findViewById(R.id.ivSchoolLogo);
        tvSchoolName = findViewById(R.id.tvSchoolName);
        tvLoading = findViewById(R.id.tvLoading);
        ivPageHeader = findViewById(R.id.ivPageHeader);
        lvMenu1 = findViewById(R.id.lvMenu1);
        lvMenu2 = findViewById(R.id.lvMenu2);
        lvMenu3 = findViewById(R.id.lvMenu3);

        // These keys must match the extras put by the launching activity; memberId, standard,
        // division and companyKey are then forwarded to the feature screens.
        companyKey = getIntent().getStringExtra("companyKey");
        studentName = getIntent().getStringExtra("studentName");
        standard = getIntent().getStringExtra("standard");
        division = getIntent().getStringExtra("division");
        memberId = getIntent().getStringExtra("memberId");
        Log.i("MemberId==>",memberId);

        // Get Current Date

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        // Builds the timestamp as year-month-day hour:minute:second with no zero padding, so
        // minute 7 appears as 7, not 07.
        String d = String.valueOf(year).concat("-");
        // Calendar.MONTH is zero-based, hence the +1: a MONTH value of 0 is written as 1 and 11 as
        // 12.
        String date = d.concat(String.valueOf(month+1).concat("-").concat(String.valueOf(day))).concat(" ").concat(String.valueOf(hour).concat(":").concat(String.valueOf(minute).concat(":").concat(String.valueOf(second))));
        Log.i("TestingData==>","ID=>"+memberId+"date=>"+date);

        // Update Last Date On Server

        getVisites(memberId,date);

        // The Base64 photo string is kept in a field because the profile tile later forwards it
        // unchanged as studentPhoto.
        bytes = getIntent().getStringExtra("byteArray");
        try {
            // A null or empty string skips decoding and leaves the layout's default image; a
            // malformed string is caught below, so the screen still opens.
            if (bytes != null && !bytes.isEmpty()) {
                ivProfileImage.setImageBitmap(decodeBase64(bytes));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvStudentNameHome.setText(studentName);
        // Builds the label from the class_ string, then standard and division, e.g. standard "5"
        // and division "B" give "<class_> 5 - B".
        tvClassDivision.setText(getString(R.string.class_).concat(" ").concat(standard.concat(" - ").concat(division)));

        // Each tile starts its screen and then calls overridePendingTransition, which must follow
        // startActivity to affect that transition; the same enter animation is used for both the
        // entering and exiting screen.
        findViewById(R.id.attendanceLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeScreen.this,AttendanceActivity.class).putExtra("memberId",memberId));
                overridePendingTransition(R.anim.enter , R.anim.enter);
            }
        });

        findViewById(R.id.lvTestHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeScreen.this,TestActivity.class).putExtra("memberId",memberId));
                overridePendingTransition(R.anim.enter , R.anim.enter);
            }
        });

        findViewById(R.id.lvFees).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeScreen.this,FeesReceived.class).putExtra("memberId",memberId));
                overridePendingTransition(R.anim.enter , R.anim.enter);
            }
        });

        findViewById(R.id.lvLeave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leave needs the company key as well as the member id, unlike attendance, tests
                // and fees, which get only memberId.
                startActivity(new Intent(HomeScreen.this,LeaveActivity.class).putExtra("memberId",memberId).putExtra("companyKey",companyKey));
                overridePendingTransition(R.anim.enter , R.anim.enter);
            }
        });

        findViewById(R.id.lvChatMessages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // companyId is read when the tile is tapped, so it is empty until the company
                // details have arrived from the network or the database.
                startActivity(new Intent(HomeScreen.this,ChatActivity.class).putExtra("memberId",memberId).putExtra("companyKey",companyKey).putExtra("standard",standard).putExtra("division",division).putExtra("companyId",companyId));
                overridePendingTransition(R.anim.enter , R.anim.enter);
            }
        });

        findViewById(R.id.lvContactUs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All twelve values are read from the fields at click time; before details load,
                // ContactUs receives empty strings.
                startActivity(new Intent(HomeScreen.this,ContactUs.class).putExtra("Address",Address).putExtra("City",City)
                .putExtra("Country",Country).putExtra("District",District).putExtra("Email",Email).putExtra("GPSLocation",GPSLocation)
                .putExtra("Mobile",Mobile).putExtra("Name",Name).putExtra("Owner",Owner).putExtra("Pincode",Pincode).putExtra("State",State)
                .putExtra("Website",Website));
                overridePendingTransition(R.anim.enter , R.anim.enter);
            }
        });

        findViewById(R.id.lvTimeTable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timetable is looked up by class, division and company key, so no memberId is
                // passed.
                startActivity(new Intent(HomeScreen.this,TimeTableActivity.class).putExtra("standard",standard).putExtra("division",division).putExtra("companyKey",companyKey));
                overridePendingTransition(R.anim.enter , R.anim.enter);
            }
        });

        findViewById(R.id.lvFacilities).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeScreen.this,FacilitiesActivity.class).putExtra("companyKey",companyKey));
                overridePendingTransition(R.anim.enter , R.anim.enter);
            }
        });

        findViewById(R.id.ivLogoutHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the logout icon itself, so the menu opens next to it.
                showPopup(findViewById(R.id.ivLogoutHome));
            }
        });

        findViewById(R.id.lvProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact numbers, email, GR and roll numbers, birth date, address and
                // admission date are not stored here; they are copied straight from this
                // activity's own Intent. This tile sets no custom transition.
                startActivity(new Intent(HomeScreen.this,ProfileActivity.class).putExtra("studentPhoto",bytes)
                        .putExtra("studentName",studentName).putExtra("standard",standard).putExtra("division",division)
                        .putExtra("mobile1",getIntent().getStringExtra("mobile1")).putExtra("mobile2",getIntent().getStringExtra("mobile2"))
                        .putExtra("mobile3",getIntent().getStringExtra("mobile3")).putExtra("email",getIntent().getStringExtra("email"))
                        .putExtra("grNumber",getIntent().getStringExtra("grNumber")).putExtra("rollNumber",getIntent().getStringExtra("rollNumber"))
                        .putExtra("dob",getIntent().getStringExtra("dob")).putExtra("address",getIntent().getStringExtra("address"))
                        .putExtra("admissionDate",getIntent().getStringExtra("admissionDate")));
            }
        });

        // Online, details come from the server; offline, only the cached copy is used and the
        // network request is never attempted.
        if(Validator.isInternetConnected(HomeScreen.this)) {
            getCompanyDetails();
        }else {
            // Only the first cached row for companyKey is used; if none exists, the fields stay
            // empty and the school name is not set. The menu fall-down animation runs only in the
            // network callback, not on this path.
            List<CompanyDetails> companyDetails = new DatabaseHandler(HomeScreen.this).getCompanyDetails(companyKey);
            if(companyDetails != null && companyDetails.size() > 0){
                Address = companyDetails.get(0).getAddress();
                City = companyDetails.get(0).getCity();
                Country = companyDetails.get(0).getCountry();
                District = companyDetails.get(0).getDistict();
                Email = companyDetails.get(0).getEmail();
                GPSLocation = companyDetails.get(0).getGPSLocation();
                Mobile = companyDetails.get(0).getMobile();
                Name = companyDetails.get(0).getSchoolName();
                Owner = companyDetails.get(0).getOwner();
                Pincode = companyDetails.get(0).getPincode();
                State = companyDetails.get(0).getState();
                Website = companyDetails.get(0).getWebsite();
                companyId = companyDetails.get(0).getCompanyId();

                // The page header is stored as a Base64 string; an empty or null value leaves the
                // header image as laid out.
                if (companyDetails.get(0).getPageHeader() != null && !companyDetails.get(0).getPageHeader().isEmpty()) {
                    try {
                        ivPageHeader.setImageBitmap(decodeBase64(companyDetails.get(0).getPageHeader()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                tvSchoolName.setText(companyDetails.get(0).getSchoolName());
            }
        }
    }

    /**
     * Sends the visit time for a member to the SetLastVisit endpoint, with the id in the path and
     * the timestamp as the visitdate query value. The preference read is only logged and is not
     * part of the request.
     */
    public void getVisites(String memberid,String date) {
        PreferencesHandler preferencesHandler = new PreferencesHandler();
        Log.i("TestingData==>","CompanyKey==>"+preferencesHandler.getStringPreference(getApplicationContext(), "COMPANY_ID"));
        String url =  Constants.WebservicePath + "SetLastVisit/" + memberid + "?visitdate=" + date;
        ArrayList<Pair<String, String>> postParam = new ArrayList<Pair<String, String>>();
        // The request carries an empty parameter list and request type 1, and passes this activity
        // as the listener, so its reply arrives in completeTask with RequestType 1.
        AsyncHttpsRequest asyncHttpsRequest = new AsyncHttpsRequest("Please Wait..", this,
                postParam, this, 1, true);
        asyncHttpsRequest.execute(url);
    }

    void getCompanyDetails(){
        // The progress panel and FLAG_NOT_TOUCHABLE block input to the whole window until one of
        // the two callbacks clears them; any new exit path from the callback must clear the flag
        // too, or the screen stays unresponsive.
        findViewById(R.id.lvProgress).setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        tvLoading.setText(getString(R.string.getting_company_details));
        // enqueue runs the call in the background, and on Android Retrofit delivers onResponse and
        // onFailure on the main thread, so the views can be updated directly.
        NetworkClient.getClient().create(NetworkService.class).getCompanyDetails(companyKey).enqueue(new retrofit2.Callback<CompanyDetailsResponse>() {
            @Override
            public void onResponse(@NonNull Call<CompanyDetailsResponse> call, @NonNull Response<CompanyDetailsResponse> response) {
                findViewById(R.id.lvProgress).setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // body() is null for a non-success HTTP status; in that case the progress is
                // cleared and the menus animate, but no fields change.
                CompanyDetailsResponse companyDetailsResponse = response.body();
                GeneralAnimation.fallDown(lvMenu1, HomeScreen.this);
                GeneralAnimation.fallDown(lvMenu2, HomeScreen.this);
                GeneralAnimation.fallDown(lvMenu3,HomeScreen.this);
                if(companyDetailsResponse != null){
                    // Details are applied only when the server sets success to 1 and returns at
                    // least one entry; only the first entry is used.
                    if(companyDetailsResponse.getSuccess() == 1){
                        if(companyDetailsResponse.getCompanyDetails() != null && companyDetailsResponse.getCompanyDetails().size() > 0){
                            Address = companyDetailsResponse.getCompanyDetails().get(0).getAddress();
                            City = companyDetailsResponse.getCompanyDetails().get(0).getCity();
                            Country = companyDetailsResponse.getCompanyDetails().get(0).getCountry();
                            District = companyDetailsResponse.getCompanyDetails().get(0).getDistict();
                            Email = companyDetailsResponse.getCompanyDetails().get(0).getEmail();
                            GPSLocation = companyDetailsResponse.getCompanyDetails().get(0).getGPSLocation();
                            Mobile = companyDetailsResponse.getCompanyDetails().get(0).getMobile();
                            Name = companyDetailsResponse.getCompanyDetails().get(0).getSchoolName();
                            Owner = companyDetailsResponse.getCompanyDetails().get(0).getOwner();
                            Pincode = companyDetailsResponse.getCompanyDetails().get(0).getPincode();
                            State = companyDetailsResponse.getCompanyDetails().get(0).getState();
                            Website = companyDetailsResponse.getCompanyDetails().get(0).getWebsite();
                            companyId = companyDetailsResponse.getCompanyDetails().get(0).getCompanyId();
                            // Dealer_Type is a static value in Constants, so it stays set for
                            // every screen that reads it for the rest of the process.
                            Constants.Dealer_Type = companyDetailsResponse.getCompanyDetails().get(0).getDealerType();
                            Log.i("GetDisplay==>", "" + companyDetailsResponse.getCompanyDetails().get(0).getDisplayType());

                            if (companyDetailsResponse.getCompanyDetails().get(0).getPageHeader() != null && !companyDetailsResponse.getCompanyDetails().get(0).getPageHeader().isEmpty()) {
                                try {
                                    ivPageHeader.setImageBitmap(decodeBase64(companyDetailsResponse.getCompanyDetails().get(0).getPageHeader()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            tvSchoolName.setText(companyDetailsResponse.getCompanyDetails().get(0).getSchoolName());

                            // Deleting before adding leaves a single cached row per company key
                            // for the offline branch of onCreate to read back.
                            new DatabaseHandler(HomeScreen.this).DeleteCompanyDetails(companyKey);
                            // The header is cached as the raw Base64 string from the response and
                            // is decoded again when read offline.
                            new DatabaseHandler(HomeScreen.this).addCompanyDetails(companyKey, Address,City, Country, District, Email, GPSLocation, Mobile, Name, Owner, Pincode, State, Website, companyDetailsResponse.getCompanyDetails().get(0).getPageHeader(), companyId);
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CompanyDetailsResponse> call, @NonNull Throwable t) {
                // On failure only the progress and touch block are cleared; this path does not
                // fall back to the database, so the fields stay empty unless filled earlier.
                findViewById(R.id.lvProgress).setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }

    /**
     * Inflates the actions menu on the given anchor; any item chosen opens the logout
     * confirmation, since the item is never checked.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this,v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.actions, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons share one listener, and which tells them apart; No only
                        // closes the dialog.
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Deletes all stored students, then this member's chat rows, then
                                // clears preferences, so nothing from the session remains locally
                                // before the login screen opens.
                                new DatabaseHandler(HomeScreen.this).DeleteAllStudents();
                                // delete chat details
                                new DatabaseHandler(HomeScreen.this).DeleteAllChatMemberWise(memberId);
                                new CustomToast().ShowCustomToast(getString(R.string.logout_success),getApplicationContext());
                                PreferencesHandler.clearPreferences(HomeScreen.this);
                                // CLEAR_TASK with NEW_TASK empties the back stack, so Back from
                                // the login screen cannot return to this dashboard; finish() also
                                // ends this instance.
                                startActivity(new Intent(HomeScreen.this,LoginScreen.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                finish();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreen.this);
                builder.setMessage("Are you sure you want to logout?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
                // Returning true marks the menu click as handled.
                return true;
            }
        });
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input.
     * decodeByteArray returns null if the bytes are not a supported image. Callers wrap this in
     * try/catch.
     */
    public static Bitmap decodeBase64(String input) {
        // With null from decodeByteArray, setImageBitmap(null) in a caller clears the image rather
        // than throwing.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    @Override
    public void completeTask(String result, int RequestType) throws JSONException
    {
        // The reply to the SetLastVisit request, the only request sent from this activity through
        // AsyncHttpsRequest, is only logged; nothing on screen depends on it.
        Log.i("Result==>",result);
    }

}
