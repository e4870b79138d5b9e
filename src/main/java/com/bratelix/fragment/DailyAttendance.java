/*
 * Shows one member's lecture-wise attendance for a single day, fetched from the server and listed
 * in a RecyclerView. onCreateView loads today's records at once and puts a readable form of the
 * date in the header text. Tapping that header opens a date picker, and each date picked there
 * triggers a new fetch and a new header. getDailyAttendance sends each request through Retrofit
 * and remembers it in latestCall, so when answers arrive out of order only the newest one touches
 * the list. An inner adapter binds each record's faculty, lecture, status and subject into a row,
 * while an empty, unsuccessful or failed answer clears the list instead.
 */
package com.bratelix.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bratelix.R;
import com.bratelix.model.DailyAttendanceResponse;
import com.bratelix.network.NetworkClient;
import com.bratelix.network.NetworkService;
import com.bratelix.utils.Constants;
import com.bratelix.utils.GujaratiTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DailyAttendance extends Fragment
{
    View rootView;
    RecyclerView attendanceView;
    /**
     * Read once when the fragment object is created, so a later change to
     * Constants.attendanceMemberID only reaches fragments created after it.
     */
    String memberId = Constants.attendanceMemberID;
    /** The latest request: an older one that answers later is ignored. */
    private Call<DailyAttendanceResponse> latestCall;
    private int year, month, day;
    private DatePicker datePicker;
    private Calendar calendar;
    private TextView txtSelectDateData;
    /**
     * Only logs the picked values; the picker opened from the header builds its own listener
     * further down.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int year, int month, int day) {
            Log.i("TestingDate==>", year + "-" + month + "1-" + day);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.daily_attendance_fragement, container, false);
        attendanceView = rootView.findViewById(R.id.recycle_daily_attendance);
        txtSelectDateData = rootView.findViewById(R.id.txtSelectDateData);

        // Calendar.MONTH is zero-based, which is why both strings below add one to it.
        Calendar myCalendar = Calendar.getInstance();
        int year = myCalendar.get(Calendar.YEAR);
        int month = myCalendar.get(Calendar.MONTH);
        int day = myCalendar.get(Calendar.DAY_OF_MONTH);

        // Two forms of today are built with no zero padding: currentDate as day-month-year for
        // display parsing, callDate as year-month-day for the request; day 5 of March gives
        // "5-3-yyyy" and "yyyy-3-5".
        String currentDate =  String.valueOf(day).concat("-")
                .concat(String.valueOf(month + 1))
                .concat("-")
                .concat(String.valueOf(year));

        String callDate =  String.valueOf(year).concat("-")
                .concat(String.valueOf(month + 1).concat("-")
                .concat(String.valueOf(day)));

        Log.i("CurrentDate==>",currentDate + "  " + callDate);

        // The request runs asynchronously, so the header below is set before any rows arrive.
        getDailyAttendance(callDate);

        try {
            // The parse accepts the unpadded day and month despite the two-letter pattern, because
            // the dashes delimit each field; the result is reformatted as weekday, month
            // abbreviation, unpadded day and year, such as "Tue, Mar 5" followed by the year.
            Date today = new SimpleDateFormat("dd-MM-yyyy",Locale.US).parse(currentDate);
            SimpleDateFormat printDate = new SimpleDateFormat("E, MMM d yyyy",Locale.US);
            String date = printDate.format(today);
            txtSelectDateData.setText(date);

        }catch (Exception e)
        {
            e.printStackTrace();
        }


        txtSelectDateData.setOnClickListener(v -> {

            // The picker always opens on today's date, not on the date last chosen.
            Calendar myCalendar1 = Calendar.getInstance();
            int _year = myCalendar1.get(Calendar.YEAR);
            int _month = myCalendar1.get(Calendar.MONTH);
            int _day = myCalendar1.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog mDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                    // The request date stays unpadded, e.g. "yyyy-3-5", the same form onCreateView
                    // sends.
                    String callDate =  String.valueOf(selectedYear).concat("-")
                            .concat(String.valueOf(selectedMonth + 1)
                                    .concat("-").concat(String.valueOf(selectedDay)));

                    Log.i("SelectedDate==>","year=>"+selectedYear+" month=>"+selectedMonth+" day=>"+selectedDay+" callDate==>"+callDate);

                    // Fetched before the header is updated, so if the parse below fails the list
                    // follows the new date while the header keeps its old text.
                    getDailyAttendance(callDate);
                    String month = String.valueOf(selectedMonth + 1);
                    String date = String.valueOf(selectedDay);
                    // Unlike onCreateView, day and month are padded to two digits here, so month
                    // index 2 and day 5 become "05-03-yyyy" before parsing.
                    if(month.length() == 1)
                        month = "0".concat(month);

                    if(date.length() == 1)
                        date = "0".concat(date);

                    String currentDate =  String.valueOf(date).concat("-")
                            .concat(month)
                            .concat("-")
                            .concat(String.valueOf(selectedYear));

                    try {
                        Date today = new SimpleDateFormat("dd-MM-yyyy",Locale.US).parse(currentDate);
                        SimpleDateFormat printDate = new SimpleDateFormat("E, MMM d yyyy",Locale.US);
                        String tdate = printDate.format(today);
                        txtSelectDateData.setText(tdate);

                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

            }, _year, _month, _day);

            mDatePickerDialog.show();

        });



        return rootView;
    }

    /**
     * Builds a fresh service from the shared client on every call and fires a non-blocking request
     * for memberId on the given date. Assigning latestCall before enqueue is what lets both
     * callbacks tell a stale answer from the current one: picking two dates quickly sends two
     * calls, and only the second may update or clear the list.
     */
    void getDailyAttendance(String date) {
        NetworkService service = NetworkClient.getClient().create(NetworkService.class);
        Call<DailyAttendanceResponse> call = service.getDailyAttendance(memberId, date);
        latestCall = call;
        call.enqueue(new Callback<DailyAttendanceResponse>() {
            @Override
            public void onResponse(@NonNull Call<DailyAttendanceResponse> call, @NonNull Response<DailyAttendanceResponse> response) {
                // An older request answering after a newer one was sent is dropped, so it cannot
                // overwrite the rows of the date now shown.
                if (call != latestCall) {
                    return;
                }
                // A null body, a success flag other than 1, or a null or empty list each remove
                // the adapter, so no rows from an earlier date stay visible.
                DailyAttendanceResponse res = response.body();
                if (res != null) {
                    if (res.getSuccess() == 1) {
                        if(res.getDailyAttendanceList() != null && res.getDailyAttendanceList().size() > 0)
                        {
                            DailyAttendanceAdapter adapter = new DailyAttendanceAdapter
                                    (res.getDailyAttendanceList());
                            // A new layout manager and a new adapter are attached for each
                            // successful answer, rather than refreshing the existing adapter's
                            // list.
                            attendanceView.setLayoutManager(new LinearLayoutManager
                                    (getActivity(), LinearLayoutManager.VERTICAL, false));
                            attendanceView.setAdapter(adapter);
                            attendanceView.setNestedScrollingEnabled(false);
                            adapter.notifyDataSetChanged();
                        }
                        else {
                            attendanceView.setAdapter(null);
                        }
                    }
                    else {
                        attendanceView.setAdapter(null);
                    }
                } else {
                    attendanceView.setAdapter(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<DailyAttendanceResponse> call, @NonNull Throwable t) {
                // Stale failures are ignored as well; a failure of the current request clears the
                // list just as an empty answer does.
                if (call != latestCall) {
                    return;
                }
                attendanceView.setAdapter(null);
            }
        });
    }

    /**
     * Binds one attendance record per row; it keeps the list reference it is given, and that
     * list's size is the row count.
     */
    class DailyAttendanceAdapter extends RecyclerView.Adapter<DailyAttendanceAdapter.DailyAttendanceHolder> {

        List<DailyAttendanceResponse.DailyAttendance> dailyAttendanceList;

        DailyAttendanceAdapter(List<DailyAttendanceResponse.DailyAttendance> dailyAttendanceList) {
            this.dailyAttendanceList = dailyAttendanceList;
        }

        @NonNull
        @Override
        public DailyAttendanceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DailyAttendanceHolder
                    (LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_lecture_wise_attendance, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DailyAttendanceHolder holder, int position) {
            // Reads the record by getAdapterPosition rather than the position argument, looking it
            // up again for each field and log line.
            holder.facultyText.setText(dailyAttendanceList.get(holder.getAdapterPosition()).getFaculty());
            holder.lectureText.setText(dailyAttendanceList.get(holder.getAdapterPosition()).getLacture());
            holder.statusText.setText(dailyAttendanceList.get(holder.getAdapterPosition()).getStatus());
            holder.subjectText.setText(dailyAttendanceList.get(holder.getAdapterPosition()).getSubject());
            Log.i("Attendance==>","lecture=>"+dailyAttendanceList.get(holder.getAdapterPosition()).getLacture());
            Log.i("Attendance==>","subject=>"+dailyAttendanceList.get(holder.getAdapterPosition()).getSubject());
        }

        @Override
        public int getItemCount() {
            return dailyAttendanceList.size();
        }

        class DailyAttendanceHolder extends RecyclerView.ViewHolder {
            GujaratiTextView facultyText, lectureText, subjectText, statusText;

            DailyAttendanceHolder(View itemView) {
                super(itemView);

                // Status goes to the third text view and subject to the fourth, so in the row
                // layout the views run faculty, lecture, status, subject.
                facultyText = itemView.findViewById(R.id.gujaratiTextView);
                lectureText = itemView.findViewById(R.id.gujaratiTextView2);
                statusText = itemView.findViewById(R.id.gujaratiTextView3);
                subjectText = itemView.findViewById(R.id.gujaratiTextView4);
            }
            @Override
            @NonNull
            public String toString() { return super.toString(); }
        }

    }

    protected Dialog onCreateDialog(int id) {

        return null;
    }
}
