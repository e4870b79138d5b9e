/*
 * Checks the screen that lists a signed-in parent's children. It fetches them from the service,
 * replaces the SQLite cache with the answer, falls back to that cache offline, and opens a home
 * screen for the tapped child. setUp signs in and keeps a DatabaseHandler on the same application,
 * so tests can seed the cache before the screen opens and read it afterwards. The logout test
 * drives the popup menu and its confirmation dialog, then checks the database, the preferences and
 * the next activity.
 */
package com.bratelix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bratelix.database.DatabaseHandler;
import com.bratelix.model.ParentsLogin;
import com.bratelix.utils.Constants;
import com.bratelix.utils.PreferencesHandler;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/** The children list, its SQLite cache, offline, Try Again and logout. */
@RunWith(RobolectricTestRunner.class)
public class StudentsSelectionTest {
    private Application app;
    private DatabaseHandler db;

    @Before
    public void setUp() throws Exception {
        // Sign-in runs first so that the login preferences this screen reads, which the OTP test
        // overrides, are in place before any activity is built.
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHandler(app);
    }

    private void online(boolean on) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    private StudentsSelection open() {
        return Robolectric.buildActivity(StudentsSelection.class, new Intent(app, StudentsSelection.class)).setup().get();
    }

    private static RecyclerView list(StudentsSelection screen) {
        return screen.findViewById(R.id.rvStudentsList);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean shown(StudentsSelection screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean touchable(StudentsSelection screen) {
        // The screen blocks touch with FLAG_NOT_TOUCHABLE while it loads; a clear flag means it
        // accepts input again.
        return (screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
    }

    private static Intent tap(StudentsSelection screen, int card) {
        // getNextStartedActivity also consumes the intent, so each started activity can be read
        // only once.
        list(screen).getChildAt(card).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private void cache(String memberId, String name) {
        // Seeds one cached child; only the member id and the name vary between calls.
        db.addStudents("addr", "10-06-2019", "SSV326", "Shree Saraswati Vidyalaya", "14-08-2014", "A", "e@x", "GR-1",
                "Male", memberId, TestSupport.MOBILE, "1234", "", "", "", "", name, "", "14", "1", "5");
    }

    @Test
    public void listsTheChildrenCachesThemAndOpensTheTappedOne() {
        // A cached child that the service does not return must vanish, leaving exactly the two
        // children from the answer.
        cache("99999", "Stale Child");
        StudentsSelection screen = open();
        TestSupport.waitUntil(() -> list(screen).getChildCount() == 2);
        // The name cell joins the name, a newline and the class padded with spaces, e.g. "\n Class
        // : 5 - A ".
        assertEquals("Aarav Patel\n Class : 5 - A ", text(list(screen).getChildAt(0), R.id.tvStudentName));
        assertEquals("Shree Saraswati Vidyalaya", text(list(screen).getChildAt(0), R.id.tvStudentSchool));
        assertEquals("Diya Patel\n Class : 8 - B ", text(list(screen).getChildAt(1), R.id.tvStudentName));
        assertFalse(shown(screen, R.id.lvProgress));
        assertTrue(touchable(screen));
        // the service echoes the push token it was given for this mobile
        List<ParentsLogin> answered = ((StudentsSelection.StudentsAdapter) list(screen).getAdapter()).parentsLoginList;
        assertEquals(FirebaseInstanceId.getInstance().getToken(), answered.get(0).getToken1());

        List<ParentsLogin> cached = db.getParentsDetails();
        assertEquals(2, cached.size());
        // The cache follows the answer's order, member 10261 then 20412, and the stale 99999 row
        // is gone.
        assertEquals(10261, cached.get(0).getMemberId());
        assertEquals(20412, cached.get(1).getMemberId());

        // With more than one child nothing starts by itself; aSingleChildOpensHomeAtOnce covers
        // the one-child case.
        assertNull("two children: nothing opens by itself", shadowOf(screen).getNextStartedActivity());
        Intent home = tap(screen, 1);
        assertEquals("DisplayType SMS", SmsHomeScreen.class.getName(), home.getComponent().getClassName());
        assertEquals("20412", home.getStringExtra("memberId"));
        assertEquals("Diya Patel", home.getStringExtra("studentName"));
        assertEquals("NES412", home.getStringExtra("companyKey"));
        assertEquals("8", home.getStringExtra("standard"));
        assertEquals("B", home.getStringExtra("division"));
        // The photo string from the answer is passed on as byteArray unchanged.
        assertEquals(answered.get(1).getPhoto(), home.getStringExtra("byteArray"));
    }

    @Test
    public void offlineShowsTheCachedListWithTheSameExtras() {
        StudentsSelection first = open();
        TestSupport.waitUntil(() -> list(first).getChildCount() == 2);
        // Extras of the first child as opened from the service answer, kept to compare with the
        // cached copy below.
        Bundle fromService = tap(first, 0).getExtras();

        online(false);
        StudentsSelection offline = open();
        TestSupport.waitUntil(() -> list(offline).getChildCount() == 2);
        assertEquals("Diya Patel\n Class : 8 - B ", text(list(offline).getChildAt(1), R.id.tvStudentName));
        // the cache keeps no DisplayType: every cached child opens HomeScreen
        assertEquals(HomeScreen.class.getName(), tap(offline, 1).getComponent().getClassName());
        Bundle fromCache = tap(offline, 0).getExtras();
        // The same keys and values show that the cache keeps every extra the home screen is given.
        assertEquals(fromService.keySet(), fromCache.keySet());
        for (String key : fromService.keySet()) {
            assertEquals(key, fromService.get(key), fromCache.get(key));
        }
    }

    @Test
    public void aSingleChildOpensHomeAtOnce() {
        cache("10261", "Aarav Patel");
        online(false);
        StudentsSelection screen = open();
        // The automatic open happens asynchronously; peek waits for it without consuming the
        // intent the next line reads.
        TestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        assertEquals("10261", home.getStringExtra("memberId"));
        assertEquals("Aarav Patel", home.getStringExtra("studentName"));
        assertEquals("SSV326", home.getStringExtra("companyKey"));
    }

    @Test
    public void offlineWithoutCacheThenTryAgain() {
        online(false);
        StudentsSelection screen = open();
        assertTrue(shown(screen, R.id.lvNoDataFound));
        assertFalse(shown(screen, R.id.frameLayout));
        // tvNoDataFound is read from the decor view through the View overload of text.
        assertEquals(app.getString(R.string.no_student_list_found), text(screen.getWindow().getDecorView(), R.id.tvNoDataFound));

        online(true);
        screen.findViewById(R.id.buttonTryAgain).performClick();
        TestSupport.waitUntil(() -> list(screen).getChildCount() == 2);
        assertFalse(shown(screen, R.id.lvNoDataFound));
        assertTrue(shown(screen, R.id.frameLayout));
    }

    @Test
    public void wrongOtpShowsTheServiceMessageAndKeepsTheCache() {
        cache("10261", "Aarav Patel");
        // A stored password of "0" makes the service reject the OTP; its message is shown and the
        // cached row stays.
        PreferencesHandler.setStringPreference(app, Constants.LOGIN_PASSWORD, "0");
        StudentsSelection screen = open();
        TextView message = screen.findViewById(R.id.tvNoDataFound);
        // The progress panel hiding marks the end of the failed request.
        TestSupport.waitUntil(() -> !shown(screen, R.id.lvProgress));
        assertEquals("The OTP does not match.", message.getText().toString());
        assertTrue(shown(screen, R.id.lvNoDataFound));
        assertFalse(shown(screen, R.id.frameLayout));
        assertTrue(touchable(screen));
        assertEquals(1, db.getParentsDetails().size());
    }

    @Test
    public void logoutAsksThenClearsCacheAndPreferences() {
        cache("10261", "Aarav Patel");
        cache("20412", "Diya Patel");
        // A chat for member 10261 lets the test check that logout clears chats as well as
        // children.
        db.addChat("326", "", null, "", "", "", null, "", "", "", null, "", "", "", "", "", "2024-01-01", "hello", "0",
                "Notice", "", "", "", "10261");
        // Offline, the screen shows the seeded rows as they are, and with two children no home
        // screen opens.
        online(false);
        StudentsSelection screen = open();

        // "No" keeps everything
        logoutMenu(screen).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the dialog's click handling before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferencesHandler.getBooleanPreference(app, Constants.IS_LOGIN));
        assertEquals(2, db.getParentsDetails().size());
        assertFalse(screen.isFinishing());

        logoutMenu(screen).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, db.getParentsDetails().size());
        assertEquals(0, db.getChatList("10261").size());
        assertFalse(PreferencesHandler.getBooleanPreference(app, Constants.IS_LOGIN));
        assertEquals("", PreferencesHandler.getStringPreference(app, Constants.LOGIN_MOBILE_NUMBER));
        assertEquals(app.getString(R.string.logout_success), TestSupport.latestToast());
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());
        // Only the NEW_TASK and CLEAR_TASK bits are compared, so other flags on the intent don't
        // matter; together they clear the task so that Back cannot return to the list.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // LoginScreen now stays: the parent must log in again
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class, next).setup().get();
        assertFalse(login.isFinishing());
    }

    private static AlertDialog logoutMenu(StudentsSelection screen) {
        screen.findViewById(R.id.ivLogout).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The first menu item is the logout entry; its listener is called directly instead of
        // tapping a shown popup.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each call opens a new confirmation dialog, which is why the logout test calls this
        // twice.
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
