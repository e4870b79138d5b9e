/*
 * Shows one member's attendance for a month as coloured day markers on a calendar, a pie chart of
 * status shares, and a list of one day's entries. The member id from the launching intent is sent
 * with both network requests. When online, onCreate requests the current month. Each monthly
 * reply, success or failure, then starts a daily request for the same date string, so the list
 * follows every month load. Tapping a day fetches only that day's list, and scrolling to another
 * month fetches that month. While a monthly request runs, the window ignores touches until one of
 * its callbacks clears the flag.
 */
package com.bratelix;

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
import android.widget.Toast;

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
import com.bratelix.model.AttendanceResponse;
import com.bratelix.model.DailyAttendanceResponse;
import com.bratelix.network.NetworkClient;
import com.bratelix.network.NetworkService;
import com.bratelix.utils.Constants;
import com.bratelix.utils.GujaratiTextView;
import com.bratelix.utils.Validator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttendanceActivity extends AppCompatActivity {

	RecyclerView attendanceView;
	String memberId = "";
	PieChart pieChart;
	CompactCalendarView compactCalenderView;
	TextView tvMonthYear,tvLoading,tvNoDataFound;
	ImageView ivNoWifi;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance);
		// Both requests send this id, so it must be set before any getMonthlyAttendance or
		// getDailyAttendance call.
		memberId = getIntent().getStringExtra("memberId");
		tvLoading = findViewById(R.id.tvLoading);
		ivNoWifi = findViewById(R.id.ivNoWifi);
		tvNoDataFound = findViewById(R.id.tvNoDataFound);
		attendanceView = findViewById(R.id.recycle_daily_attendance);


		Log.i("MemberId==>",memberId);
		findViewById(R.id.lvBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		pieChart = findViewById(R.id.pieChart);
		compactCalenderView = findViewById(R.id.compactCalenderView);
		tvMonthYear = findViewById(R.id.tvMonthYear);

		findViewById(R.id.previousMonthImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				compactCalenderView.showPreviousMonth();
			}
		});

		findViewById(R.id.nextMonthImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				compactCalenderView.showNextMonth();
			}
		});

		// The header uses the device locale (abbreviated month, spaced hyphen, four-digit year),
		// and onMonthScroll rewrites it with the same pattern.
		SimpleDateFormat dateFormate = new SimpleDateFormat("MMM - yyyy", Locale.getDefault());
		String dateMonthYear = dateFormate.format(compactCalenderView.getFirstDayOfCurrentMonth());
		tvMonthYear.setText(dateMonthYear);

		compactCalenderView.setListener(new CompactCalendarView.CompactCalendarViewListener() {

			@Override
			public void onDayClick(Date dateClicked) {
				System.out.print(dateClicked);

				// Locale.US keeps the digits ASCII, so the server receives yyyy-MM-dd whatever the
				// device language is.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				Log.i("TestingDate==>","DailyAttendance==>"+dateClicked);
				// A day tap makes no connectivity check and fetches only the daily list; the
				// calendar markers and chart stay as they were.
				getDailyAttendance(format.format(dateClicked));
			}

			@Override
			public void onMonthScroll(Date firstDayOfNewMonth) {
				SimpleDateFormat dateFormate = new SimpleDateFormat("MMM - yyyy", Locale.getDefault());
				SimpleDateFormat dateFormate2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				String dateMonthYear = dateFormate.format(firstDayOfNewMonth);
				tvMonthYear.setText(dateMonthYear);
				// The month label changes even offline, but the month's data is requested only
				// when a connection exists.
				if (Validator.isInternetConnected(AttendanceActivity.this)) {
					Log.i("TestingDate==>", "MonthlyAttendance==>" + dateFormate2.format(firstDayOfNewMonth));
					// The first day of the new month is sent, and the monthly callbacks reuse that
					// same string for the daily list.
					getMonthlyAttendance(dateFormate2.format(firstDayOfNewMonth));
				}
			}
		});

		// The first load uses today's date, so the daily list starts on today and the calendar on
		// the current month.
		if(Validator.isInternetConnected(AttendanceActivity.this)) {
			Date cDate = Calendar.getInstance().getTime();
			System.out.println("Current time => " + cDate);


			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			String formattedDate = df.format(cDate);

			getMonthlyAttendance(formattedDate);

		}else {
			// Offline start: the no-data panel shows the no-connection text and image, and the
			// chart frame, calendar and month header are hidden.
			tvNoDataFound.setText(getString(R.string.no_internet_connection_found));
			ivNoWifi.setImageResource(R.drawable.no_wifi);
			findViewById(R.id.lvNoDataFound).setVisibility(View.VISIBLE);
			findViewById(R.id.attendanceFrame).setVisibility(View.GONE);
			findViewById(R.id.compactCalenderView).setVisibility(View.GONE);
			findViewById(R.id.lvMonth).setVisibility(View.GONE);
		}


		findViewById(R.id.buttonTryAgain).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retry hides the calendar and month header first; only the monthly onResponse
				// makes them visible again.
				if(Validator.isInternetConnected(AttendanceActivity.this)) {
					findViewById(R.id.compactCalenderView).setVisibility(View.GONE);
					findViewById(R.id.lvMonth).setVisibility(View.GONE);
					Date cDate = Calendar.getInstance().getTime();
					System.out.println("Current time => " + cDate);


					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
					String formattedDate = df.format(cDate);

					getMonthlyAttendance(formattedDate);
				}
			}
		});
		
		// IF ADS NEEDS TO BE ADDED
		if(Constants.Dealer_Type.equals("FREE"))
		{
			// The ad area is shown only when Constants.Dealer_Type is exactly "FREE".
			LinearLayout adsLayout = findViewById(R.id.adslayout);
			adsLayout.setVisibility(View.VISIBLE);
			
			Toast.makeText(AttendanceActivity.this,Constants.Dealer_Type,Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows the progress panel, blocks touches, and enqueues the month request. Retrofit delivers
	 * callbacks on the main thread, so they may touch views directly. Both callbacks clear
	 * FLAG_NOT_TOUCHABLE, and the screen accepts touches again only after one of them runs.
	 */
	void getMonthlyAttendance(final String date){

		findViewById(R.id.lvProgress).setVisibility(View.VISIBLE);
		// Passing the flag as both value and mask sets only FLAG_NOT_TOUCHABLE and leaves the
		// other window flags unchanged.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		tvLoading.setText(getString(R.string.getting_attendance));
		Call<AttendanceResponse> call = NetworkClient.getClient().create(NetworkService.class).getAttendanceMonthWise(memberId,
				date);
		call.enqueue(new Callback<AttendanceResponse>() {
			@Override
			public void onResponse(@NonNull Call<AttendanceResponse> call, @NonNull Response<AttendanceResponse> response) {

				// The daily request starts before the body is checked, so it runs for error
				// replies too. getDailyAttendance shows lvProgress and the next line hides it
				// again, so the daily load runs without the progress panel.
				getDailyAttendance(date);
				AttendanceResponse attendanceResponse = response.body();
				findViewById(R.id.lvProgress).setVisibility(View.GONE);
				findViewById(R.id.lvNoDataFound).setVisibility(View.GONE);
				findViewById(R.id.compactCalenderView).setVisibility(View.VISIBLE);
				findViewById(R.id.lvMonth).setVisibility(View.VISIBLE);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				// Retrofit leaves body() null for non-2xx replies; that case and a success value
				// other than 1 hide the chart frame with INVISIBLE, which keeps its space in the
				// layout.
				if(attendanceResponse!= null){
					if (attendanceResponse.getSuccess() == 1){
						int totalDays = attendanceResponse.getTotalDays();
						int presentDays = attendanceResponse.getPresentDay();
						int leaveDays = attendanceResponse.getLeaveDay();
						int absentDays = attendanceResponse.getAbsentDay();
						int holidayDay = attendanceResponse.getHolliDay();
						findViewById(R.id.attendanceFrame).setVisibility(View.VISIBLE);
						// The arguments run absent before leave, which is a different order from
						// the getters above, to match generatePieChart's parameters.
						generatePieChart(totalDays,presentDays,absentDays,leaveDays,holidayDay);
						if(attendanceResponse.getAttendanceList()!= null  && attendanceResponse.getAttendanceList().size()>0) {

							for (int i = 0; i < attendanceResponse.getAttendanceList().size(); i++) {
								// Any exception in this block, such as an unparsable date or a
								// null status, skips only this entry, and the loop goes on.
								SimpleDateFormat mySimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
								try {
									if (attendanceResponse.getAttendanceList().get(i).getDate() != null &&  !attendanceResponse.getAttendanceList().get(i).getDate().isEmpty()) {

										Date myDate = mySimpleDateFormat.parse(attendanceResponse.getAttendanceList().get(i).getDate());

										// Status codes are matched ignoring case; an entry with a
										// code other than A, P, L or H gets no marker.
										if (attendanceResponse.getAttendanceList().get(i).getStatus().equalsIgnoreCase("A")) {
											Event event = new Event(getResources().getColor(R.color.absent), myDate.getTime(), attendanceResponse.getAttendanceList().get(i).getStatus());
											compactCalenderView.addEvent(event, true);
										} else if (attendanceResponse.getAttendanceList().get(i).getStatus().equalsIgnoreCase("P")) {
											Event event = new Event(getResources().getColor(R.color.present), myDate.getTime(), attendanceResponse.getAttendanceList().get(i).getStatus());
											compactCalenderView.addEvent(event, true);
										} else if (attendanceResponse.getAttendanceList().get(i).getStatus().equalsIgnoreCase("L")) {
											Event event = new Event(getResources().getColor(R.color.leave), myDate.getTime(), attendanceResponse.getAttendanceList().get(i).getStatus());
											compactCalenderView.addEvent(event, true);
										} else if (attendanceResponse.getAttendanceList().get(i).getStatus().equalsIgnoreCase("H")) {
											Event event = new Event(getResources().getColor(R.color.holiday), myDate.getTime(), attendanceResponse.getAttendanceList().get(i).getStatus());
											compactCalenderView.addEvent(event, true);
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
								compactCalenderView.setEventIndicatorStyle(CompactCalendarView.FILL_LARGE_INDICATOR);
							}
						}else{
							// A successful reply with no day entries still shows the chart but
							// also opens the no-data panel with the server-error text and warning
							// image.
							findViewById(R.id.lvNoDataFound).setVisibility(View.VISIBLE);
							tvNoDataFound.setText(getString(R.string.server_error));
							ivNoWifi.setImageResource(R.drawable.warning);
						}
					} else {
						findViewById(R.id.attendanceFrame).setVisibility(View.INVISIBLE);
					}
				}else{
					findViewById(R.id.attendanceFrame).setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onFailure(@NonNull Call<AttendanceResponse> call, @NonNull Throwable t) {
				// A failed month request still loads the daily list, then hides the progress
				// panel, releases touches and hides the chart.
				getDailyAttendance(date);
				findViewById(R.id.lvProgress).setVisibility(View.GONE);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				findViewById(R.id.attendanceFrame).setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Turns day counts into percentages of totalDays and adds a slice, colour and legend label
	 * only for each non-zero share, so the three lists grow in step. For example, totalDays 20
	 * with absent 3, present 15, leave 2 and holiday 0 gives 15%, 75% and 10%. That makes three
	 * slices labelled "ABSENT - 3", "PRESENT - 15" and "LEAVE - 2", and holiday is left out.
	 */
	void generatePieChart(int totalDays, int presentDays, int absentDays, int leaveDays,int holiDay){

		pieChart.setUsePercentValues(true);
		pieChart.setRotationEnabled(false);

		List<String> xVals = new ArrayList<>();

		float absentPercentage,presentPercentage,leavePercentage,holidayPercentage;

		ArrayList<Integer> dataEntrycolor = new ArrayList<>();

		ArrayList<Entry> yvalues = new ArrayList<>();

		// A zero total would divide by zero below, so four zero slices are used instead, with no
		// colours and empty labels, as the chart needs a label for each slice.
		if (totalDays == 0) {

			yvalues.add(new Entry(0, 0));
			yvalues.add(new Entry(0, 0));
			yvalues.add(new Entry(0, 0));
			yvalues.add(new Entry(0, 0));
			xVals.addAll(Collections.nCopies(4, ""));
		}
		else {

			// Multiplying by 100f makes the division float, so 1 day of 3 gives 33.33 rather than
			// the 0 that int division would give.
			absentPercentage = (absentDays*100f)/totalDays;
			presentPercentage = (presentDays*100f)/totalDays;
			leavePercentage = (leaveDays*100f)/totalDays;
			holidayPercentage = (holiDay*100f)/totalDays;

			// A zero share gets no slice, so the chart never draws an empty wedge with a label.
			if(absentPercentage != 0)
			{
				yvalues.add(new Entry(absentPercentage,0));
				dataEntrycolor.add(getResources().getColor(R.color.absent));
				xVals.add("ABSENT - "+ String.valueOf(absentDays) +"   ");

			}
			if(presentPercentage!= 0)
			{
				yvalues.add(new Entry(presentPercentage,0));
				dataEntrycolor.add(getResources().getColor(R.color.present));
				xVals.add("PRESENT - "+String.valueOf(presentDays) +"   ");
			}
			if(leavePercentage != 0)
			{
				yvalues.add(new Entry(leavePercentage,0));
				dataEntrycolor.add(getResources().getColor(R.color.leave));
				xVals.add("LEAVE - "+ String.valueOf(leaveDays)+"   ");
			}
			if(holidayPercentage != 0)
			{
				yvalues.add(new Entry(holidayPercentage,0));
				dataEntrycolor.add(getResources().getColor(R.color.holiday));
				xVals.add("HOLIDAY - "+ String.valueOf(holiDay)+"   ");
			}

		}


		PieDataSet dataSet = new PieDataSet(yvalues, "");

		// Colours are passed in the order the slices were added; with totalDays 0 the list is
		// empty, no branch matches, and the data set keeps its default colours.
		if (dataEntrycolor.size() == 1) {
			dataSet.setColors(ColorTemplate.createColors(new int[]{dataEntrycolor.get(0)}));
		} else if (dataEntrycolor.size() == 2) {

			dataSet.setColors(ColorTemplate.createColors(new int[]{dataEntrycolor.get(0),dataEntrycolor.get(1)}));
		} else if (dataEntrycolor.size() == 3) {


			dataSet.setColors(ColorTemplate.createColors(new int[]{dataEntrycolor.get(0),dataEntrycolor.get(1),dataEntrycolor.get(2)}));
		} else if (dataEntrycolor.size() == 4) {

			dataSet.setColors(ColorTemplate.createColors(new int[]{dataEntrycolor.get(0),dataEntrycolor.get(1),dataEntrycolor.get(2),dataEntrycolor.get(3)}));
		}

		// Labels pair with entries by index, so xVals must be as long as yvalues.
		PieData data = new PieData(xVals, dataSet);
		ArrayList<Integer> textColor = new ArrayList<>();
		textColor.add(getResources().getColor(R.color.white));

		// Slice values are drawn in white at 13 size.
		data.setValueTextColors(textColor);
		data.setValueTextSize(13.0f);

		// With setUsePercentValues the chart shows each slice as a share of the slice sum.
		data.setValueFormatter(new PercentFormatter());


		pieChart.setData(data);



		// Slice text is turned off, so the status names and day counts are visible only in the
		// legend.
		pieChart.setDrawSliceText(false);
		pieChart.setDescription("");
		// notifyDataSetChanged and invalidate make the chart redraw the data that was just
		// replaced.
		pieChart.notifyDataSetChanged();
		pieChart.invalidate();

		Legend legend = pieChart.getLegend();
		legend.setEnabled(true);

		// One full counter-clockwise turn from 0 to -360 degrees over 500 ms with sine ease-out.
		pieChart.spin(500, 0, -360, Easing.EasingOption.EaseOutSine);

	}


	/**
	 * Shows the date in a toast, shows the progress panel, and requests that day's entries. On
	 * success with a non-empty list, it builds a new adapter. On every other outcome it sets the
	 * adapter to null, so the previous day's rows never stay on screen.
	 */
	void getDailyAttendance(String date){

		Toast.makeText(getApplicationContext(), date, Toast.LENGTH_LONG).show();

		Log.i("TestingDaily","date==>"+date);
		findViewById(R.id.lvProgress).setVisibility(View.VISIBLE);
		Call<DailyAttendanceResponse> call = NetworkClient.getClient().create(NetworkService.class).getDailyAttendance(memberId,date);
		call.enqueue(new Callback<DailyAttendanceResponse>() {
			@Override
			public void onResponse(@NonNull Call<DailyAttendanceResponse> call, @NonNull Response<DailyAttendanceResponse> response) {
				findViewById(R.id.lvProgress).setVisibility(View.GONE);
				DailyAttendanceResponse dailyAttendanceResponse = response.body();
				if(dailyAttendanceResponse!= null){
					if(dailyAttendanceResponse.getSuccess() == 1){
						 if(dailyAttendanceResponse.getDailyAttendanceList() != null && dailyAttendanceResponse.getDailyAttendanceList().size()>0) {
							 DailyAttendanceAdapter dailyAttendanceAdapter = new DailyAttendanceAdapter(dailyAttendanceResponse.getDailyAttendanceList());
							 // A new vertical layout manager is attached on every successful load,
							 // along with the new adapter.
							 attendanceView.setLayoutManager(new LinearLayoutManager(AttendanceActivity.this, LinearLayout.VERTICAL, false));
							 attendanceView.setAdapter(dailyAttendanceAdapter);
							 attendanceView.setNestedScrollingEnabled(false);
							 dailyAttendanceAdapter.notifyDataSetChanged();
						 }else{
							 attendanceView.setAdapter(null);
						 }
					}else{
						attendanceView.setAdapter(null);
					}
				}else{
					attendanceView.setAdapter(null);
				}
			}

			@Override
			public void onFailure(@NonNull Call<DailyAttendanceResponse> call, @NonNull Throwable t) {
				findViewById(R.id.lvProgress).setVisibility(View.GONE);
				attendanceView.setAdapter(null);
			}
		});
	}


	/**
	 * Binds the day's entries to rows and keeps the list reference it was given.
	 */
	class DailyAttendanceAdapter extends RecyclerView.Adapter<DailyAttendanceAdapter.DailyAttendanceHolder> {

		List<DailyAttendanceResponse.DailyAttendance> dailyAttendanceList;

		DailyAttendanceAdapter(List<DailyAttendanceResponse.DailyAttendance> dailyAttendanceList) {
			this.dailyAttendanceList = dailyAttendanceList;
		}

		@NonNull
		@Override
		public DailyAttendanceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new DailyAttendanceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.container_daily_attendance, parent, false));
		}

		@Override
		public void onBindViewHolder(@NonNull DailyAttendanceHolder holder, int position) {
			// Each row reads its item by the holder's current adapter position rather than the
			// position argument.
			holder.facultyText.setText(dailyAttendanceList.get(holder.getAdapterPosition()).getFaculty());
			holder.lectureText.setText(dailyAttendanceList.get(holder.getAdapterPosition()).getLacture());
			holder.statusText.setText(dailyAttendanceList.get(holder.getAdapterPosition()).getStatus());
			holder.subjectText.setText(dailyAttendanceList.get(holder.getAdapterPosition()).getSubject());
		}

		@Override
		public int getItemCount() {
			return dailyAttendanceList.size();
		}

		class DailyAttendanceHolder extends RecyclerView.ViewHolder {
			GujaratiTextView subjectText, statusText, lectureText, facultyText;

			@Override
			public String toString() {
				return super.toString();
			}

			DailyAttendanceHolder(View itemView) {
				super(itemView);
				// The four text views are taken in order faculty, lecture, status, subject from
				// the ids ending blank, 2, 3 and 4.
				facultyText = itemView.findViewById(R.id.gujaratiTextView);
				lectureText = itemView.findViewById(R.id.gujaratiTextView2);
				statusText = itemView.findViewById(R.id.gujaratiTextView3);
				subjectText = itemView.findViewById(R.id.gujaratiTextView4);
			}
		}
	}
}
