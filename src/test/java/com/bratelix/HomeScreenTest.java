/*
 * Robolectric tests for HomeScreen and SmsHomeScreen against the local service. The static helpers
 * home, tap and logOut build a screen and wait until its school name appears, tap a view and pop
 * the intent it started, and run the whole logout flow. The tests check the child's details and
 * photo, the last-visit call, the caching of company details in DatabaseHandler and their use when
 * offline, where each tile leads, logout, and a second child whose school sends the parent to
 * SmsHomeScreen.
 */
package com.bratelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bratelix.database.DatabaseHandler;
import com.bratelix.utils.Constants;
import com.bratelix.utils.PreferencesHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** HomeScreen and SmsHomeScreen. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /** Child 10261's photo (24x24 PNG) as the service sends it and StudentsSelection hands it on. */
    static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAIAAABvFaqvAAAAH0lEQVR42mNwa9pCFcQwatCoQaMGjRo0atCoQQNvEABuu1cugwcyWwAAAABJRU5ErkJggg==";
    /**
     * School name the service returns for the company key SSV326.
     */
    static final String SSV = "Shree Saraswati Vidyalaya";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startService();
    }

    /** HomeScreen (or SmsHomeScreen) for the intent, once the company details have arrived. */
    static <T extends Activity> T home(Class<T> screen, Intent intent, String school) {
        // setup() runs create, start and resume; the school name arrives later from the service.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Polls until tvSchoolName holds the expected name, which marks that the company details
        // have loaded.
        TestSupport.waitUntil(() -> school.equals(((TextView) activity.findViewById(R.id.tvSchoolName)).getText().toString()));
        return activity;
    }

    /** Taps the view and returns the intent it started. */
    static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue and gives null if
        // nothing was started, so each tap reads only its own intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeShowsChildRecordsVisitAndCachesCompanyDetailsForOffline() {
        // The photo goes in as the "byteArray" extra, which is how StudentsSelection hands it on.
        HomeScreen home = home(HomeScreen.class, TestSupport.child(context, HomeScreen.class).putExtra("byteArray", PHOTO), SSV);

        assertEquals("Aarav Patel", ((TextView) home.findViewById(R.id.tvStudentNameHome)).getText().toString());
        assertEquals("Class 5 - A", ((TextView) home.findViewById(R.id.tvClassDivision)).getText().toString());
        // The decoded photo keeps its 24-pixel width.
        assertEquals(24, ((BitmapDrawable) ((ImageView) home.findViewById(R.id.ivProfileImage)).getDrawable()).getBitmap().getWidth());
        assertNotNull(((ImageView) home.findViewById(R.id.ivPageHeader)).getDrawable());
        // The school's dealer type is stored in the static field once the details load; the SMS
        // school gives "PAID" instead.
        assertEquals("FREE", Constants.Dealer_Type);
        // SetLastVisit's answer reaches completeTask: the service read today's date from the app's stamp.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // completeTask writes the service answer under the log tag "Result==>", so the test waits
        // for that entry.
        TestSupport.waitUntil(() -> !ShadowLog.getLogsForTag("Result==>").isEmpty());
        String visit = ShadowLog.getLogsForTag("Result==>").get(0).msg;
        // LastVisit must begin with today's date followed by a space, which is where the time part
        // starts.
        assertTrue(visit, visit.contains("Last visit saved.") && visit.contains("\"LastVisit\":\"" + today + " "));

        // A second load replaces the cached row rather than adding one.
        home(HomeScreen.class, TestSupport.child(context, HomeScreen.class), SSV);
        // After two loads, SSV326 still has exactly one cached row.
        assertEquals(1, new DatabaseHandler(context).getCompanyDetails("SSV326").size());

        // From here on there is no active network, so the screen has to read from the cache.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Constants.Dealer_Type = "";
        // No wait is needed: with no network the values come straight from the cached row.
        HomeScreen offline = Robolectric.buildActivity(HomeScreen.class, TestSupport.child(context, HomeScreen.class)).setup().get();
        assertEquals(SSV, ((TextView) offline.findViewById(R.id.tvSchoolName)).getText().toString());
        assertNotNull(((ImageView) offline.findViewById(R.id.ivPageHeader)).getDrawable());
        // Chat and Contact Us take their extras (company id, GPS location, mobile) from the cached
        // details.
        assertEquals("326", tap(offline, R.id.lvChatMessages).getStringExtra("companyId"));
        Intent contact = tap(offline, R.id.lvContactUs);
        assertEquals("23.0365,72.5611", contact.getStringExtra("GPSLocation"));
        assertEquals("9825011111", contact.getStringExtra("Mobile"));
    }

    @Test
    public void eachTileOpensItsScreen() {
        HomeScreen home = home(HomeScreen.class, TestSupport.child(context, HomeScreen.class), SSV);
        // tiles and screens are parallel arrays: tapping tiles[i] must start screens[i].
        int[] tiles = {R.id.attendanceLayout, R.id.lvTestHome, R.id.lvFees, R.id.lvLeave, R.id.lvChatMessages,
                R.id.lvContactUs, R.id.lvTimeTable, R.id.lvFacilities, R.id.lvProfile};
        Class<?>[] screens = {AttendanceActivity.class, TestActivity.class, FeesReceived.class, LeaveActivity.class,
                ChatActivity.class, ContactUs.class, TimeTableActivity.class, FacilitiesActivity.class, ProfileActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            Intent started = tap(home, tiles[i]);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void logoutClearsTheParentAndReturnsToLogin() throws Exception {
        TestSupport.signIn(context);
        // Stores a signed-in parent and one student row, so the test can show that logout empties
        // the parent details.
        new DatabaseHandler(context).addStudents("", "", "SSV326", SSV, "", "A", "", "", "", "10261", TestSupport.MOBILE,
                "", "", "", "", "", "Aarav Patel", PHOTO, "14", "1", "5");
        HomeScreen home = home(HomeScreen.class, TestSupport.child(context, HomeScreen.class), SSV);

        Intent login = logOut(home);

        assertEquals(LoginScreen.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set on the login intent, so the old screens do not stay
        // on the back stack.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
        assertFalse(PreferencesHandler.getBooleanPreference(context, Constants.IS_LOGIN));
        assertTrue(new DatabaseHandler(context).getParentsDetails().isEmpty());
        assertEquals(context.getString(R.string.logout_success), TestSupport.latestToast());
    }

    /** Logout from the popup menu, confirmed with Yes; returns the intent started. */
    static Intent logOut(Activity home) {
        // The logout icon opens a PopupMenu, and its listener is then called with the logout item.
        home.findViewById(R.id.ivLogoutHome).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper, so the login intent has been started before it
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void theSmsSchoolsChildOpensSmsHomeWithItsTilesAndLogout() throws Exception {
        TestSupport.signIn(context);
        // After signIn, the children list loads two children from the service.
        StudentsSelection children = Robolectric.buildActivity(StudentsSelection.class).setup().get();
        RecyclerView list = children.findViewById(R.id.rvStudentsList);
        TestSupport.waitUntil(() -> list.getChildCount() == 2);
        // The second child belongs to the SMS school, so tapping it starts SmsHomeScreen.
        list.getChildAt(1).performClick();
        Intent diya = shadowOf(children).getNextStartedActivity();
        assertEquals(SmsHomeScreen.class.getName(), diya.getComponent().getClassName());
        SmsHomeScreen home = home(SmsHomeScreen.class, diya, "Navjeevan English School");
        assertEquals("Class 8 - B", ((TextView) home.findViewById(R.id.tvClassDivision)).getText().toString());
        assertEquals("PAID", Constants.Dealer_Type);

        Intent chat = tap(home, R.id.lvChatMessages);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("412", chat.getStringExtra("companyId"));
        assertEquals("22.2920,73.1631", tap(home, R.id.lvContactUs).getStringExtra("GPSLocation"));
        assertEquals(ProfileActivity.class.getName(), tap(home, R.id.lvProfile).getComponent().getClassName());
        // Facilities gets the school's company key, and chat gets its numeric company id.
        assertEquals("NES412", tap(home, R.id.lvFacilities).getStringExtra("companyKey"));

        assertEquals(LoginScreen.class.getName(), logOut(home).getComponent().getClassName());
        assertFalse(PreferencesHandler.getBooleanPreference(context, Constants.IS_LOGIN));
    }
}
