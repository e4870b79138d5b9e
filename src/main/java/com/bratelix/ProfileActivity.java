/*
 * Shows one student's profile from Intent extras: onCreate reads thirteen string extras, writes
 * them into GujaratiTextView fields, decodes a Base64 photo into the circular image and lists up
 * to three phone numbers on separate lines. When Constants.Dealer_Type is "FREE" it reveals the ad
 * layout and loads a banner through BAnnerAd. The back row simply calls onBackPressed.
 */
package com.bratelix;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.bratelix.utils.Constants;
import com.bratelix.utils.GujaratiTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileActivity extends AppCompatActivity {
    CircleImageView profileImage;
    GujaratiTextView profileName, profileClass, profileBatch, tvEmail, tvPhone, tvGRNumber, tvRollNumber, tvBirthDate, tvAddress, tvAdmissionDate;
    /**
     * These defaults are all replaced in onCreate by getStringExtra, which returns null for a
     * missing key, so null checks below matter more than the initial values.
     */
    String
            studentPhoto = null,
            studentName = "",
            standard = "",
            division = "",
            mobile1 = "",
            mobile2 = "",
            mobile3 = "",
            email = "",
            grNumber = "",
            rollNumber = "",
            dob = "",
            address = "",
            admissionDate = "";

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profileactivity);

        if (Constants.Dealer_Type.equals("FREE")) {
            LinearLayout adslayout = findViewById(R.id.adslayout);
            adslayout.setVisibility(View.VISIBLE);
            BAnnerAd();
        }

        findViewById(R.id.lvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        profileImage = findViewById(R.id.profileImage);
        profileName = findViewById(R.id.profileName);
        profileClass = findViewById(R.id.profileClass);
        profileBatch = findViewById(R.id.profileBatch);
        tvEmail = findViewById(R.id.tvEmail);
        tvPhone = findViewById(R.id.tvPhone);
        tvGRNumber = findViewById(R.id.tvGRNumber);
        tvRollNumber = findViewById(R.id.tvRollNumber);
        tvAdmissionDate = findViewById(R.id.tvAdmissionDate);
        tvBirthDate = findViewById(R.id.tvBirthDate);
        tvAddress = findViewById(R.id.tvAddress);

        // The extra keys must match the ones the caller puts into the Intent; a mismatched key
        // yields null.
        studentPhoto = getIntent().getStringExtra("studentPhoto");
        studentName = getIntent().getStringExtra("studentName");
        standard = getIntent().getStringExtra("standard");
        division = getIntent().getStringExtra("division");
        mobile1 = getIntent().getStringExtra("mobile1");
        mobile2 = getIntent().getStringExtra("mobile2");
        mobile3 = getIntent().getStringExtra("mobile3");
        email = getIntent().getStringExtra("email");
        grNumber = getIntent().getStringExtra("grNumber");
        rollNumber = getIntent().getStringExtra("rollNumber");
        dob = getIntent().getStringExtra("dob");
        address = getIntent().getStringExtra("address");
        admissionDate = getIntent().getStringExtra("admissionDate");

        tvGRNumber.setText(grNumber);
        tvRollNumber.setText(rollNumber);

        tvAdmissionDate.setText(admissionDate);
        try {
            tvAdmissionDate.setText(admissionDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            tvBirthDate.setText(dob);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvAddress.setText(address);

        // With no photo extra the image view keeps whatever the layout gives it.
        if (studentPhoto != null && !studentPhoto.isEmpty())
            profileImage.setImageBitmap(decodeBase64(studentPhoto));


        profileName.setText(studentName);
        // standard and division must both be present, since String.concat throws
        // NullPointerException on a null argument; for example "5" and "A" give "Class : 5 - A".
        profileClass.setText("Class : ".concat(standard).concat(" - ").concat(division));

        tvEmail.setText(email);

        // Empty or missing second and third numbers are skipped, so mobile1 "111", mobile2 "" and
        // mobile3 "333" show "111\n333".
        tvPhone.setText(mobile1);
        if (mobile2 != null && !mobile2.isEmpty())
            tvPhone.append("\n".concat(mobile2));
        if (mobile3 != null && !mobile3.isEmpty())
            tvPhone.append("\n".concat(mobile3));

    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and BitmapFactory returns
     * null when the bytes are not a decodable image.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Creates a 50dp-high Audience Network banner, adds it to banner_container, then starts
     * loading it.
     */
    public void BAnnerAd() {
        AdView adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }
}
