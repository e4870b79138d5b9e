/*
 * Shows a company's facilities page inside a WebView. On create it reads the companyKey extra and
 * requests GetCompanyFacilty/<key> through AsyncHttpsRequest, with this activity as the listener.
 * completeTask then takes the "Link" field from the JSON reply and passes it to LoadUrl. For FREE
 * dealers an interstitial ad is also loaded and shown as soon as it arrives, and onDestroy
 * releases it. The wv and progressBar fields are only assigned in LoadUrl, so myWebClient's
 * callbacks depend on LoadUrl having run.
 */
package com.bratelix;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.bratelix.httpclient.AsyncHttpsRequest;
import com.bratelix.httpclient.CompleteTaskListner;
import com.bratelix.utils.Constants;
import com.bratelix.utils.CustomToast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FacilitiesActivity extends AppCompatActivity implements CompleteTaskListner
{
    WebView wv;
    ProgressBar progressBar;
    String companyKey;
    InterstitialAd interstitialAd;
    private static final String TAG = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facilities);

        // Only FREE dealers get the interstitial, and its load starts before the facility request
        // below, so the two run side by side.
        if(Constants.Dealer_Type.equals("FREE")) {
            FullAd();
        }
        // The key becomes the last path segment of the request, so key 42 gives WebservicePath
        // followed by GetCompanyFacilty/42.
        companyKey=getIntent().getStringExtra("companyKey");

        findViewById(R.id.lvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getFacility(Constants.WebservicePath + "GetCompanyFacilty/"+companyKey);
    }

    public void getFacility(String url)
    {
        // No pairs are added here; the company key travels in the URL itself.
        ArrayList<Pair<String, String>> pairs = new ArrayList<>();

        // Passing this activity as the listener routes the reply to completeTask below.
        new AsyncHttpsRequest("Please Wait..", FacilitiesActivity.this, pairs, this, 1, true).execute(url);
    }
    /**
     * Looks up the views here rather than in onCreate, so the progressBar that myWebClient uses is
     * set only once a link has arrived.
     */
    public void LoadUrl(String url)
    {
        wv = findViewById(R.id.webview);
        progressBar=findViewById(R.id.progressBar);
        // Installing the client keeps page navigation inside this WebView.
        wv.setWebViewClient(new myWebClient());
        wv.getSettings().setJavaScriptEnabled(true);

        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setDisplayZoomControls(false);
        wv.loadUrl(url);
    }
    /**
     * A reply such as {"Link": "<page address>"} loads that page, while malformed JSON or a
     * missing "Link" key makes getString throw. That case is caught below, so no page loads and a
     * toast is shown instead.
     */
    @Override
    public void completeTask(String response, int responseStatus) throws JSONException {
        Log.i("Response==>",response);

        try {
            JSONObject object=new JSONObject(response);
            LoadUrl(object.getString("Link"));
        } catch (JSONException e) {
            e.printStackTrace();
            // Looked up directly because the progressBar field is only assigned in LoadUrl, which
            // was not reached.
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            new CustomToast().ShowCustomToast(getString(R.string.server_error), getApplicationContext());
        }
    }
    /**
     * Shows the progress bar when the user follows a link in the page and hides it when a page
     * finishes loading.
     */
    public class myWebClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            // Returning true after loadUrl tells the WebView this method has handled the
            // navigation itself.
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }

    public void FullAd() {

        interstitialAd = new InterstitialAd(FacilitiesActivity.this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            // A failed load is only logged, so the screen carries on without an ad.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            // The ad is shown the moment it finishes loading, over whatever this screen displays
            // at that point.
            @Override
            public void onAdLoaded(Ad ad) {

                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {

                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };
        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        // A destroyed ad calls no listener, so it can't show over a finished screen.
        if (interstitialAd != null) {
            // The field is null for dealers other than FREE, since only FullAd assigns it.
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
