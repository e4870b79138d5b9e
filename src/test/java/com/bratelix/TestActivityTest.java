/*
 * Checks the monthly tests screen against answers fetched directly through TestSupport.answer, so
 * the expected rows come from the same data the screen shows. Each expectation sorts the month's
 * StudTest entries and formats each one as a row string. The screen's rows are read back in
 * on-screen order and compared as strings. The h1500dp qualifier matters because a RecyclerView
 * creates children only for rows that fit on the screen.
 */
package com.bratelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bratelix.utils.Constants;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** TestActivity (lvTestHome on HomeScreen) against the stand-in service. A tall screen shows every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class TestActivityTest {
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * The header uses the default locale so month names match the screen, while day uses Locale.US
     * for request dates.
     */
    private final SimpleDateFormat header = new SimpleDateFormat("MMM - yyyy", Locale.getDefault());
    private static final Comparator<JsonObject> NEWEST_FIRST =
            Comparator.comparing((JsonObject t) -> t.get("Date").getAsString()).reversed();
    private Context context;

    @Before
    public void setUp() {
        TestSupport.startService();
        // Reset because Dealer_Type is static, and another test in the same process may leave it
        // set to PAID.
        Constants.Dealer_Type = "";
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void monthsTestsNewestFirstAndSortedBySubjectOrDate() throws Exception {
        TestActivity screen = open();
        Calendar today = Calendar.getInstance();
        assertFalse(shown(screen).isEmpty());
        assertEquals(expected(today, NEWEST_FIRST), shown(screen));

        // Tapping the subject header sorts by subject ascending, and tapping the date header
        // returns to newest first.
        screen.tvSubjectTest.performClick();
        assertEquals(expected(today, Comparator.comparing((JsonObject t) -> t.get("Subject").getAsString())), shown(screen));

        screen.tvDateTest.performClick();
        assertEquals(expected(today, NEWEST_FIRST), shown(screen));
    }

    @Test
    public void monthScrollLoadsThatMonthOrItsNoTestsMessage() throws Exception {
        TestActivity screen = open();
        Calendar month = Calendar.getInstance();
        // Moving to the 1st before adding a month gives a date inside the next month for both the
        // header and the request in answer.
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, 1);
        screen.findViewById(R.id.nextMonthImageTest).performClick();
        TestSupport.settle();
        assertEquals(header.format(month.getTime()), screen.tvMonthYearTest.getText().toString());
        assertFalse(screen.findViewById(R.id.lvTest).isShown());
        assertTrue(screen.findViewById(R.id.lvNoDataFound).isShown());
        // The next month has no tests, so the panel shows the service's own Message for that
        // month.
        assertEquals(answer(month).get("Message").getAsString(), screen.tvNoDataFound.getText().toString());

        // Two steps back from the next month reach the previous month, which is expected to have
        // tests.
        month.add(Calendar.MONTH, -2);
        screen.findViewById(R.id.previousMonthImageTest).performClick();
        TestSupport.settle();
        screen.findViewById(R.id.previousMonthImageTest).performClick();
        TestSupport.settle();
        assertEquals(header.format(month.getTime()), screen.tvMonthYearTest.getText().toString());
        assertFalse(screen.findViewById(R.id.lvNoDataFound).isShown());
        assertEquals(expected(month, NEWEST_FIRST), shown(screen));
    }

    @Test
    public void offlineShowsTheNoInternetPanelAndTryAgainLoadsOnceOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The online network info is saved before it is cleared so it can be restored below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TestActivity screen = open();
        assertEquals(context.getString(R.string.no_internet_connection_found), screen.tvNoDataFound.getText().toString());
        assertFalse(screen.findViewById(R.id.lvTest).isShown());
        assertFalse(screen.findViewById(R.id.lvTestMonth).isShown());

        // The first Try Again, still offline, must leave the panel shown.
        screen.findViewById(R.id.buttonTryAgain).performClick();
        assertTrue(screen.findViewById(R.id.lvNoDataFound).isShown());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        screen.findViewById(R.id.buttonTryAgain).performClick();
        TestSupport.settle();
        assertFalse(screen.findViewById(R.id.lvNoDataFound).isShown());
        assertTrue(screen.findViewById(R.id.lvTestMonth).isShown());
        assertEquals(expected(Calendar.getInstance(), NEWEST_FIRST), shown(screen));
    }

    private TestActivity open() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class,
                TestSupport.child(context, TestActivity.class)).setup().get();
        // settle lets the initial asynchronous load finish before any test reads the screen.
        TestSupport.settle();
        return screen;
    }

    /** The service's tests of the month in the given order, as rows show them: "dd-MM-yyyy subject round marks". */
    private List<String> expected(Calendar month, Comparator<JsonObject> order) throws Exception {
        List<JsonObject> tests = new ArrayList<>();
        for (JsonElement e : answer(month).getAsJsonArray("StudTest")) {
            tests.add(e.getAsJsonObject());
        }
        tests.sort(order);
        List<String> out = new ArrayList<>();
        for (JsonObject t : tests) {
            // The service sends year-month-day, and rows show the same parts reversed as
            // day-month-year.
            String[] ymd = t.get("Date").getAsString().split("-");
            out.add(ymd[2] + "-" + ymd[1] + "-" + ymd[0] + " " + t.get("Subject").getAsString() + " "
                    + t.get("Round").getAsString() + " " + t.get("Marks").getAsString());
        }
        return out;
    }

    private JsonObject answer(Calendar month) throws Exception {
        // The request names member 10261 and a yyyy-MM-dd date within the month.
        return TestSupport.answer("GetMonthlyTests/10261?date=" + day.format(month.getTime()));
    }

    /** The rows of rvTest from top to bottom. */
    private static List<String> shown(TestActivity screen) {
        // Idling first lets pending layout from a re-sort finish before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = new ArrayList<>();
        for (int i = 0; i < screen.rvTest.getChildCount(); i++) {
            views.add(screen.rvTest.getChildAt(i));
        }
        // Child order in the RecyclerView need not match screen order, so rows are sorted by their
        // top edge.
        views.sort(Comparator.comparingInt(View::getTop));
        List<String> out = new ArrayList<>();
        for (View v : views) {
            out.add(text(v, R.id.tvTestDate) + " " + text(v, R.id.tvTestSubject) + " " + text(v, R.id.tvTestRound)
                    + " " + text(v, R.id.tvTestObtained));
        }
        return out;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

}
