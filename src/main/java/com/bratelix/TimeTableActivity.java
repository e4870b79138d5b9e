/*
 * Shows a class time table loaded from the web service for the standard, division and company
 * passed in the launching intent. onCreate reads the three extras, then either calls getTimeTable
 * or, with no network, shows the no-internet panel without making any request. Try Again retries
 * only once the device is online. getTimeTable shows a progress view, blocks touches and enqueues
 * a Retrofit call. Its callbacks run on the main thread, unblock the window, and then either fill
 * rvTimeTable through TimeTableAdapter or pass a message to showNoData. Each outcome shows one of
 * rvTimeTable and the lvNoDataFound panel and hides the other.
 */
package com.bratelix;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratelix.model.TimeTable;
import com.bratelix.model.TimeTableResponse;
import com.bratelix.network.NetworkClient;
import com.bratelix.network.NetworkService;
import com.bratelix.utils.Validator;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the time table for the "standard", "division" and "companyKey" intent extras.
 */
public class TimeTableActivity extends AppCompatActivity {

    TextView tvNoDataFound, tvLoading;
    ImageView ivNoWifi;
    RecyclerView rvTimeTable;
    /**
     * These are the request parameters. getStringExtra gives null for an extra the intent lacks,
     * and that null then replaces the initial value.
     */
    String standard = "", division = "", companyKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_table);

        ivNoWifi = findViewById(R.id.ivNoWifi);
        tvNoDataFound = findViewById(R.id.tvNoDataFound);
        tvLoading = findViewById(R.id.tvLoading);
        rvTimeTable = findViewById(R.id.rvTimeTable);

        findViewById(R.id.lvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The extras must be read before getTimeTable runs below, since the request is built from
        // these fields.
        standard = getIntent().getStringExtra("standard");
        division = getIntent().getStringExtra("division");
        companyKey = getIntent().getStringExtra("companyKey");

        if (Validator.isInternetConnected(TimeTableActivity.this)) {
            getTimeTable();
        } else {
            // When offline at start, no request is made and the progress view is never shown. The
            // panel keeps the no_wifi icon until a later request fails and showNoData swaps in the
            // warning icon.
            findViewById(R.id.lvNoDataFound).setVisibility(View.VISIBLE);
            rvTimeTable.setVisibility(View.GONE);

            ivNoWifi.setImageResource(R.drawable.no_wifi);
            tvNoDataFound.setText(getString(R.string.no_internet_connection_found));
        }

        findViewById(R.id.buttonTryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the device is still offline, the tap does nothing and the panel stays as it
                // is. Once online, the panel is hidden only if the new request succeeds with rows.
                if (Validator.isInternetConnected(TimeTableActivity.this)) {
                    getTimeTable();
                }
            }
        });
    }

    /**
     * Loads the time table and switches between the list and the no-data panel. Touches are
     * blocked until onResponse or onFailure runs.
     */
    void getTimeTable() {
        // FLAG_NOT_TOUCHABLE blocks repeat taps, such as a second Try Again, while the call is
        // pending. Both callbacks clear it, so a callback that never ran would leave the window
        // ignoring touches.
        findViewById(R.id.lvProgress).setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        tvLoading.setText(getString(R.string.please_wait));

        NetworkService service = NetworkClient.getClient().create(NetworkService.class);

        service.getTimeTable(standard, division, companyKey).enqueue(new Callback<TimeTableResponse>() {
            @Override
            public void onResponse(@NonNull Call<TimeTableResponse> call, @NonNull Response<TimeTableResponse> response) {
                findViewById(R.id.lvProgress).setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                // Retrofit leaves body() null for a non-2xx status, which falls to the
                // server_error branch below.
                TimeTableResponse timeTableResponse = response.body();
                if (timeTableResponse != null) {
                    // Only a success value of 1 counts. Any other value shows the server's own
                    // message text instead of a fixed string.
                    if (timeTableResponse.getSuccess() == 1) {
                        // A successful answer with a null or empty list shows server_error, not a
                        // separate no-data text.
                        if (timeTableResponse.getTimeTableList() != null && timeTableResponse.getTimeTableList().size() > 0) {
                            findViewById(R.id.lvNoDataFound).setVisibility(View.GONE);
                            rvTimeTable.setVisibility(View.VISIBLE);

                            TimeTableAdapter adapter = new TimeTableAdapter(timeTableResponse.getTimeTableList());
                            // A new vertical layout manager and adapter are set on every
                            // successful load, so a retry replaces the earlier rows rather than
                            // adding to them.
                            rvTimeTable.setLayoutManager(new LinearLayoutManager(TimeTableActivity.this, LinearLayoutManager.VERTICAL, false));
                            rvTimeTable.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            showNoData(getString(R.string.server_error));
                        }
                    } else {
                        showNoData(timeTableResponse.getMessage());
                    }
                } else {
                    showNoData(getString(R.string.server_error));
                }
            }

            @Override
            public void onFailure(@NonNull Call<TimeTableResponse> call, @NonNull Throwable t) {
                findViewById(R.id.lvProgress).setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                showNoData(getString(R.string.server_error));
            }
        });
    }

    /**
     * Every failure after a request ends here: a null body, a failed call, a success value other
     * than 1, or an empty list. It sets the warning icon where the offline branch in onCreate used
     * no_wifi.
     */
    void showNoData(String message) {
        findViewById(R.id.lvNoDataFound).setVisibility(View.VISIBLE);
        rvTimeTable.setVisibility(View.GONE);

        ivNoWifi.setImageResource(R.drawable.warning);
        tvNoDataFound.setText(message);
    }

    /**
     * Inner class over the list from one response. It keeps that list reference and reads from it
     * on each bind.
     */
    class TimeTableAdapter extends RecyclerView.Adapter<TimeTableAdapter.TimeTableHolder> {

        List<TimeTable> timeTableList;

        TimeTableAdapter(List<TimeTable> timeTableList) {
            this.timeTableList = timeTableList;
        }

        @NonNull
        @Override
        public TimeTableHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_time_table, parent, false);
            return new TimeTableHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TimeTableHolder holder, int position) {
            TimeTable timeTable = timeTableList.get(holder.getAdapterPosition());

            // Date is parsed by Gson from "yyyy-MM-dd" and shown as dd-MM-yyyy.
            if (timeTable.getDate() != null) {
                // Locale.US keeps the digits ASCII whatever the device locale is. A new formatter
                // is built on each bind.
                holder.tvTimeTableDate.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(timeTable.getDate()));
            } else {
                // Clearing the text, rather than leaving it, stops a recycled row from keeping the
                // previous row's date.
                holder.tvTimeTableDate.setText("");
            }
            // The remaining fields go straight from the model to the row, with no formatting.
            holder.tvTimeTableTime.setText(timeTable.getTime());
            holder.tvTimeTableSubject.setText(timeTable.getSubject());
            holder.tvTimeTableFaculty.setText(timeTable.getFacultyName());
            holder.tvTimeTableType.setText(timeTable.getType());
            holder.tvTimeTableRemarks.setText(timeTable.getRemarks());
        }

        @Override
        public int getItemCount() {
            return timeTableList.size();
        }

        /**
         * Looks up the six TextViews once per inflated row, so each bind only sets text.
         */
        class TimeTableHolder extends RecyclerView.ViewHolder {

            TextView tvTimeTableDate, tvTimeTableTime, tvTimeTableSubject, tvTimeTableFaculty,
                    tvTimeTableType, tvTimeTableRemarks;

            TimeTableHolder(View itemView) {
                super(itemView);

                tvTimeTableDate = itemView.findViewById(R.id.tvTimeTableDate);
                tvTimeTableTime = itemView.findViewById(R.id.tvTimeTableTime);
                tvTimeTableSubject = itemView.findViewById(R.id.tvTimeTableSubject);
                tvTimeTableFaculty = itemView.findViewById(R.id.tvTimeTableFaculty);
                tvTimeTableType = itemView.findViewById(R.id.tvTimeTableType);
                tvTimeTableRemarks = itemView.findViewById(R.id.tvTimeTableRemarks);
            }
        }
    }
}
