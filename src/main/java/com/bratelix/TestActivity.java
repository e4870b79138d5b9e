/*
 * Shows a member's test results for one calendar month in a list that can be ordered by date or by
 * subject. Startup wires the buttons and calendar, then fetches the current month if the device is
 * online; scrolling the calendar or pressing try-again fetches the month again. getTestMonthly
 * posts the request, locks touch input until the callback arrives, and on success stores the
 * returned list in allTestList. The sort buttons later re-sort that stored list and build a fresh
 * inner TestAdapter over it. A banner ad is added only when Constants.Dealer_Type is "FREE".
 */
package com.bratelix;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.bratelix.model.Test;
import com.bratelix.model.TestResponse;
import com.bratelix.network.NetworkClient;
import com.bratelix.network.NetworkService;
import com.bratelix.utils.Constants;
import com.bratelix.utils.GujaratiTextView;
import com.bratelix.utils.Validator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state lives in the fields below. The month callbacks and sort buttons read and write them
 * on the main thread.
 */
public class TestActivity extends AppCompatActivity {

    TextView tvMonthYearTest, tvNoDataFound, tvLoading, tvSubjectTest, tvDateTest;
    ImageView ivNoWifi;
    RecyclerView rvTest;
    /**
     * Read from the launching intent's "memberId" extra and sent with every monthly request. It is
     * null if the extra is absent.
     */
    String memberId = "";
    CompactCalendarView compactCalenderViewTest;
    /**
     * Set to the same list object as allTestList in getTestMonthly, so both fields see the same
     * sort order.
     */
    List<Test> dateList;
    /**
     * Holds the "yyyy-MM-dd" first day of the last month scrolled to, or stays empty until the
     * user scrolls. Try-again uses it to refetch that month rather than the current one.
     */
    String scrollDate = "";
    /**
     * Stays null until the first successful response with data, so the sort buttons depend on an
     * earlier load.
     */
    List<Test> allTestList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        tvMonthYearTest = findViewById(R.id.tvMonthYearTest);
        ivNoWifi = findViewById(R.id.ivNoWifi);
        tvNoDataFound = findViewById(R.id.tvNoDataFound);
        tvLoading = findViewById(R.id.tvLoading);
        rvTest = findViewById(R.id.rvTest);
        tvSubjectTest = findViewById(R.id.tvSubjectTest);
        tvDateTest = findViewById(R.id.tvDateTest);

        compactCalenderViewTest = findViewById(R.id.compactCalenderViewTest);

        findViewById(R.id.lvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        memberId = getIntent().getStringExtra("memberId");

        // Subject sort highlights this tab, resets the date tab to black on white, and sorts the
        // shared list alphabetically by subject in place.
        tvSubjectTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tvSubjectTest.setTextColor(getResources().getColor(R.color.white));
                tvSubjectTest.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                tvDateTest.setTextColor(getResources().getColor(R.color.black));
                tvDateTest.setBackgroundColor(getResources().getColor(R.color.white));

                Collections.sort(allTestList, new Comparator<Test>() {
                    @Override
                    public int compare(Test lhs, Test rhs) {
                        return lhs.getSubject().compareTo(rhs.getSubject());
                    }
                });

                TestAdapter adapterSub = new TestAdapter(allTestList);
                // reverseLayout is false here, so the alphabetically first subject appears at the
                // top.
                rvTest.setLayoutManager(new LinearLayoutManager(TestActivity.this, LinearLayoutManager.VERTICAL, false));
                rvTest.setAdapter(adapterSub);
                adapterSub.notifyDataSetChanged();
            }
        });

        tvDateTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tvDateTest.setTextColor(getResources().getColor(R.color.white));
                tvDateTest.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                tvSubjectTest.setBackgroundColor(getResources().getColor(R.color.white));
                tvSubjectTest.setTextColor(getResources().getColor(R.color.black));

                // Dates are "yyyy-MM-dd" strings, so plain string order is chronological. Each
                // field is zero-padded with the largest unit first, so a month "03" sorts before
                // "11" because '0' < '1'.
                Collections.sort(allTestList, new Comparator<Test>() {
                    @Override
                    public int compare(Test lhs, Test rhs) {
                        return lhs.getDate().compareTo(rhs.getDate());
                    }
                });

                TestAdapter adapterDate = new TestAdapter(allTestList);
                // reverseLayout is true, so the ascending date list is drawn from the bottom and
                // the latest test appears at the top.
                rvTest.setLayoutManager(new LinearLayoutManager(TestActivity.this, LinearLayoutManager.VERTICAL, true));
                rvTest.setAdapter(adapterDate);
                adapterDate.notifyDataSetChanged();
            }
        });

        findViewById(R.id.previousMonthImageTest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compactCalenderViewTest.showPreviousMonth();
            }
        });
        findViewById(R.id.nextMonthImageTest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compactCalenderViewTest.showNextMonth();
            }
        });

        // The header is set from the calendar's first shown month before any fetch, so it is
        // filled even when offline.
        String monthName = new SimpleDateFormat("MMM - yyyy", Locale.getDefault())
                .format(compactCalenderViewTest.getFirstDayOfCurrentMonth());
        tvMonthYearTest.setText(monthName);

        Date dateTest = Calendar.getInstance().getTime();
        System.out.println("Current time => " + dateTest);

        // Locale.US keeps the digits ASCII for the request parameter, while the header above uses
        // the device locale.
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat simpleTimeFormatTest = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The server takes any date in the month; today's date here selects the current month.
        final String formattedDate = simpleTimeFormatTest.format(dateTest);

        if (Validator.isInternetConnected(TestActivity.this)) {
            getTestMonthly(formattedDate);

        } else {
            // When offline at start, the month strip is hidden as well as the list, leaving only
            // the no-connection panel and its try-again button.
            findViewById(R.id.lvNoDataFound).setVisibility(View.VISIBLE);
            findViewById(R.id.lvTest).setVisibility(View.GONE);
            findViewById(R.id.lvTestMonth).setVisibility(View.GONE);

            ivNoWifi.setImageResource(R.drawable.no_wifi);
            tvNoDataFound.setText(getString(R.string.no_internet_connection_found));
        }

        findViewById(R.id.buttonTryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Validator.isInternetConnected(TestActivity.this)) {
                    // Try-again does nothing while still offline. Once connected, it refetches the
                    // month last scrolled to, or the current month if the calendar was never
                    // scrolled.
                    if (!scrollDate.isEmpty()) {
                        getTestMonthly(scrollDate);
                    } else {
                        getTestMonthly(formattedDate);

                    }
                }
            }
        });

        // Day taps are ignored; only month changes trigger work.
        compactCalenderViewTest.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {

            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat simpleTimeFormatTest = new SimpleDateFormat("MMM - yyyy", Locale.getDefault());
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat simpleTimeFormatTest1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                String formattedDate = simpleTimeFormatTest.format(firstDayOfNewMonth);
                tvMonthYearTest.setText(formattedDate);
                // Stored before the connectivity check, so a month scrolled to while offline can
                // still be fetched later through try-again.
                scrollDate = simpleTimeFormatTest1.format(firstDayOfNewMonth);

                if (Validator.isInternetConnected(TestActivity.this)) {
                    getTestMonthly(scrollDate);
                }
            }
        });

        // Only the "FREE" dealer type reveals the ad container and loads a banner.
        if (Constants.Dealer_Type.equals("FREE")) {
            LinearLayout mAdView = findViewById(R.id.adslayout);
            mAdView.setVisibility(View.VISIBLE);
            BAnnerAd();
        }

    }

    /**
     * Fetches the tests for the month containing date ("yyyy-MM-dd") and rebuilds the list, or
     * shows the error panel. Each call starts an independent request.
     */
    void getTestMonthly(String date) {

        findViewById(R.id.lvProgress).setVisibility(View.VISIBLE);
        // FLAG_NOT_TOUCHABLE blocks all touches on the window while loading. Both callbacks clear
        // it, and without that the screen would stay unresponsive.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        tvLoading.setText(getString(R.string.getting_test));

        NetworkService service = NetworkClient.getClient().create(NetworkService.class);

        // Retrofit delivers enqueue callbacks on the Android main thread, so the views can be
        // changed directly inside them.
        service.getMonthlyTest(memberId, date).enqueue(new Callback<TestResponse>() {
            @Override
            public void onResponse(@NonNull Call<TestResponse> call, @NonNull Response<TestResponse> response) {
                findViewById(R.id.lvProgress).setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                // body() is null for non-2xx HTTP responses, which fall through to the generic
                // server-error panel.
                TestResponse testResponse = response.body();
                if (testResponse != null) {
                    // A success value of 1 means the request succeeded; any other value shows the
                    // server's own message text instead.
                    if (testResponse.getSuccess() == 1) {

                        // A successful reply with a null or empty list is treated like a server
                        // error rather than as "no tests this month".
                        if (testResponse.getStudTest() != null && testResponse.getStudTest().size() > 0) {

                            findViewById(R.id.lvNoDataFound).setVisibility(View.GONE);
                            findViewById(R.id.lvTest).setVisibility(View.VISIBLE);
                            findViewById(R.id.lvTestMonth).setVisibility(View.VISIBLE);

                            // The fresh ArrayLists are replaced straight away, so after these
                            // lines both fields hold the exact list object from the response.
                            allTestList = new ArrayList<>();
                            dateList = new ArrayList<>();

                            allTestList = testResponse.getStudTest();

                            dateList = testResponse.getStudTest();

                            // Sorting in place also orders the list passed to the adapter below,
                            // because it is the same object. Default display is date order with
                            // the latest test at the top.
                            Collections.sort(allTestList, new Comparator<Test>() {
                                @Override
                                public int compare(Test lhs, Test rhs) {
                                    return lhs.getDate().compareTo(rhs.getDate());
                                }
                            });



                            TestAdapter adapter = new TestAdapter(testResponse.getStudTest());
                            rvTest.setLayoutManager(new LinearLayoutManager(TestActivity.this, LinearLayoutManager.VERTICAL, true));
                            rvTest.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                        } else {
                            // Hides only the list; the month strip stays visible so the user can
                            // scroll to another month.
                            findViewById(R.id.lvNoDataFound).setVisibility(View.VISIBLE);
                            findViewById(R.id.lvTest).setVisibility(View.GONE);

                            ivNoWifi.setImageResource(R.drawable.warning);
                            tvNoDataFound.setText(getString(R.string.server_error));
                        }
                    } else {
                        // The message comes from the server response; if it is null the text view
                        // shows nothing.
                        findViewById(R.id.lvNoDataFound).setVisibility(View.VISIBLE);
                        findViewById(R.id.lvTest).setVisibility(View.GONE);

                        ivNoWifi.setImageResource(R.drawable.warning);
                        tvNoDataFound.setText(testResponse.getMessage());
                    }
                } else {
                    findViewById(R.id.lvNoDataFound).setVisibility(View.VISIBLE);
                    findViewById(R.id.lvTest).setVisibility(View.GONE);

                    ivNoWifi.setImageResource(R.drawable.warning);
                    tvNoDataFound.setText(getString(R.string.server_error));
                }
            }

            @Override
            public void onFailure(@NonNull Call<TestResponse> call, @NonNull Throwable t) {
                // Network or parse failure: the same unlock and generic server-error panel as a
                // null body.
                findViewById(R.id.lvProgress).setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                findViewById(R.id.lvNoDataFound).setVisibility(View.VISIBLE);
                findViewById(R.id.lvTest).setVisibility(View.GONE);

                ivNoWifi.setImageResource(R.drawable.warning);
                tvNoDataFound.setText(getString(R.string.server_error));
            }
        });
    }


    // Facebook banner ad
    public void BAnnerAd() {
        String ADS_PLACEMENT_ID = "YOUR_PLACEMENT_ID";
        // The banner has a fixed 50dp height and is appended to banner_container, so calling this
        // again would add a second banner.
        AdView adView = new AdView(this, ADS_PLACEMENT_ID, AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    /**
     * Binds each Test to a raw_test row. It keeps a reference to the given list rather than a
     * copy, so later in-place sorts change what it shows after a rebind.
     */
    class TestAdapter extends RecyclerView.Adapter<TestAdapter.TestHolder> {

        List<Test> testList;

        TestAdapter(List<Test> testList) {
            this.testList = testList;
        }

        @NonNull
        @Override
        public TestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_test, parent, false);
            return new TestHolder(view);
        }

        /**
         * Each row converts the stored "yyyy-MM-dd" date into "dd-MM-yyyy" for display.
         */
        @SuppressLint({"SimpleDateFormat", "SetTextI18n"})
        @Override
        public void onBindViewHolder(@NonNull TestHolder holder, int position) {

            // A date that fails to parse is logged and the date text is left as it was, while the
            // remaining fields below are still filled.
            try {
                SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // The position is read from the holder on each call, which matches the position
                // argument during a normal bind.
                Date dateVal = simpleTimeFormat.parse(testList.get(holder.getAdapterPosition()).getDate());
                SimpleDateFormat simpleTimeFormatPrint = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                holder.tvTestDate.setText(simpleTimeFormatPrint.format(dateVal));
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.i("Test==>", "sub==>" + testList.get(holder.getAdapterPosition()).getSubject());
            Log.i("Test==>", "round==>" + testList.get(holder.getAdapterPosition()).getRound());

            // Subject, round, total and obtained marks are set as they come from the model,
            // without formatting.
            holder.tvTestSubject.setText(testList.get(holder.getAdapterPosition()).getSubject());
            holder.tvTestRound.setText(testList.get(holder.getAdapterPosition()).getRound());
            holder.tvTestTotal.setText(testList.get(holder.getAdapterPosition()).getTotalMarks());
            holder.tvTestObtained.setText(testList.get(holder.getAdapterPosition()).getMarks());
        }

        @Override
        public int getItemCount() {
            // The count comes straight from the list, which is never null when built from
            // getTestMonthly's checked response.
            return testList.size();
        }


        /**
         * Caches the five row text views once per inflated row, so binding avoids repeated view
         * lookups.
         */
        class TestHolder extends RecyclerView.ViewHolder {

            GujaratiTextView tvTestDate, tvTestSubject, tvTestRound, tvTestTotal, tvTestObtained;

            TestHolder(View itemView) {
                super(itemView);

                tvTestDate = itemView.findViewById(R.id.tvTestDate);
                tvTestSubject = itemView.findViewById(R.id.tvTestSubject);
                tvTestRound = itemView.findViewById(R.id.tvTestRound);
                tvTestTotal = itemView.findViewById(R.id.tvTestTotal);
                tvTestObtained = itemView.findViewById(R.id.tvTestObtained);

            }

            /**
             * Adds nothing beyond the base ViewHolder description.
             */
            @Override
            public String toString() {
                return super.toString();
            }
        }
    }
}
