/*
 * Covers the secondary screens reached from the home screen. Most tests tap a home tile and build
 * the target activity from the intent that tap started, so each one also checks what home passes
 * on. Edge cases instead build a screen from a hand-made intent. Connectivity is switched through
 * the shadow ConnectivityManager, and asynchronous loads are awaited with TestSupport.waitUntil
 * before any assertion. The SSV name, home and tap come from HomeScreenTest, so these tests depend
 * on that class's fixture.
 */
package com.bratelix;

import static com.bratelix.HomeScreenTest.SSV;
import static com.bratelix.HomeScreenTest.home;
import static com.bratelix.HomeScreenTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.text.format.DateUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratelix.utils.Constants;
import com.facebook.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Contact us, timetable, facilities, profile and ads, each opened from HomeScreen's tile. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test, ahead of any activity being built, so the first request a screen
        // makes already has a server to reach.
        TestSupport.startService();
    }

    /** Builds the screen from the intent the home screen's tile started. */
    private static <T extends Activity> T open(Activity home, int tile, Class<T> screen) {
        // setup() runs create, start, postCreate, resume and visible, so views and any synchronous
        // binding are ready on return.
        return Robolectric.buildActivity(screen, tap(home, tile)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void online(boolean on) {
        // A null active network makes the app see no connection, and a CONNECTED wifi info
        // restores one.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
    }

    private static String map(AppCompatActivity contact) {
        // The map fragment's view is cast to a TextView, so the assertions match marker and camera
        // descriptions as substrings of its text.
        return ((TextView) contact.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
    }

    @Test
    public void contactUsShowsTheSchoolAndItsMarker() {
        ContactUs contact = open(home(HomeScreen.class, TestSupport.child(context, HomeScreen.class), SSV), R.id.lvContactUs, ContactUs.class);
        assertEquals(SSV, text(contact, R.id.schoolName));
        assertEquals("Shri Mahesh Bhatt", text(contact, R.id.ownerName));
        assertEquals("9825011111", text(contact, R.id.mobileNumber));
        assertEquals("office@ssv-school.example", text(contact, R.id.emailAddress));
        // The marker carries the school name and the coordinates at six decimals, and the camera
        // centres on the same point at zoom 14.
        assertTrue(map(contact), map(contact).contains("Marker: " + SSV + " (23.036500, 72.561100)"));
        assertTrue(map(contact), map(contact).contains("Camera: 23.036500, 72.561100 zoom 14.0"));
    }

    @Test
    public void contactUsWithoutAUsableLocationOpensWithoutAMarker() {
        // Offline with nothing cached, HomeScreen hands on empty details.
        online(false);
        ContactUs blank = open(Robolectric.buildActivity(HomeScreen.class, TestSupport.child(context, HomeScreen.class)).setup().get(),
                R.id.lvContactUs, ContactUs.class);
        assertFalse(map(blank).contains("Marker"));
        // A GPSLocation holding a single number with no second coordinate is not usable either:
        // the school name still shows, but no marker is placed.
        Intent intent = new Intent(context, ContactUs.class).putExtra("Name", SSV).putExtra("GPSLocation", "23.0365");
        ContactUs contact = Robolectric.buildActivity(ContactUs.class, intent).setup().get();
        assertEquals(SSV, text(contact, R.id.schoolName));
        assertFalse(map(contact).contains("Marker"));
    }

    @Test
    public void timetableListsTheClassRows() {
        TimeTableActivity timetable = open(home(HomeScreen.class, TestSupport.child(context, HomeScreen.class), SSV), R.id.lvTimeTable, TimeTableActivity.class);
        RecyclerView rows = timetable.findViewById(R.id.rvTimeTable);
        // The adapter is set only after the asynchronous load finishes, so its presence marks the
        // data as having arrived.
        TestSupport.waitUntil(() -> rows.getAdapter() != null);
        assertEquals(6, rows.getAdapter().getItemCount());
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        // The first row is expected to be dated the day before the run, formatted dd-MM-yyyy the
        // way the row shows it.
        String yesterday = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS));
        assertEquals(yesterday, text(first, R.id.tvTimeTableDate));
        assertEquals("Drawing", text(first, R.id.tvTimeTableSubject));
        assertEquals("11:00 - 12:00", text(first, R.id.tvTimeTableTime));
        assertEquals("Mr. Harish Trivedi", text(first, R.id.tvTimeTableFaculty));
    }

    /**
     * Overload for rows of a RecyclerView; the Activity overload above searches the whole screen.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void timetableOfflineTryAgainAndUnknownClass() {
        Intent fiveA = new Intent(context, TimeTableActivity.class).putExtra("standard", "5").putExtra("division", "A").putExtra("companyKey", "SSV326");
        online(false);
        TimeTableActivity timetable = Robolectric.buildActivity(TimeTableActivity.class, fiveA).setup().get();
        assertEquals(View.VISIBLE, timetable.findViewById(R.id.lvNoDataFound).getVisibility());
        assertEquals(context.getString(R.string.no_internet_connection_found), text(timetable, R.id.tvNoDataFound));

        online(true);
        // Try Again checks connectivity again and loads; success hides the no-data panel and shows
        // the list.
        timetable.findViewById(R.id.buttonTryAgain).performClick();
        RecyclerView rows = timetable.findViewById(R.id.rvTimeTable);
        TestSupport.waitUntil(() -> rows.getAdapter() != null);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(View.GONE, timetable.findViewById(R.id.lvNoDataFound).getVisibility());

        // Copying fiveA keeps its extras and swaps only the standard, so a class with no timetable
        // gets a message that names both the class and the division.
        TimeTableActivity unknown = Robolectric.buildActivity(TimeTableActivity.class, new Intent(fiveA).putExtra("standard", "9")).setup().get();
        TestSupport.waitUntil(() -> unknown.findViewById(R.id.lvNoDataFound).getVisibility() == View.VISIBLE);
        assertEquals("No timetable found for class 9 - A.", text(unknown, R.id.tvNoDataFound));
    }

    @Test
    public void facilitiesLoadsTheSchoolsPage() {
        FacilitiesActivity facilities = open(home(HomeScreen.class, TestSupport.child(context, HomeScreen.class), SSV), R.id.lvFacilities, FacilitiesActivity.class);
        WebView web = facilities.findViewById(R.id.webview);
        TestSupport.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The page URL is the bratelix.server system property, then /facilities/, then the company
        // key.
        assertEquals(System.getProperty("bratelix.server") + "/facilities/SSV326", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void facilitiesWithoutALinkLoadsNothing() {
        // Dealer_Type is a static field, so this value stays for later tests in the same process
        // until something resets it, as TestActivityTest's setUp does.
        Constants.Dealer_Type = "PAID";
        // The service answers an unknown key without a Link; an unreachable service hands on "".
        FacilitiesActivity facilities = Robolectric.buildActivity(FacilitiesActivity.class,
                new Intent(context, FacilitiesActivity.class).putExtra("companyKey", "NOSUCH")).setup().get();
        // The first Response==> entry marks the reply for the unknown key. getFacility is then
        // called directly with an address where nothing listens, and the second entry must hold
        // the empty response.
        TestSupport.waitUntil(() -> !ShadowLog.getLogsForTag("Response==>").isEmpty());
        facilities.getFacility("http://127.0.0.1:1/");
        TestSupport.waitUntil(() -> ShadowLog.getLogsForTag("Response==>").size() == 2);
        assertEquals("", ShadowLog.getLogsForTag("Response==>").get(1).msg);
        // Neither a missing Link nor an empty response loads a URL, and the screen stays open.
        assertNull(shadowOf((WebView) facilities.findViewById(R.id.webview)).getLastLoadedUrl());
        assertFalse(facilities.isFinishing());
    }

    @Test
    public void profileShowsTheChildFromHomesExtras() {
        // Extras added on top of the child intent must reach ProfileActivity through HomeScreen's
        // tile, so this also checks that home passes each one on.
        Intent aarav = TestSupport.child(context, HomeScreen.class).putExtra("byteArray", HomeScreenTest.PHOTO)
                .putExtra("mobile1", "9876543210").putExtra("mobile2", "9876501234").putExtra("mobile3", "")
                .putExtra("email", "patel.family@mail.example").putExtra("grNumber", "GR-2019-0457").putExtra("rollNumber", "14")
                .putExtra("dob", "14-08-2014").putExtra("address", "B-203, Shanti Residency").putExtra("admissionDate", "10-06-2019");
        ProfileActivity profile = open(home(HomeScreen.class, aarav, SSV), R.id.lvProfile, ProfileActivity.class);
        assertEquals("Aarav Patel", text(profile, R.id.profileName));
        assertEquals("Class : 5 - A", text(profile, R.id.profileClass));
        // Only the non-empty mobiles are listed, one per line; the empty mobile3 is left out.
        assertEquals("9876543210\n9876501234", text(profile, R.id.tvPhone));
        assertEquals("GR-2019-0457", text(profile, R.id.tvGRNumber));
        assertEquals("14", text(profile, R.id.tvRollNumber));
        assertEquals("14-08-2014", text(profile, R.id.tvBirthDate));
        assertEquals("10-06-2019", text(profile, R.id.tvAdmissionDate));
        assertEquals("patel.family@mail.example", text(profile, R.id.tvEmail));
        // The byteArray extra is decoded into a bitmap, and its width shows the image view was set
        // from that photo.
        assertEquals(24, ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.profileImage)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void adsShowForAFreeSchoolOnly() {
        HomeScreen free = home(HomeScreen.class, TestSupport.child(context, HomeScreen.class), SSV);
        // Each of these three screens must show the ad layout with an AdView as the banner
        // container's first child.
        for (Activity screen : new Activity[] {open(free, R.id.lvTestHome, TestActivity.class),
                open(free, R.id.lvProfile, ProfileActivity.class), open(free, R.id.lvContactUs, ContactUs.class)}) {
            assertEquals(View.VISIBLE, screen.findViewById(R.id.adslayout).getVisibility());
            assertTrue(((ViewGroup) screen.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
        }
        FacilitiesActivity facilities = open(free, R.id.lvFacilities, FacilitiesActivity.class);
        TestSupport.waitUntil(() -> shadowOf((WebView) facilities.findViewById(R.id.webview)).getLastLoadedUrl() != null);
        // The log line shows that the facilities screen tried to load an interstitial for the free
        // school and that the load failed.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Interstitial ad failed to load")));

        Intent diya = TestSupport.child(context, SmsHomeScreen.class).putExtra("companyKey", "NES412").putExtra("memberId", "20412");
        // The school opened through SmsHomeScreen with key NES412 is treated as paid: its ad
        // layout is gone and no banner is added.
        ProfileActivity paid = open(home(SmsHomeScreen.class, diya, "Navjeevan English School"), R.id.lvProfile, ProfileActivity.class);
        assertEquals(View.GONE, paid.findViewById(R.id.adslayout).getVisibility());
        assertEquals(0, ((ViewGroup) paid.findViewById(R.id.banner_container)).getChildCount());
    }
}
