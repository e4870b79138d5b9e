/*
 * Shows a leave request form and a list of past leave for one member, whose company key and member
 * id come from the launching intent's extras. On creation it fills both date labels with today's
 * date, attaches date pickers to them, and loads past leave when a connection is available. The
 * submit button validates the dates and text fields, builds a JSON body and passes it to addLeave,
 * which on success resets the form and calls getLeave to refresh the list. Both network methods
 * show the progress layout and block touches on the window until their callback runs. The date
 * labels act as the form's date state: submit parses their text back with the same "E, MMM d yyyy"
 * pattern used to write them.
 */
package com.bratelix;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.bratelix.model.AddLeaveResponse;
import com.bratelix.model.Leave;
import com.bratelix.model.LeaveResponse;
import com.bratelix.network.NetworkClient;
import com.bratelix.network.NetworkService;
import com.bratelix.utils.Constants;
import com.bratelix.utils.CustomToast;
import com.bratelix.utils.GeneralAnimation;
import com.bratelix.utils.GujaratiTextView;
import com.bratelix.utils.Validator;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class LeaveActivity extends AppCompatActivity {
    /**
     * The two date labels are the only place the chosen dates are kept, so any text written to
     * them must stay parseable by the "E, MMM d yyyy" pattern with Locale.US that the submit
     * handler uses.
     */
    TextView tvFromDateLeave, tvToDateLeave, tvLoading;
    RecyclerView rvLeave;
    EditText etLeaveReason , etRemarks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave);
        // The ad container is made visible and a banner loaded only when the dealer type is
        // exactly "FREE"; for any other value the container is left as the layout declares it.
        if (Constants.Dealer_Type.equals("FREE")){
            LinearLayout adslayout = findViewById(R.id.adslayout);
            adslayout.setVisibility(View.VISIBLE);
            BAnnerAd();
        }

        findViewById(R.id.lvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tvFromDateLeave = findViewById(R.id.tvFromDateLeave);
        tvToDateLeave = findViewById(R.id.tvToDateLeave);
        rvLeave = findViewById(R.id.rvLeave);
        etLeaveReason = findViewById(R.id.etLeaveReason);
        etRemarks = findViewById(R.id.etRemarks);
        tvLoading = findViewById(R.id.tvLoading);

        // getting current date and set it as from date and to date
        Date date = Calendar.getInstance().getTime();
        // Locale.US fixes English day and month names, for example "Fri, Aug 23 2019", so the
        // submit handler can parse the label back with the same pattern whatever the device
        // language is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E, MMM d yyyy", Locale.US);
        String currentDate = simpleDateFormat.format(date);
        tvFromDateLeave.setText(currentDate);
        tvToDateLeave.setText(currentDate);

        tvFromDateLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens on today's date, not on the date currently shown in the
                // label.
                Calendar now = Calendar.getInstance();
                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH);
                int day = now.get(Calendar.DAY_OF_MONTH);

                Calendar calendar = Calendar.getInstance();
                int maxHour = calendar.getMaximum(Calendar.HOUR_OF_DAY);
                int maxMinuit = calendar.getMaximum(Calendar.MINUTE);
                int maxSecond = calendar.getMaximum(Calendar.SECOND);
                int maxMillisecond = calendar.getMaximum(Calendar.MILLISECOND);
                calendar.set(Calendar.HOUR_OF_DAY, maxHour);
                calendar.set(Calendar.MINUTE, maxMinuit);
                calendar.set(Calendar.SECOND, maxSecond);
                calendar.set(Calendar.MILLISECOND, maxMillisecond);
                calendar.set(year, month, day);

                DatePickerDialog datePickerDialog = new DatePickerDialog(LeaveActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {

                                // create date format
                                int monthNumber = selectedMonth + 1;
                                // DatePicker months are zero-based, so monthNumber adds one and a
                                // single-digit result is padded: March arrives as 2, becomes 3,
                                // then "03".
                                String month;
                                if (String.valueOf(monthNumber).length() == 1) {
                                    month = "0".concat(String.valueOf(monthNumber));
                                } else {
                                    month = String.valueOf(monthNumber);
                                }

                                String date;
                                // The day is padded the same way, so 7 becomes "07" and 23 stays
                                // "23".
                                if (String.valueOf(selectedDay).length() == 1) {
                                    date = "0".concat(String.valueOf(selectedDay));
                                } else {
                                    date = String.valueOf(selectedDay);
                                }

                                // Builds a "dd-MM-yyyy" string, e.g. 7 March 2020 gives
                                // "07-03-2020", which is parsed below and reformatted into the
                                // display pattern.
                                String selectedDate = String.valueOf(date).concat("-").
                                        concat(month).concat("-").concat(String.valueOf(selectedYear));

                                try {
                                    // create date from selected date
                                    Date selectedDate2 = new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(selectedDate);

                                    // creat simple date format for E, MMM d yyyy eg Fri, Aug 23 2019
                                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("E, MMM d yyyy", Locale.US);

                                    // set selected date to textview in E, MMM d yyyy format
                                    tvFromDateLeave.setText(simpleDateFormat1.format(selectedDate2));

                                } catch (Exception e) {
                                    // If parsing fails the label keeps its previous text and the
                                    // failure is only logged.
                                    e.printStackTrace();

                                }
                            }
                        }, year, month, day);

                // The minimum is one second before now, so today stays selectable while every
                // earlier day is disabled.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - DateUtils.SECOND_IN_MILLIS);


                datePickerDialog.show();

            }
        });

        // Mirrors the from-date handler but writes tvToDateLeave; the picker is not bounded by the
        // chosen from-date, so their order is only checked on submit.
        tvToDateLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar now = Calendar.getInstance();
                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH);
                int day = now.get(Calendar.DAY_OF_MONTH);

                Calendar calendar = Calendar.getInstance();
                int maxHour = calendar.getMaximum(Calendar.HOUR_OF_DAY);
                int maxMinuit = calendar.getMaximum(Calendar.MINUTE);
                int maxSecond = calendar.getMaximum(Calendar.SECOND);
                int maxMillisecond = calendar.getMaximum(Calendar.MILLISECOND);
                calendar.set(Calendar.HOUR_OF_DAY, maxHour);
                calendar.set(Calendar.MINUTE, maxMinuit);
                calendar.set(Calendar.SECOND, maxSecond);
                calendar.set(Calendar.MILLISECOND, maxMillisecond);
                calendar.set(year, month, day);

                DatePickerDialog datePickerDialog = new DatePickerDialog(LeaveActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {

                                // create date format
                                int monthNumber = selectedMonth + 1;
                                String month;
                                if (String.valueOf(monthNumber).length() == 1) {
                                    month = "0".concat(String.valueOf(monthNumber));
                                } else {
                                    month = String.valueOf(monthNumber);
                                }

                                String date;
                                if (String.valueOf(selectedDay).length() == 1) {
                                    date = "0".concat(String.valueOf(selectedDay));
                                } else {
                                    date = String.valueOf(selectedDay);
                                }

                                String selectedDate = String.valueOf(date).concat("-").
                                        concat(month).concat("-").concat(String.valueOf(selectedYear));

                                try {
                                    // create date from selected date
                                    Date selectedDate2 = new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(selectedDate);

                                    // creat simple date format for E, MMM d yyyy eg Fri, Aug 23 2019
                                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("E, MMM d yyyy", Locale.US);

                                    // set selected date to textview in E, MMM d yyyy format
                                    tvToDateLeave.setText(simpleDateFormat1.format(selectedDate2));

                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }
                        }, year, month, day);

                // Same lower bound as the from-date picker: today onward.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - DateUtils.SECOND_IN_MILLIS);
                datePickerDialog.show();
            }
        });

        findViewById(R.id.buttonAddLeave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first; offline, only a toast is shown and no validation
                // or request runs.
                if (Validator.isInternetConnected(LeaveActivity.this)) {
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E, MMM d yyyy"
                                , Locale.US);
                        // Both labels carry only a day, so parsing yields midnight for each; equal
                        // dates are therefore not "after" one another and a single-day leave
                        // passes.
                        Date fromDate = simpleDateFormat.parse(tvFromDateLeave.getText().toString());
                        Date toDate = simpleDateFormat.parse(tvToDateLeave.getText().toString());
                        // Checks run in order (date order, reason, remarks) and the first failure
                        // shows its toast and stops the submission.
                        if (fromDate.after(toDate)) {
                            new CustomToast().ShowCustomToast("From date must be before of to date", getApplicationContext());

                        } else if (etLeaveReason.getText().toString().isEmpty()) {
                            // Only an empty field is rejected; text made of spaces counts as
                            // filled in.
                            new CustomToast().ShowCustomToast("Enter leave reason", getApplicationContext());

                        } else if (etRemarks.getText().toString().isEmpty()) {
                            new CustomToast().ShowCustomToast("Enter remarks", getApplicationContext());

                        } else {
                            // format date before adding
                            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("E, MMM d yyyy",
                                    Locale.US);

                            Date leaveFromDate = simpleDateFormat1.parse(tvFromDateLeave.getText().toString());
                            Date leaveToDate = simpleDateFormat1.parse(tvToDateLeave.getText().toString());
                            // The request uses "yyyy-MM-dd", so a label of "Fri, Aug 23 2019" is
                            // sent as "2019-08-23".
                            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                            String leaveFrom = simpleDateFormat2.format(leaveFromDate);
                            String leaveTo = simpleDateFormat2.format(leaveToDate);

                            // Reason and remarks go through JSONObject.quote, which adds the
                            // surrounding quotes and escapes characters such as quotes and
                            // newlines; the intent extras are inserted as they are. Status is sent
                            // as "0", the value the adapter shows as pending.
                            String data = "{\"Cmpkey\":\"" + getIntent().getStringExtra("companyKey") + "\","
                                    + "\"MemID\":\"" + getIntent().getStringExtra("memberId") + "\","
                                    + "\"LeaveFrom\":\"" + leaveFrom + "\","
                                    + "\"LeaveTo\":\"" + leaveTo + "\","
                                    + "\"LeaveReason\":" + JSONObject.quote(etLeaveReason.getText().toString()) + ","
                                    + "\"Remarks\":" + JSONObject.quote(etRemarks.getText().toString()) + ","
                                    + "\"Status\":\"0" + "\"}";

                            addLeave(data);

                        }

                    } catch (Exception e) {
                        // Any exception from parsing or building the body is only logged, with no
                        // toast and no request sent.
                        e.printStackTrace();
                    }
                } else {
                    new CustomToast().ShowCustomToast(getString(R.string.no_internet_connection_found), getApplicationContext());
                }
            }
        });

        // check for internet connection
        if (Validator.isInternetConnected(this)) {
            // The first load of past leave happens only when online.
            getLeave();
        } else {
            // Offline, the past-leave header and list are hidden and the no-leave message is
            // shown; tvNoLeaveFound is made visible only here, never by getLeave.
            findViewById(R.id.lvPastLeave).setVisibility(View.GONE);
            rvLeave.setVisibility(View.GONE);
            findViewById(R.id.tvNoLeaveFound).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Posts the JSON string as an "application/json; charset=utf-8" body; the progress view is
     * shown and the whole window ignores touches until one of the callbacks below clears that
     * flag.
     */
    void addLeave(String data) {
        findViewById(R.id.lvProgress).setVisibility(View.VISIBLE);
        tvLoading.setText(getString(R.string.please_wait));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        NetworkClient.getClient().create(NetworkService.class).addLeave(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data))
                .enqueue(new retrofit2.Callback<AddLeaveResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<AddLeaveResponse> call, @NonNull Response<AddLeaveResponse> response) {
                        // body() is null when the response is not successful or has no body, which
                        // leads to the server-error toast below.
                        AddLeaveResponse addLeaveResponse = response.body();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        findViewById(R.id.lvProgress).setVisibility(View.GONE);
                        if (addLeaveResponse != null) {
                            // The server's message is shown whatever its success value; only
                            // success equal to 1 clears the form and reloads the list.
                            new CustomToast().ShowCustomToast(addLeaveResponse.getMessage(), getApplicationContext());
                            if (addLeaveResponse.getSuccess() == 1) {
                                etLeaveReason.setText("");
                                etRemarks.setText("");

                                // getting current date and set it as from date and to date
                                Date date = Calendar.getInstance().getTime();
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E, MMM d yyyy", Locale.US);
                                String currentDate = simpleDateFormat.format(date);
                                tvFromDateLeave.setText(currentDate);
                                tvToDateLeave.setText(currentDate);

                                // Reloading shows the progress view again with the "getting leave"
                                // text and blocks touches until that request finishes.
                                getLeave();
                            }
                        } else {
                            new CustomToast().ShowCustomToast(getString(R.string.server_error), getApplicationContext());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<AddLeaveResponse> call, @NonNull Throwable t) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        findViewById(R.id.lvProgress).setVisibility(View.GONE);
                        // On a network failure the form keeps its entered values, so the user can
                        // submit again.
                        new CustomToast().ShowCustomToast(getString(R.string.server_error), getApplicationContext());
                    }
                });
    }

    /**
     * Loads past leave for the memberId extra. On a response it unblocks the window and shows the
     * list only when success is 1 and the list is non-null and non-empty; every other outcome
     * hides both the header and the list.
     */
    void getLeave() {
        findViewById(R.id.lvProgress).setVisibility(View.VISIBLE);
        tvLoading.setText(getString(R.string.getting_leave));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        NetworkClient.getClient().create(NetworkService.class).getLeave(getIntent().getStringExtra("memberId"))
                .enqueue(new retrofit2.Callback<LeaveResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<LeaveResponse> call, @NonNull Response<LeaveResponse> response) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        findViewById(R.id.lvProgress).setVisibility(View.GONE);
                        // The slide-in animation runs on every response, including ones where the
                        // list ends up hidden.
                        GeneralAnimation.slideIn(findViewById(R.id.nestedLeave), LeaveActivity.this);
                        LeaveResponse leaveResponse = response.body();
                        if (leaveResponse != null) {
                            if (leaveResponse.getSuccess() == 1) {
                                if (leaveResponse.getStudLeave() != null && leaveResponse.getStudLeave().size() > 0) {
                                    findViewById(R.id.lvPastLeave).setVisibility(View.VISIBLE);
                                    rvLeave.setVisibility(View.VISIBLE);
                                    rvLeave.setNestedScrollingEnabled(false);
                                    // Each successful load installs a new layout manager and
                                    // adapter, replacing those from any earlier load.
                                    rvLeave.setLayoutManager(new LinearLayoutManager(LeaveActivity.this,
                                            RecyclerView.VERTICAL, false));
                                    LeaveAdapter leaveAdapter = new LeaveAdapter(leaveResponse.getStudLeave());
                                    rvLeave.setAdapter(leaveAdapter);
                                    leaveAdapter.notifyDataSetChanged();

                                } else {
                                    findViewById(R.id.lvPastLeave).setVisibility(View.GONE);
                                    rvLeave.setVisibility(View.GONE);
                                }

                            } else {
                                findViewById(R.id.lvPastLeave).setVisibility(View.GONE);
                                rvLeave.setVisibility(View.GONE);
                            }
                        } else {
                            findViewById(R.id.lvPastLeave).setVisibility(View.GONE);
                            rvLeave.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<LeaveResponse> call, @NonNull Throwable t) {
                        // On failure the list is hidden and touches are restored, with no toast
                        // and no slide-in.
                        findViewById(R.id.lvPastLeave).setVisibility(View.GONE);
                        rvLeave.setVisibility(View.GONE);
                        findViewById(R.id.lvProgress).setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });
    }

    /**
     * Binds the list of Leave objects returned by the server; getLeave builds it only after
     * checking that list is non-null, so getItemCount can call size() directly.
     */
    class LeaveAdapter extends RecyclerView.Adapter<LeaveAdapter.LeaveHolder> {
        List<Leave> leaveList;

        LeaveAdapter(List<Leave> leaveList) {
            this.leaveList = leaveList;
        }

        @NonNull
        @Override
        public LeaveHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_get_leave,
                    parent, false);
            return new LeaveHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull LeaveHolder holder, int position) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // Server dates arrive as "yyyy-MM-dd" and are shown as "E  dd-MM-yy", so
                // "2019-08-23" to "2019-08-25" becomes "Fri  23-08-19  -  Sun  25-08-19".
                Date leaveFrom = simpleDateFormat.parse(leaveList.get(holder.getAdapterPosition()).getLeaveFrom());
                Date leaveTo = simpleDateFormat.parse(leaveList.get(holder.getAdapterPosition()).getLeaveTo());
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("E  dd-MM-yy", Locale.US);
                holder.tvLeaveDate.setText(simpleDateFormat1.format(leaveFrom).concat("  -  ").concat(simpleDateFormat1.format(leaveTo)));

            } catch (Exception e) {
                // If either date fails to parse, tvLeaveDate is not set, so a recycled holder
                // keeps the text from the row it last showed.
                e.printStackTrace();
            }
            holder.tvReason.setText(leaveList.get(holder.getAdapterPosition()).getLeaveReason());
            holder.tvRemarks.setText(leaveList.get(holder.getAdapterPosition()).getRemarks());
            // Status 1 is shown as approved and 0 as pending; any other value is shown as
            // disapproved, each with its own colour.
            if (leaveList.get(holder.getAdapterPosition()).getStatus() == 1) {
                holder.tvStatus.setText(getString(R.string.approved));
                holder.tvStatus.setTextColor(getResources().getColor(R.color.attendanceColor));
            } else if (leaveList.get(holder.getAdapterPosition()).getStatus() == 0) {
                holder.tvStatus.setText(getString(R.string.pending));
                holder.tvStatus.setTextColor(getResources().getColor(R.color.feesColorDark));
            } else {
                holder.tvStatus.setText(getString(R.string.dis_approved));
                holder.tvStatus.setTextColor(getResources().getColor(R.color.linkColor));
            }
        }

        @Override
        public int getItemCount() {
            return leaveList.size();
        }

        /**
         * Holds the row's views, looked up once when the holder is created so onBindViewHolder can
         * set them without repeated searches.
         */
        class LeaveHolder extends RecyclerView.ViewHolder {
            GujaratiTextView tvReason, tvRemarks;
            TextView tvStatus, tvLeaveDate;
            LinearLayout lvLeaveGet;

            LeaveHolder(View itemView) {
                super(itemView);
                tvReason = itemView.findViewById(R.id.tvReason);
                tvRemarks = itemView.findViewById(R.id.tvRemarks);
                tvStatus = itemView.findViewById(R.id.tvStatus);
                lvLeaveGet = itemView.findViewById(R.id.lvLeaveGet);
                tvLeaveDate = itemView.findViewById(R.id.tvLeaveDate);
            }

            @Override
            public String toString() {
                return super.toString();
            }

        }
    }
    /**
     * Creates a 50dp-high banner, adds it to banner_container and starts loading it; onCreate
     * calls it only for the "FREE" dealer type, after making the ad layout visible.
     */
    public void BAnnerAd() {
        AdView adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout linearLayout = findViewById(R.id.banner_container);
        linearLayout.addView(adView);
        adView.loadAd();
    }
}
