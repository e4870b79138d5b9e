/*
 * Shows one member's attendance as a month calendar with coloured day markers and a pie chart of
 * day counts, with data fetched through Retrofit. onCreateView finds the views, wires the month
 * arrows and the calendar listener, then loads the current month if online; otherwise it shows a
 * no-internet panel whose retry button loads again. getMonthlyAttendance blocks touches while
 * loading, draws the chart through generatePieChart, and marks each day's status on the calendar.
 * Each month answer, success or failure, also starts getDailyAttendance for the same date. All
 * view access goes through rootView, so onCreateView must have run before any request is made.
 */
package com.bratelix.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.bratelix.R;
import com.bratelix.model.Attendance;
import com.bratelix.model.AttendanceResponse;
import com.bratelix.model.DailyAttendanceResponse;
import com.bratelix.network.NetworkClient;
import com.bratelix.network.NetworkService;
import com.bratelix.utils.Constants;
import com.bratelix.utils.Validator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * A simple {@link Fragment} subclass.
 */
public class AttendanceFragment extends Fragment {
    /**
     * Copied from Constants once, when the fragment object is built. A later change to
     * Constants.attendanceMemberID does not reach requests made by this instance.
     */
    String memberId = Constants.attendanceMemberID;
    /**
     * Kept as a field so the network callbacks, which run after onCreateView returns, can still
     * find views by ID.
     */
    View rootView;
    TextView tvLoading, tvNoDataFound;
    RecyclerView attendanceView;
    CompactCalendarView compactCalenderView;
    TextView tvMonthYear;
    ImageView ivNoWifi;
    PieChart pieChart;

    public AttendanceFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.attendance_fragment, container, false);
        Log.i("MemberId=>",  Constants.attendanceMemberID);
        tvLoading = rootView.findViewById(R.id.tvLoading);
        ivNoWifi = rootView.findViewById(R.id.ivNoWifi);
        tvNoDataFound = rootView.findViewById(R.id.tvNoDataFound);
        attendanceView = rootView.findViewById(R.id.recycle_daily_attendance);
        pieChart = rootView.findViewById(R.id.pieChart);
        compactCalenderView = rootView.findViewById(R.id.compactCalenderView);
        tvMonthYear = rootView.findViewById(R.id.tvMonthYear);

        rootView.findViewById(R.id.previousMonthImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compactCalenderView.showPreviousMonth();
            }
        });

        rootView.findViewById(R.id.nextMonthImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compactCalenderView.showNextMonth();
            }
        });

        // The header shows the month abbreviation, a dash and a four-digit year in the device
        // locale. It is filled from the calendar's current month before any scroll, so it is
        // correct on first display.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM - yyyy", Locale.getDefault());
        String date = simpleDateFormat.format(compactCalenderView.getFirstDayOfCurrentMonth());
        tvMonthYear.setText(date);

        compactCalenderView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                System.out.print(dateClicked);
                Log.i("TestingDate==>", "DailyAttendance==>" + dateClicked);
                // Request dates use Locale.US so the yyyy-MM-dd digits stay ASCII whatever the
                // device locale is. The server receives the same form from every call site.
                getDailyAttendance(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dateClicked));
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM - yyyy", Locale.getDefault());
                SimpleDateFormat simpleDateFormatNew = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String date = simpleDateFormat.format(firstDayOfNewMonth);
                tvMonthYear.setText(date);
                if (Validator.isInternetConnected(getActivity())) {
                    Log.i("TestingDate==>", "MonthlyAttendance==>" + simpleDateFormatNew.format(firstDayOfNewMonth));
                    getMonthlyAttendance(simpleDateFormatNew.format(firstDayOfNewMonth));
                }
            }
        });


        // The first load sends today's date rather than the first of the month.
        // getMonthlyAttendance only needs a day inside the wanted month, and that same day becomes
        // the daily request.
        if (Validator.isInternetConnected(getActivity())) {
            Date currentTime = Calendar.getInstance().getTime();
            System.out.println("Current time => " + currentTime);
            getMonthlyAttendance(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(currentTime));
        } else {
            tvNoDataFound.setText(getString(R.string.no_internet_connection_found));
            ivNoWifi.setImageResource(R.drawable.no_wifi);
            rootView.findViewById(R.id.lvNoDataFound).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.attendanceFrame).setVisibility(View.GONE);
            rootView.findViewById(R.id.compactCalenderView).setVisibility(View.GONE);
            rootView.findViewById(R.id.lvMonth).setVisibility(View.GONE);
        }


        rootView.findViewById(R.id.buttonTryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry does nothing while still offline. When online, it hides the calendar and
                // header until a month response makes them visible again.
                if (Validator.isInternetConnected(getActivity())) {
                    rootView.findViewById(R.id.compactCalenderView).setVisibility(View.GONE);
                    rootView.findViewById(R.id.lvMonth).setVisibility(View.GONE);
                    Date currentTime = Calendar.getInstance().getTime();
                    System.out.println("Current time => " + currentTime);
                    String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(currentTime);
                    getMonthlyAttendance(date);
                }
            }
        });

        Constants.Dealer_Type.equals("FREE");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A month still loading has blocked touches, and its answer is dropped once the fragment
        // has left, so the activity takes touches again here.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Expects a yyyy-MM-dd date. lvProgress and the touch block are switched on here, and each
     * callback switches them off again.
     */
    void getMonthlyAttendance(final String date) {
        rootView.findViewById(R.id.lvProgress).setVisibility(View.VISIBLE);
        // Touches are blocked on the whole window while the month loads. Both onResponse and
        // onFailure clear the flag, as does onDestroyView when the answer comes too late.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        tvLoading.setText(getString(R.string.getting_attendance));
        NetworkClient.getClient().create(NetworkService.class).getAttendanceMonthWise(memberId, date).enqueue(new Callback<AttendanceResponse>() {
            @Override
            public void onResponse(@NonNull Call<AttendanceResponse> call, @NonNull Response<AttendanceResponse> response) {
                // An answer that arrives after the fragment has left its activity is dropped.
                if (!isAdded()) {
                    return;
                }
                // The daily request for the same date starts before the month body is read, so it
                // runs whatever the month result is.
                getDailyAttendance(date);
                AttendanceResponse attendanceResponse = response.body();
                rootView.findViewById(R.id.lvProgress).setVisibility(View.GONE);
                rootView.findViewById(R.id.lvNoDataFound).setVisibility(View.GONE);
                rootView.findViewById(R.id.compactCalenderView).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.lvMonth).setVisibility(View.VISIBLE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                // A null body, as with an error status or an unreadable reply, hides the chart
                // frame. INVISIBLE keeps its space in the layout, while the calendar and header
                // stay visible.
                if (attendanceResponse != null) {
                    if (attendanceResponse.getSuccess() == 1) {
                        // These five counts feed generatePieChart, which turns each into a share
                        // of totalDays.
                        int totalDays = attendanceResponse.getTotalDays();
                        int presentDays = attendanceResponse.getPresentDay();
                        int leaveDays = attendanceResponse.getLeaveDay();
                        int absentDays = attendanceResponse.getAbsentDay();
                        int holiDays = attendanceResponse.getHolliDay();

                        rootView.findViewById(R.id.attendanceFrame).setVisibility(View.VISIBLE);
                        generatePieChart(totalDays, presentDays, absentDays,
                                leaveDays, holiDays);

                        if (attendanceResponse.getAttendanceList() != null && attendanceResponse.getAttendanceList().size() > 0) {
                            // Each entry with a non-empty date becomes one calendar event coloured
                            // by its status A, P, L or H, compared without case. Any other status
                            // adds no event. A date that fails to parse, or a null status, throws
                            // inside the try, so only that entry is skipped and the loop goes on.
                            for (int i = 0; i < attendanceResponse.getAttendanceList().size(); i++) {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                try {
                                    if (attendanceResponse.getAttendanceList().get(i).getDate() != null && !attendanceResponse.getAttendanceList().get(i).getDate().isEmpty()) {
                                        Date date = simpleDateFormat.parse(attendanceResponse.getAttendanceList().get(i).getDate());
                                        if (attendanceResponse.getAttendanceList().get(i).getStatus().equalsIgnoreCase("A")) {
                                            // The event keeps the status text as its data next to
                                            // its colour and the parsed day's time in
                                            // milliseconds.
                                            Event event = new Event(getResources().getColor(R.color.absent), date.getTime(), attendanceResponse.getAttendanceList().get(i).getStatus());
                                            compactCalenderView.addEvent(event, true);
                                        } else if (attendanceResponse.getAttendanceList().get(i).getStatus().equalsIgnoreCase("P")) {
                                            Event event = new Event(getResources().getColor(R.color.present), date.getTime(), attendanceResponse.getAttendanceList().get(i).getStatus());
                                            compactCalenderView.addEvent(event, true);
                                        } else if (attendanceResponse.getAttendanceList().get(i).getStatus().equalsIgnoreCase("L")) {
                                            Event event = new Event(getResources().getColor(R.color.leave), date.getTime(), attendanceResponse.getAttendanceList().get(i).getStatus());
                                            compactCalenderView.addEvent(event, true);
                                        } else if (attendanceResponse.getAttendanceList().get(i).getStatus().equalsIgnoreCase("H")) {
                                            Event event = new Event(getResources().getColor(R.color.holiday), date.getTime(), attendanceResponse.getAttendanceList().get(i).getStatus());
                                            compactCalenderView.addEvent(event, true);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                compactCalenderView.setEventIndicatorStyle(CompactCalendarView.FILL_LARGE_INDICATOR);
                            }
                        } else {
                            // With a success flag but no entries, the chart already drawn above
                            // stays visible, and the no-data panel shows the message.
                            rootView.findViewById(R.id.lvNoDataFound).setVisibility(View.VISIBLE);
                            tvNoDataFound.setText(getString(R.string.server_error));
                            ivNoWifi.setImageResource(R.drawable.warning);
                        }

                    } else {
                        // A success value other than 1 hides the chart but leaves the calendar and
                        // its header showing, so the user can still scroll to another month.
                        rootView.findViewById(R.id.attendanceFrame).setVisibility(View.INVISIBLE);
                    }
                } else {
                    rootView.findViewById(R.id.attendanceFrame).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<AttendanceResponse> call, @NonNull Throwable t) {
                if (!isAdded()) {
                    return;
                }
                // Even when the month request fails, the daily request runs, and touches are
                // allowed again so the screen does not stay frozen.
                getDailyAttendance(date);
                rootView.findViewById(R.id.lvProgress).setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                rootView.findViewById(R.id.attendanceFrame).setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Percentages are float shares of the total, e.g. 7 absent of 30 days gives 23.33. A category
     * with no days is left out.
     */
    void generatePieChart(int totalDays, int presentDays, int absentDays,
                          int leaveDays, int holiDays) {
        // setUsePercentValues makes the chart show each slice as a share of the sum of the slices,
        // not of totalDays. Rotation is off, so only the spin at the end turns it.
        pieChart.setUsePercentValues(true);
        pieChart.setRotationEnabled(false);
        ArrayList<Integer> colors = new ArrayList<>();
        ArrayList<Entry> attendanceEntities = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();

        // A zero total avoids division by zero by adding four zero slices. These have no colours
        // and empty labels, as the chart needs a label for each slice.
        if (totalDays == 0) {
            attendanceEntities.add(new Entry(0, 0));
            attendanceEntities.add(new Entry(0, 0));
            attendanceEntities.add(new Entry(0, 0));
            attendanceEntities.add(new Entry(0, 0));
            values.addAll(Collections.nCopies(4, ""));
        } else {
            float absent = absentDays * 100f / totalDays;
            float present = presentDays * 100f / totalDays;
            float leave = leaveDays * 100f / totalDays;
            float holiDay = holiDays * 100f / totalDays;

            // Slices go in a fixed order (absent, present, leave, holiday), and each one adds its
            // entry, colour and label together, so index i lines up across the three lists. For 30
            // days with 7 absent, 20 present, 3 leave and 0 holiday, there are three slices
            // (23.33, 66.67, 10) and three colours, labelled "ABSENT - 7", "PRESENT - 20" and
            // "LEAVE - 3".
            if (absent != 0) {
                attendanceEntities.add(new Entry(absent, 0));
                colors.add(getResources().getColor(R.color.absent));
                values.add("ABSENT - ".concat(String.valueOf(absentDays)).concat("   "));
            }

            if (present != 0) {
                attendanceEntities.add(new Entry(present, 0));
                colors.add(getResources().getColor(R.color.present));
                values.add("PRESENT - ".concat(String.valueOf(presentDays)).concat("   "));
            }

            if (leave != 0) {
                attendanceEntities.add(new Entry(leave, 0));
                colors.add(getResources().getColor(R.color.leave));
                values.add("LEAVE - ".concat(String.valueOf(leaveDays)).concat("   "));
            }

            if (holiDay != 0) {
                attendanceEntities.add(new Entry(holiDay, 0));
                colors.add(getResources().getColor(R.color.holiday));
                values.add("HOLIDAY - ".concat(String.valueOf(holiDays)).concat("   "));
            }
        }

        PieDataSet pieDataSet = new PieDataSet(attendanceEntities, "");
        // The colour list holds at most four items, one per category. It is copied into an array
        // by size. With no colours, as when totalDays is 0, no branch runs and the data set keeps
        // its default colours.
        if (colors.size() == 1) {
            pieDataSet.setColors(ColorTemplate.createColors(new int[]{colors.get(0)}));
        } else if (colors.size() == 2) {
            pieDataSet.setColors(ColorTemplate.createColors(new int[]{colors.get(0), colors.get(1)}));
        } else if (colors.size() == 3) {
            pieDataSet.setColors(ColorTemplate.createColors(new int[]{colors.get(0), colors.get(1),
                    colors.get(2)}));
        } else if (colors.size() == 4) {
            pieDataSet.setColors(ColorTemplate.createColors(new int[]{colors.get(0), colors.get(1),
                    colors.get(2), colors.get(3)}));
        }
        // A single white entry sets the text colour for every value label.
        ArrayList<Integer> colorvalue = new ArrayList<>();
        colorvalue.add(getResources().getColor(R.color.white));
        // The labels in values are paired with the slices by position and appear in the legend,
        // since slice text is turned off below.
        PieData pieData = new PieData(values, pieDataSet);
        pieData.setValueTextColors(colorvalue);
        pieData.setValueTextSize(13);
        // With setUsePercentValues, the chart shows each slice as a share of the slice sum.
        pieData.setValueFormatter(new PercentFormatter());
        pieChart.setData(pieData);
        pieChart.setDrawSliceText(false);
        pieChart.setDescription("");
        pieChart.notifyDataSetChanged();
        pieChart.invalidate();
        Legend legend = pieChart.getLegend();
        legend.setEnabled(true);
        // The chart makes one full turn over 500 ms with an ease-out curve each time it is drawn.
        pieChart.spin(500, 0, -360f, Easing.EasingOption.EaseOutSine);
    }

    /**
     * Shows lvProgress, which both callbacks hide again. A null body, a success value other than
     * 1, a missing or empty list, and a network failure each clear the adapter, so no rows from an
     * earlier day stay on screen.
     */
    void getDailyAttendance(String date) {
        Log.i("date==>", "" + date);
        rootView.findViewById(R.id.lvProgress).setVisibility(View.VISIBLE);
        NetworkClient.getClient().create(NetworkService.class).getDailyAttendance(memberId, date).enqueue(new Callback<DailyAttendanceResponse>() {
            @Override
            public void onResponse(@NonNull Call<DailyAttendanceResponse> call, @NonNull Response<DailyAttendanceResponse> response) {
                rootView.findViewById(R.id.lvProgress).setVisibility(View.GONE);
                DailyAttendanceResponse attendanceResponse = response.body();
                if (attendanceResponse != null) {
                    if (attendanceResponse.getSuccess() == 1) {
                        if (attendanceResponse.getDailyAttendanceList() != null && attendanceResponse.getDailyAttendanceList().size() > 0) {
                        } else {
                            attendanceView.setAdapter(null);
                        }
                    } else {
                        attendanceView.setAdapter(null);
                    }
                } else {
                    attendanceView.setAdapter(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<DailyAttendanceResponse> call, @NonNull Throwable t) {
                rootView.findViewById(R.id.lvProgress).setVisibility(View.GONE);
                attendanceView.setAdapter(null);
            }
        });
    }
}
