/*
 * Builds a home screen from two sources: the student's photo, name and class come from the
 * launching intent's extras, and the company or school details are loaded into shared fields. When
 * a connection is available those company details come from a Retrofit call and are cached in the
 * local database by companyKey; otherwise the first cached row for that key is used. Taps on the
 * four menu tiles open other screens and forward the stored fields as extras. A popup menu behind
 * the logout icon asks for confirmation, then clears local data and restarts at the login screen.
 */
package com.bratelix;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelix.database.DatabaseHandler;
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

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmsHomeScreen extends Activity implements View.OnClickListener {

    RelativeLayout lvContactUs,lvChatMessages,lvProfile,lvFacilities;
    LinearLayout lvMenu1,lvMenu2,lvMenu3;
    CircleImageView ivProfileImage;
    GujaratiTextView tvStudentNameHome, tvClassDivision, tvSchoolName;
    ImageView ivSchoolLogo,ivPageHeader;
    /**
     * Filled from the launching intent in onCreate; getStringExtra returns null for any missing
     * extra, so these can hold null even though they start as empty strings.
     */
    String companyKey = "";
    String studentName = "";
    String standard = "";
    String division = "";
    String memberId = "";
    /**
     * Company details shared between the network callback, the offline cache path and onClick.
     * They stay empty strings until one of those paths fills them, so a tile tapped before then
     * forwards empty values.
     */
    String Address = "", City = "", Country = "", District = "", Email = "", GPSLocation = "", Mobile = "", Name = "", Owner = "", Pincode = "", State = "", Website = "",companyId="";
    /**
     * Base64 text of the student photo, decoded for the header image and also forwarded unchanged
     * to ProfileActivity.
     */
    String bytes="";
    TextView tvLoading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android throws if a feature is
        // requested after the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.msghomescreen);

        lvContactUs = findViewById(R.id.lvContactUs);
        lvChatMessages = findViewById(R.id.lvChatMessages);
        lvProfile = findViewById(R.id.lvProfile);
        lvFacilities = findViewById(R.id.lvFacilities);
        lvContactUs.setOnClickListener(this);
        lvChatMessages.setOnClickListener(this);
        lvFacilities.setOnClickListener(this);
        lvProfile.setOnClickListener(this);

        ivProfileImage = findViewById(R.id.ivProfileImage);
        tvStudentNameHome = findViewById(R.id.tvStudentNameHome);
        tvClassDivision = findViewById(R.id.tvClassDivision);
        ivSchoolLogo = findViewById(R.id.ivSchoolLogo);
        tvSchoolName = findViewById(R.id.tvSchoolName);
        ivPageHeader = findViewById(R.id.ivPageHeader);

        // These extras are read only after the views are bound, and callData needs companyKey to
        // query both the server and the cache.
        companyKey = getIntent().getStringExtra("companyKey");
        studentName = getIntent().getStringExtra("studentName");
        standard = getIntent().getStringExtra("standard");
        division = getIntent().getStringExtra("division");
        memberId = getIntent().getStringExtra("memberId");
         bytes = getIntent().getStringExtra("byteArray");
        lvMenu1 = findViewById(R.id.lvMenu1);
        lvMenu2 = findViewById(R.id.lvMenu2);


        // A malformed photo string only leaves the default image in place, because the exception
        // is caught and logged.
        try {
            if (bytes!=null && !bytes.isEmpty()) {
                ivProfileImage.setImageBitmap(decodeBase64(bytes));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvStudentNameHome.setText(studentName);
        // Builds the class label; for example, with standard "5" and division "A" it becomes the
        // class_ string, a space, then "5 - A".
        tvClassDivision.setText(getString(R.string.class_).concat(" ").concat(standard.concat(" - ").concat(division)));

        // Called last so that companyKey and every view used by both loading paths are already
        // set.
        callData();
    }

    public void callData() {
        // Online, the details arrive asynchronously in getCompanyDetails; offline, they are read
        // synchronously from the cache below.
        if (Validator.isInternetConnected(SmsHomeScreen.this)) {
            getCompanyDetails();
        } else {
            // Only the first cached row is used; a null or empty list leaves the fields as they
            // are and the header blank.
            List<CompanyDetails> list = new DatabaseHandler(SmsHomeScreen.this).getCompanyDetails(companyKey);
            if (list != null) {
                if (list.size() > 0) {
                    Address = list.get(0).getAddress();
                    City = list.get(0).getCity();
                    Country = list.get(0).getCountry();
                    District = list.get(0).getDistict();
                    Email = list.get(0).getEmail();
                    GPSLocation = list.get(0).getGPSLocation();
                    Mobile = list.get(0).getMobile();
                    Name = list.get(0).getSchoolName();
                    Owner = list.get(0).getOwner();
                    Pincode = list.get(0).getPincode();
                    State = list.get(0).getState();
                    Website = list.get(0).getWebsite();
                    companyId=list.get(0).getCompanyId();


                    // The page header is stored as Base64 text; the same decode-and-catch pattern
                    // as the profile photo is used here.
                    if (list.get(0).getPageHeader() != null && !list.get(0).getPageHeader().isEmpty()) {
                        try {
                            ivPageHeader.setImageBitmap(decodeBase64(list.get(0).getPageHeader()));
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    tvSchoolName.setText((list.get(0).getSchoolName()));
                }
            }

        }

        // Attached after the online/offline branch, so the logout icon works whichever path ran.
        findViewById(R.id.ivLogoutHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(findViewById(R.id.ivLogoutHome));
            }
        });
    }

    public void showPopup(View v) {
        // Anchors the popup to the logout icon that was passed in.
        PopupMenu popup = new PopupMenu(SmsHomeScreen.this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.actions, popup.getMenu());
        popup.show();
        // Every item in the actions menu leads to the same confirmation, since the clicked item is
        // never inspected.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Removes the stored students and this member's chats before
                                // clearing preferences, so nothing tied to the session is kept
                                // locally.
                                new DatabaseHandler(SmsHomeScreen.this).DeleteAllStudents();
                                new DatabaseHandler(SmsHomeScreen.this).DeleteAllChatMemberWise(memberId);
                                new CustomToast().ShowCustomToast(getString(R.string.logout_success), getApplicationContext());
                                PreferencesHandler.clearPreferences(SmsHomeScreen.this);
                                // The clear-task and new-task flags drop this activity's task, so
                                // Back from the login screen cannot return here.
                                startActivity(new Intent(SmsHomeScreen.this, LoginScreen.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                finish();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(SmsHomeScreen.this);
                // The same listener handles both buttons; "No" falls into BUTTON_NEGATIVE and only
                // closes the dialog.
                builder.setMessage("Are you sure you want to logout?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();

                // Returning true marks the menu click as handled.
                return true;
            }
        });
    }

    //convert Base64 string to bitmap
    public static Bitmap decodeBase64(String input) {
        // Base64.decode throws IllegalArgumentException on bad input, and decodeByteArray returns
        // null when the bytes are not an image; callers wrap this call in try/catch.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    void getCompanyDetails() {
        // Shows the progress view and blocks touches on the whole window. Both onResponse and
        // onFailure clear this state; without that, the screen would stay unresponsive.
        findViewById(R.id.lvProgress).setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Requests the details for companyKey; enqueue runs the call off the main thread and
        // delivers both callbacks back on it.
        Call<CompanyDetailsResponse> call = NetworkClient.getClient().create(NetworkService.class).getCompanyDetails(companyKey);
        call.enqueue(new Callback<CompanyDetailsResponse>() {
            @Override
            public void onResponse(@NonNull Call<CompanyDetailsResponse> call, @NonNull Response<CompanyDetailsResponse> response) {
                // The progress view and touch block are cleared first, whatever the response
                // contains.
                findViewById(R.id.lvProgress).setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                CompanyDetailsResponse companyDetailsResponse = response.body();

                // The menu rows animate in on any response, including unsuccessful ones or a null
                // body.
                GeneralAnimation.fallDown(lvMenu1, SmsHomeScreen.this);
                GeneralAnimation.fallDown(lvMenu2, SmsHomeScreen.this);
                // Fields are updated only when the body exists, success equals 1, and at least one
                // company is returned; only the first entry is used.
                if (companyDetailsResponse != null && companyDetailsResponse.getSuccess() == 1) {
                    if (companyDetailsResponse.getCompanyDetails() != null && companyDetailsResponse.getCompanyDetails().size() > 0) {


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
                        companyId=companyDetailsResponse.getCompanyDetails().get(0).getCompanyId();
                        // Stored in a static on Constants, so other screens can read the dealer
                        // type after this response.
                        Constants.Dealer_Type=companyDetailsResponse.getCompanyDetails().get(0).getDealerType();
                        Log.i("GetDisplay==>", "" + companyDetailsResponse.getCompanyDetails().get(0).getDisplayType());

                        if (companyDetailsResponse.getCompanyDetails().get(0).getPageHeader() != null && !companyDetailsResponse.getCompanyDetails().get(0).getPageHeader().isEmpty()) {
                            try {
                                ivPageHeader.setImageBitmap(decodeBase64(companyDetailsResponse.getCompanyDetails().get(0).getPageHeader()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        tvSchoolName.setText((companyDetailsResponse.getCompanyDetails().get(0).getSchoolName()));

                        // Deleting before adding keeps the cache at a single row per companyKey,
                        // which the offline path reads as entry 0.
                        new DatabaseHandler(SmsHomeScreen.this).DeleteCompanyDetails(companyKey);
                        new DatabaseHandler(SmsHomeScreen.this).addCompanyDetails(companyKey, Address, City, Country, District, Email, GPSLocation, Mobile, Name, Owner, Pincode, State, Website,
                                companyDetailsResponse.getCompanyDetails().get(0).getPageHeader(), companyId);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CompanyDetailsResponse> call, @NonNull Throwable throwable) {
                // On failure only the loading state is cleared; the fields keep whatever values
                // they already had.
                findViewById(R.id.lvProgress).setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tile opens its screen with a shared enter animation; unknown ids fall to default
        // and do nothing.
        switch(v.getId()) {
            case R.id.lvChatMessages:
                // companyId is an empty string until company details have loaded from either
                // source.
                startActivity(new Intent(SmsHomeScreen.this, ChatActivity.class)
                        .putExtra("memberId", memberId)
                        .putExtra("companyKey", companyKey)
                        .putExtra("standard", standard)
                        .putExtra("division", division)
                        .putExtra("companyId", companyId));
                overridePendingTransition(R.anim.enter, R.anim.enter);
                break;
            case R.id.lvContactUs:
                // Forwards the company fields as separate string extras under their own names.
                startActivity(new Intent(SmsHomeScreen.this, ContactUs.class)
                        .putExtra("Address", Address)
                        .putExtra("City", City)
                        .putExtra("Country", Country)
                        .putExtra("District", District)
                        .putExtra("Email", Email)
                        .putExtra("GPSLocation", GPSLocation)
                        .putExtra("Mobile", Mobile)
                        .putExtra("Name", Name)
                        .putExtra("Owner", Owner)
                        .putExtra("Pincode", Pincode)
                        .putExtra("State", State)
                        .putExtra("Website", Website));
                overridePendingTransition(R.anim.enter, R.anim.enter);
                break;

            case R.id.lvProfile:
                // Apart from the photo, name and class, the profile extras are copied straight
                // from this activity's launching intent at tap time, so a missing extra passes on
                // as null.
                startActivity(new Intent(SmsHomeScreen.this, ProfileActivity.class)
                        .putExtra("studentPhoto", bytes)
                        .putExtra("studentName", studentName)
                        .putExtra("standard", standard)
                        .putExtra("division", division)
                        .putExtra("mobile1", getIntent().getStringExtra("mobile1"))
                        .putExtra("mobile2", getIntent().getStringExtra("mobile2"))
                        .putExtra("mobile3", getIntent().getStringExtra("mobile3"))
                        .putExtra("email", getIntent().getStringExtra("email"))
                        .putExtra("grNumber", getIntent().getStringExtra("grNumber"))
                        .putExtra("rollNumber", getIntent().getStringExtra("rollNumber"))
                        .putExtra("dob", getIntent().getStringExtra("dob"))
                        .putExtra("address", getIntent().getStringExtra("address"))
                        .putExtra("admissionDate", getIntent().getStringExtra("admissionDate")));
                overridePendingTransition(R.anim.enter, R.anim.enter);
                break;
            case R.id.lvFacilities:
                // Facilities needs only companyKey and does not wait for company details.
                startActivity(new Intent(SmsHomeScreen.this, FacilitiesActivity.class).putExtra("companyKey", companyKey));
                overridePendingTransition(R.anim.enter, R.anim.enter);
                break;
            default:
                break;
        }
    }
}
