/*
 * Shows a member's fees in two tabs: payments and received fees. On create it binds the views,
 * then either calls getFees or, when offline, shows the no-data panel with a no-internet message.
 * Try Again calls getFees again only when connected. getFees blocks touch, sends a Retrofit call
 * for the memberId extra, and in the callback re-enables touch. On success it splits the list by
 * fee type and hands each half as Gson JSON to PaidFragment and ReceivedFragment through
 * setupViewPager. A failed call, null body, non-1 success flag or empty list hides the main layout
 * and shows the no-data panel with a message.
 */
package com.bratelix;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.gson.Gson;
import com.bratelix.fragment.PaidFragment;
import com.bratelix.fragment.ReceivedFragment;
import com.bratelix.model.Fees;
import com.bratelix.model.FeesResponse;
import com.bratelix.network.NetworkClient;
import com.bratelix.network.NetworkService;
import com.bratelix.utils.Constants;
import com.bratelix.utils.CustomToast;
import com.bratelix.utils.Validator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeesReceived extends AppCompatActivity {
    TabLayout tabs;
    TextView tvNoDataFound,tvLoading,tvTotalFees,tvPendingFees;
    ViewPager viewPager;
    ImageView ivNoWifi;
    LinearLayout lvFeesMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fees_received);

        lvFeesMain = findViewById(R.id.lvFeesMain);
        ivNoWifi = findViewById(R.id.ivNoWifi);
        tvNoDataFound = findViewById(R.id.tvNoDataFound);
        tvLoading = findViewById(R.id.tvLoading);
        tvTotalFees = findViewById(R.id.tvTotalFees);
        tvPendingFees = findViewById(R.id.tvPendingFees);

        findViewById(R.id.lvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



        findViewById(R.id.buttonTryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When still offline the tap does nothing, and the no-internet panel stays as it
                // is.
                if (Validator.isInternetConnected(FeesReceived.this))
                getFees();

            }
        });

        tabs = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);

        if (Validator.isInternetConnected(FeesReceived.this)) {
            getFees();
        } else {

            // Hides the fee layout so that only the no-data panel is shown.
            lvFeesMain.setVisibility(View.GONE);
            findViewById(R.id.lvNoDataFound).setVisibility(View.VISIBLE);
            tvNoDataFound.setText(getString(R.string.no_internet_connection_found));
            ivNoWifi.setImageResource(R.drawable.no_wifi);
        }

        findViewById(R.id.payOnline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomToast().ShowCustomToast("Activation failed",getApplicationContext());
            }
        });
        // The banner container is made visible before BAnnerAd fills it.
        if(Constants.Dealer_Type.equals("FREE")) {
            findViewById(R.id.adslayout).setVisibility(View.VISIBLE);
            BAnnerAd();
        }
    }

    /**
     * Add data in the tab
     */
    private void setupViewPager(ViewPager viewPager, String listPaidJson, String listReceivedJson) {
        // Each fragment gets its list as a JSON string under the key "array". Tab order follows
        // add order: PAYMENT holds type 1 entries and FEES holds all others.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        PaidFragment paidFragment = new PaidFragment();
        Bundle paidBundle = new Bundle();
        paidBundle.putString("array", listPaidJson);
        paidFragment.setArguments(paidBundle);
        adapter.addFragment(paidFragment, "PAYMENT");

        ReceivedFragment receivedFragment = new ReceivedFragment();
        Bundle receivedBundle = new Bundle();
        receivedBundle.putString("array", listReceivedJson);
        receivedFragment.setArguments(receivedBundle);
        adapter.addFragment(receivedFragment, "FEES");

        viewPager.setAdapter(adapter);
    }

    /**
     * custom class for adding data in viewpager
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * The fragment list and the title list are parallel, so index i holds both the fragment
         * and the title of tab i. addFragment is the only method that adds to them, and it keeps
         * them in step.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    void getFees() {

        findViewById(R.id.lvProgress).setVisibility(View.VISIBLE);
        // Blocks touches on the whole window while the request runs, so nothing can start a second
        // request. Both callbacks clear the flag; if neither did, the screen would stay frozen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        tvLoading.setText(getString(R.string.getting_fees));

        NetworkService service = NetworkClient.getClient().create(NetworkService.class);
        // The memberId extra from the launching intent selects whose fees are fetched.
        Call<FeesResponse> call = service.getFees(getIntent().getStringExtra("memberId"));

        call.enqueue(new Callback<FeesResponse>() {
            @Override
            public void onResponse(@NonNull Call<FeesResponse> call, @NonNull Response<FeesResponse> response) {
                // Touch is restored before the body is examined, so every outcome below, including
                // errors, leaves the screen usable.
                findViewById(R.id.lvProgress).setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                // Hides a no-data panel left from an earlier attempt, for example before a Try
                // Again.
                findViewById(R.id.lvNoDataFound).setVisibility(View.GONE);

                FeesResponse feesResponse = response.body();

                if (feesResponse != null) {

                    // A success value of 1 means the server handled the request; any other value
                    // falls through to showing the server's message.
                    if (feesResponse.getSuccess() == 1) {
                        // success in server

                        if (feesResponse.getFeesList() != null && feesResponse.getFeesList().size() > 0) {
                            // list have some data

                            lvFeesMain.setVisibility(View.VISIBLE);

                            //showing total and pending fees above the tabs
                            if(feesResponse.getCredit()!= null && feesResponse.getDebit()!=null){
                                // Prefixes the rupee sign, so a credit of "1500" shows as "₹
                                // 1500". Both values are written only when both are non-null;
                                // otherwise the old text stays.
                                tvTotalFees.setText("\u20B9 ".concat(feesResponse.getCredit()));
                                tvPendingFees.setText("\u20B9 ".concat(feesResponse.getDebit()));
                            }

                            List<Fees> paidList = new ArrayList<>();
                            List<Fees> receivedList = new ArrayList<>();

                            /*splitting array according to type
                             *if type is 1[paid fees]
                             *else[received fees]
                             * */

                            for (int i = 0; i < feesResponse.getFeesList().size(); i++) {
                                // The type is compared with "1" ignoring case. Types ["1","2","1"]
                                // give two paid entries and one received entry, and any value
                                // other than "1" goes to received.
                                if (feesResponse.getFeesList().get(i).getFeesType().equalsIgnoreCase("1"))
                                    paidList.add(feesResponse.getFeesList().get(i));
                                else
                                    receivedList.add(feesResponse.getFeesList().get(i));
                            }

                            // With only two pages, a limit of 2 keeps both fragments alive when
                            // the user switches tabs.
                            viewPager.setOffscreenPageLimit(2);
                            // The lists are turned into JSON strings so they can travel in the
                            // fragments' argument Bundles.
                            setupViewPager(viewPager, new Gson().toJson(paidList), new Gson().toJson(receivedList));
                            // Linking the tabs after the adapter is set lets them take their
                            // labels from getPageTitle.
                            tabs.setupWithViewPager(viewPager);
                        } else {
                            //data not found

                            findViewById(R.id.lvNoDataFound).setVisibility(View.VISIBLE);
                            // A success with an empty or absent list shows the same server_error
                            // text and warning icon as a null body.
                            tvNoDataFound.setText(getString(R.string.server_error));
                            ivNoWifi.setImageResource(R.drawable.warning);
                            lvFeesMain.setVisibility(View.GONE);
                        }
                    } else {
                        // error from server

                        findViewById(R.id.lvNoDataFound).setVisibility(View.VISIBLE);
                        // The server's own message explains why success was not 1.
                        tvNoDataFound.setText(feesResponse.getMessage());
                        ivNoWifi.setImageResource(R.drawable.warning);
                        lvFeesMain.setVisibility(View.GONE);
                    }

                } else {
                    // null body from server
                    findViewById(R.id.lvNoDataFound).setVisibility(View.VISIBLE);
                    tvNoDataFound.setText(getString(R.string.server_error));
                    ivNoWifi.setImageResource(R.drawable.warning);
                    lvFeesMain.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<FeesResponse> call, @NonNull Throwable t) {
                //request failed
                findViewById(R.id.lvNoDataFound).setVisibility(View.VISIBLE);
                tvNoDataFound.setText(getString(R.string.server_error));
                ivNoWifi.setImageResource(R.drawable.warning);
                lvFeesMain.setVisibility(View.GONE);

                // The failure path also hides the progress panel and clears the touch block,
                // matching onResponse.
                findViewById(R.id.lvProgress).setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }
    public void BAnnerAd()
    {


        // Creates a 50-dp-high banner, attaches it to banner_container, and only then requests the
        // ad.
        AdView adView = new AdView(FeesReceived.this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();
    }
}
