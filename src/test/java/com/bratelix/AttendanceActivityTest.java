/*
 * Robolectric tests of AttendanceActivity and AttendanceFragment against the school service that
 * TestSupport starts. Each test opens the screen, lets pending work finish with
 * TestSupport.settle, and compares the pie chart, calendar markers, lecture list or panels with
 * the service's answer for the same path, fetched again through TestSupport.answer. Helpers build
 * the expected chart slices, map status letters to colours and turn a calendar date into a touch
 * point. Member 10261 is in every path the tests fetch, and dates go in as yyyy-MM-dd.
 */
package com.bratelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bratelix.fragment.AttendanceFragment;
import com.bratelix.utils.Constants;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** AttendanceActivity (the screen HomeScreen's attendance tile starts) against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceActivityTest {
    /**
     * Date format of the service's date parameter and of each row's Date field.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Uses the default locale, since tvMonthYear's text is compared against it.
     */
    private final SimpleDateFormat header = new SimpleDateFormat("MMM - yyyy", Locale.getDefault());
    private Context context;

    @Before
    public void setUp() {
        TestSupport.startService();
        // This field is static and shared across tests, so it is reset before each one.
        Constants.Dealer_Type = "";
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void monthChartAndCalendarMarkersFollowTheMonthlyAnswer() throws Exception {
        AttendanceActivity screen = open();
        Date today = new Date();
        // The answer for the current month, requested with today's date.
        JsonObject month = TestSupport.answer("GetMonthlyAttendances/10261?date=" + day.format(today));
        assertEquals(header.format(today), screen.tvMonthYear.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.attendanceFrame).getVisibility());
        assertChart(month, screen.pieChart.getData());
        // 17 days: 3 absent, 11 present, 1 leave, 2 holidays
        screen.generatePieChart(17, 11, 3, 1, 2);
        List<Entry> shares = screen.pieChart.getData().getDataSet().getYVals();
        // 3*100/17 = 17.65, 11*100/17 = 64.71, 1*100/17 = 5.88 and 2*100/17 = 11.76, each within
        // 0.05 of these values. The slices run absent, present, leave, holiday, while the call
        // passes the total first and present before absent.
        float[] expected = {17.6f, 64.7f, 5.9f, 11.8f};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], shares.get(i).getVal(), 0.05f);
        }
        // a month of no days: four empty slices, each with its (empty) label
        screen.generatePieChart(0, 0, 0, 0, 0);
        // Even with no days, the chart keeps four x labels, one per status.
        assertEquals(4, screen.pieChart.getData().getXVals().size());
        JsonArray days = month.getAsJsonArray("StudAttendance");
        assertTrue(days.size() > 0);
        for (JsonElement d : days) {
            JsonObject row = d.getAsJsonObject();
            List<Event> events = screen.compactCalenderView.getEvents(day.parse(row.get("Date").getAsString()));
            // Each listed day has exactly one event, coloured by the index of its Status in
            // "APLH". "P" gives 1 and so R.color.present. A letter outside APLH gives -1, and
            // colour then throws.
            assertEquals(1, events.size());
            assertEquals(colour("APLH".indexOf(row.get("Status").getAsString())), events.get(0).getColor());
        }
    }

    @Test
    public void tappingADayListsThatDaysLectures() throws Exception {
        AttendanceActivity screen = open();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // If yesterday's day of month is larger than today's, today is the 1st and yesterday is in
        // the previous month. That month has to be shown before the day can be tapped.
        if (yesterday.get(Calendar.DAY_OF_MONTH) > Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
            screen.findViewById(R.id.previousMonthImage).performClick();
            TestSupport.settle();
        }
        tap(screen.compactCalenderView, yesterday);
        TestSupport.settle();

        String date = day.format(yesterday.getTime());
        // The screen toasts the tapped date in yyyy-MM-dd form.
        assertEquals(date, ShadowToast.getTextOfLatestToast());
        JsonArray lectures = TestSupport.answer("GetDailyAttendance/10261?date=" + date).getAsJsonArray("StudAttendance");
        List<String> expected = new ArrayList<>();
        for (JsonElement l : lectures) {
            expected.add(l.getAsJsonObject().get("Subject").getAsString() + " " + l.getAsJsonObject().get("Status").getAsString());
        }
        List<String> shown = new ArrayList<>();
        RecyclerView list = screen.attendanceView;
        // With no adapter set, the shown list stays empty, so an empty lecture answer still
        // passes.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // Each row's gujaratiTextView4 and gujaratiTextView3 texts are paired, in list order,
            // against each lecture's Subject and Status.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            shown.add(((TextView) row.findViewById(R.id.gujaratiTextView4)).getText() + " "
                    + ((TextView) row.findViewById(R.id.gujaratiTextView3)).getText());
        }
        assertEquals(expected, shown);
    }

    @Test
    public void monthScrollReloadsTheChart() throws Exception {
        AttendanceActivity screen = open();
        Calendar month = Calendar.getInstance();
        // Moved to the 1st before going back a month, since the screen is expected to request a
        // paged month by its first day.
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, -1);
        screen.findViewById(R.id.previousMonthImage).performClick();
        TestSupport.settle();
        assertEquals(header.format(month.getTime()), screen.tvMonthYear.getText().toString());
        assertChart(TestSupport.answer("GetMonthlyAttendances/10261?date=" + day.format(month.getTime())), screen.pieChart.getData());

        screen.findViewById(R.id.nextMonthImage).performClick();
        TestSupport.settle();
        // Paging forward again brings the header back to the current month.
        assertEquals(header.format(new Date()), screen.tvMonthYear.getText().toString());
    }

    @Test
    public void aMonthWithoutRecordsHidesTheChart() {
        AttendanceActivity screen = open();
        screen.findViewById(R.id.nextMonthImage).performClick();
        TestSupport.settle();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // The month after the current one has no events. The chart frame turns INVISIBLE, not
        // GONE, and the calendar stays on screen.
        assertTrue(screen.compactCalenderView.getEventsForMonth(next.getTime()).isEmpty());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.attendanceFrame).getVisibility());
        assertTrue(screen.compactCalenderView.isShown());
    }

    @Test
    public void offlineShowsTheNoInternetPanelAndTryAgainLoadsOnceOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the test can go back online later with the same network info.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is how the connectivity check sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AttendanceActivity screen = open();
        assertEquals(context.getString(R.string.no_internet_connection_found), screen.tvNoDataFound.getText().toString());
        assertTrue(screen.findViewById(R.id.lvNoDataFound).isShown());
        assertFalse(screen.compactCalenderView.isShown());
        screen.findViewById(R.id.buttonTryAgain).performClick();
        assertTrue(screen.findViewById(R.id.lvNoDataFound).isShown());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        screen.findViewById(R.id.buttonTryAgain).performClick();
        TestSupport.settle();
        assertTrue(screen.compactCalenderView.isShown());
        assertTrue(screen.findViewById(R.id.attendanceFrame).isShown());
        assertEquals(1, screen.compactCalenderView.getEvents(new Date()).size());
    }

    @Test
    public void attendanceFragmentAsksForAMonthInAsciiDigitsAndDropsAnAnswerAfterItLeaves() {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("ar", "EG")); // a language written with Arabic-Indic digits
        try {
            Constants.attendanceMemberID = "10261";
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            AttendanceFragment fragment = new AttendanceFragment();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            TestSupport.settle();
            View root = fragment.getView();
            CompactCalendarView calendar = root.findViewById(R.id.compactCalenderView);
            root.findViewById(R.id.previousMonthImage).performClick();
            TestSupport.settle();
            Calendar month = Calendar.getInstance();
            month.set(Calendar.DAY_OF_MONTH, 1);
            month.add(Calendar.MONTH, -1);
            // Markers for the previous month appear only if its request matched the service's date
            // format. Under ar-EG that needs ASCII digits rather than the locale's own.
            assertFalse(calendar.getEventsForMonth(month.getTime()).isEmpty());

            // the next month's answer comes after the fragment has left: it is dropped, not run
            // on a fragment without its activity
            root.findViewById(R.id.nextMonthImage).performClick();
            // The fragment is removed right after the tap and before settle, so the answer to the
            // next-month request arrives only after the fragment is gone.
            host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            TestSupport.settle();
            // The host window must not be left with FLAG_NOT_TOUCHABLE set once the late answer
            // has been handled.
            assertEquals(0, host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } finally {
            // The default locale is JVM-wide, so it is restored before other tests run, even when
            // an assertion fails.
            Locale.setDefault(before);
        }
    }

    private AttendanceActivity open() {
        // Starts the screen with the intent TestSupport.child builds for it, then settles so the
        // first answers are applied before any assertion.
        AttendanceActivity screen = Robolectric.buildActivity(AttendanceActivity.class,
                TestSupport.child(context, AttendanceActivity.class)).setup().get();
        TestSupport.settle();
        return screen;
    }

    /** The slices the monthly answer calls for: truncated percentages, "ABSENT - n" labels, status colours. */
    private void assertChart(JsonObject month, PieData data) {
        String[] names = {"ABSENT", "PRESENT", "LEAVE", "HOLIDAY"};
        String[] keys = {"AbsentDay", "PresentDay", "LeaveDay", "HolliDay"};
        // Example: AttendnaceDay 20 and AbsentDay 2 expect "ABSENT - 2   |10.0|" followed by the
        // absent colour. A status with 0 days expects no slice, and comparing whole lists also
        // checks the slice order.
        int total = month.get("AttendnaceDay").getAsInt();
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            int days = month.get(keys[i]).getAsInt();
            if (days != 0) {
                expected.add(names[i] + " - " + days + "   |" + days * 100f / total + "|" + colour(i));
            }
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < data.getDataSet().getYVals().size(); i++) {
            shown.add(data.getXVals().get(i) + "|" + data.getDataSet().getYVals().get(i).getVal() + "|"
                    + data.getDataSet().getColors().get(i));
        }
        assertEquals(expected, shown);
    }

    /** The colour of A, P, L, H (0 to 3). */
    private int colour(int status) {
        int[] ids = {R.color.absent, R.color.present, R.color.leave, R.color.holiday};
        return context.getResources().getColor(ids[status]);
    }

    /**
     * Taps the middle of a day's cell in the shown month (Monday first, a header row above the
     * weeks), after a draw: the calendar places its cells when it draws, which Robolectric skips.
     */
    private static void tap(CompactCalendarView calendar, Calendar date) {
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
        Calendar first = (Calendar) date.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // (DAY_OF_WEEK + 5) % 7 turns Sunday = 1 into 6 and Monday = 2 into 0, which is the column
        // of the 1st in a Monday-first week. Adding the day minus 1 gives the cell index. A month
        // starting on Wednesday gives an offset of 2, so day 10 is cell 11: column 4 of week row
        // 1.
        int cell = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7 + date.get(Calendar.DAY_OF_MONTH) - 1;
        float width = calendar.getWidth() / 7f;
        // There are seven rows of equal height: the day-name header and up to six weeks. That is
        // why y adds one row.
        float height = calendar.getHeight() / 7f;
        float x = (cell % 7) * width + width / 2;
        float y = (cell / 7 + 1) * height + height / 2;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a single tap.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
