/*
 * Shows a school's contact details taken from string extras of the launching intent, and a map
 * marker at the coordinates in the GPSLocation extra. onCreate fills the text views, adds a banner
 * ad for the FREE dealer type, stores GPSLocation and asks the map fragment for its map. The
 * fragment later calls onMapReady, which reads the stored location.
 */
package com.bratelix;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bratelix.utils.Constants;
import com.bratelix.utils.GujaratiTextView;

public class ContactUs extends AppCompatActivity implements OnMapReadyCallback {

    GujaratiTextView schoolName,ownerName,address,mobileNumber,emailAddress,website;
    /**
     * This is expected as "lat,lon"; it is set in onCreate before the map is requested, so
     * onMapReady sees the value.
     */
    String GPSLocation = "";
    @Override
    @SuppressLint("SetTextI18n")
 protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        
        // IF ADS NEEDS TO BE ADDED
        if(Constants.Dealer_Type.equals("FREE"))
        {
            // The ad area and banner appear only when Constants.Dealer_Type is exactly "FREE".
            LinearLayout adsLayout = findViewById(R.id.adslayout);
            adsLayout.setVisibility(View.VISIBLE);
            
            BAnnerAd();
        }
        
        findViewById(R.id.lvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        schoolName = findViewById(R.id.schoolName);
        ownerName = findViewById(R.id.ownerName);
        address = findViewById(R.id.address);
        mobileNumber = findViewById(R.id.mobileNumber);
        emailAddress = findViewById(R.id.emailAddress);
        website = findViewById(R.id.website);
        schoolName.setText(getIntent().getStringExtra("Name"));
        ownerName.setText(getIntent().getStringExtra("Owner"));
        address.setText(getIntent().getStringExtra("Address"));
        mobileNumber.setText(getIntent().getStringExtra("Mobile"));
        emailAddress.setText(getIntent().getStringExtra("Email"));
        website.setText(getIntent().getStringExtra("Website"));
        GPSLocation = getIntent().getStringExtra("GPSLocation");


        // getMapAsync calls onMapReady on this activity once the map is ready.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        // With no location, no marker is placed. Otherwise the text is split on commas and needs
        // two non-empty parts, and any further parts are ignored. For example, "1.5,2.25" gives
        // lat 1.5 and lon 2.25. parseDouble trims surrounding spaces but throws
        // NumberFormatException on non-numeric text, and nothing here catches it.
        if (GPSLocation != null && !GPSLocation.isEmpty()) {
            String[] gpsValues = GPSLocation.split(",");
            if (gpsValues.length > 1 && !gpsValues[0].isEmpty() && !gpsValues[1].isEmpty()) {
                double lat = Double.parseDouble(gpsValues[0]);
                double lon = Double.parseDouble(gpsValues[1]);
                LatLng schoolLocation = new LatLng(lat, lon);
                googleMap.addMarker(new MarkerOptions().position(schoolLocation).title(getIntent().getStringExtra("Name")));
                // The camera first centres on the marker, then animates to zoom level 14 at the
                // same point.
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(schoolLocation));

                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(schoolLocation, 14));
            }
        }
    }
    
    
     // BANNER ADS API
    public void BAnnerAd(){
        // Creates a 50dp-high banner for the given placement id, adds it to banner_container, then
        // requests an ad.
        AdView adView = new AdView(this, "YOUR_FB_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);
        // Add the ad view to your activity layout
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();
    }
}
