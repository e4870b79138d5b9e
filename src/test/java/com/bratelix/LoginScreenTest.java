/*
 * Robolectric tests for LoginScreen and the help screens it opens. Typing a ten-digit mobile
 * number while online sends it to the service; a known number stores the OTP and the number in
 * preferences and shows the password field and login button, and an unknown number shows
 * tvNotVerified. Login compares the typed password with the stored OTP, sets IS_LOGIN and moves on
 * to StudentsSelection. The helpers open, type and shown all use the login field, so open must be
 * called first.
 */
package com.bratelix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratelix.utils.Constants;
import com.bratelix.utils.PreferencesHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logging in by OTP and the help screens, started from LoginScreen. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    private Application app;
    private LoginScreen login;

    @Before
    public void setUp() {
        TestSupport.startService();
        app = RuntimeEnvironment.getApplication();
    }

    private LoginScreen open() {
        // Stores the built screen in the login field and returns it.
        return login = Robolectric.buildActivity(LoginScreen.class, new Intent(app, LoginScreen.class)).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private boolean shown(int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both give false.
        return login.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void otpLoginOpensTheChildrenList() {
        open();
        type(R.id.etMobileNumber, TestSupport.MOBILE);
        // The password field appears only once the service has answered for the number.
        TestSupport.waitUntil(() -> shown(R.id.etPassword));
        assertTrue(shown(R.id.buttonLogin));
        assertFalse(shown(R.id.lvProgress));
        // The OTP is read back from preferences, as the parent would have received it.
        String otp = PreferencesHandler.getStringPreference(app, Constants.LOGIN_PASSWORD);
        assertFalse(otp.isEmpty());
        assertEquals(TestSupport.MOBILE, PreferencesHandler.getStringPreference(app, Constants.LOGIN_MOBILE_NUMBER));

        type(R.id.etPassword, otp);
        login.findViewById(R.id.buttonLogin).performClick();
        // The login check runs at once on the tap, with no wait for the service.
        assertTrue(PreferencesHandler.getBooleanPreference(app, Constants.IS_LOGIN));
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(StudentsSelection.class.getName(), next.getComponent().getClassName());

        // the saved mobile and OTP are what the service accepts: the children list fills
        StudentsSelection list = Robolectric.buildActivity(StudentsSelection.class, next).setup().get();
        // The children list built from that intent loads both children.
        TestSupport.waitUntil(() -> ((android.support.v7.widget.RecyclerView) list.findViewById(R.id.rvStudentsList)).getChildCount() == 2);
    }

    @Test
    public void emptyOrWrongOtpIsRefused() {
        open();
        type(R.id.etMobileNumber, TestSupport.MOBILE);
        TestSupport.waitUntil(() -> shown(R.id.buttonLogin));
        // Tapping login with an empty password shows the enter_password toast.
        login.findViewById(R.id.buttonLogin).performClick();
        assertEquals(app.getString(R.string.enter_password), TestSupport.latestToast());

        String otp = PreferencesHandler.getStringPreference(app, Constants.LOGIN_PASSWORD);
        // One extra digit makes the password differ from the stored OTP.
        type(R.id.etPassword, otp + "1");
        login.findViewById(R.id.buttonLogin).performClick();
        assertEquals(app.getString(R.string.password_not_match), TestSupport.latestToast());
        assertFalse(PreferencesHandler.getBooleanPreference(app, Constants.IS_LOGIN));
        // A refused login starts nothing and leaves the screen open.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void unknownNumberShowsNotVerified() {
        open();
        type(R.id.etMobileNumber, "9000000001");
        // Waits for the lookup of the unknown number to end.
        TestSupport.waitUntil(() -> !shown(R.id.lvProgress));
        assertTrue(shown(R.id.tvNotVerified));
        // Once the lookup ends, FLAG_NOT_TOUCHABLE is clear, so the window accepts touches.
        assertEquals(0, login.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertFalse(shown(R.id.etPassword));
        assertFalse(shown(R.id.buttonLogin));
    }

    @Test
    public void onlyTenDigitsAskAndOnlyWhenOnline() {
        open();
        // Nine digits are too few, so no lookup starts.
        type(R.id.etMobileNumber, "987654321");
        assertFalse(shown(R.id.lvProgress));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        type(R.id.etMobileNumber, TestSupport.MOBILE);
        // Offline, a ten-digit number only shows the no-internet toast.
        assertEquals(app.getString(R.string.no_internet_connection_found), TestSupport.latestToast());
        assertFalse(shown(R.id.lvProgress));
        assertFalse(shown(R.id.etPassword));
    }

    @Test
    public void loggedInParentGoesStraightOn() {
        // A parent already marked as logged in skips the form: the screen finishes and opens the
        // children list.
        PreferencesHandler.setBooleanPreference(app, Constants.IS_LOGIN, true);
        open();
        assertTrue(login.isFinishing());
        assertEquals(StudentsSelection.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpTilesOpenTheirScreensAndBackCloses() {
        open();
        // tiles and screens are parallel arrays: tapping tiles[i] must start screens[i].
        int[] tiles = {R.id.help_guj_Layout, R.id.help_eng_Layout, R.id.help_hindi_Layout};
        Class<?>[] screens = {Gujarati_Help.class, Help_English.class, Hindi_Help.class};
        for (int i = 0; i < tiles.length; i++) {
            login.findViewById(tiles[i]).performClick();
            Intent intent = shadowOf(login).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // asSubclass lets Robolectric build each help screen from its intent.
            Activity help = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            if (help instanceof Gujarati_Help) {
                TextView text = help.findViewById(R.id.text_GujaratiHelp);
                assertEquals(app.getString(R.string.help_gujrati_desc), text.getText().toString());
                // Only the Gujarati screen is checked for its text and for the typeface loaded
                // from the Lohit-Gujarati.ttf asset.
                assertEquals(Typeface.createFromAsset(app.getAssets(), "Lohit-Gujarati.ttf"), text.getTypeface());
            }
            help.findViewById(R.id.lvBack).performClick();
            assertTrue(help.isFinishing());
        }
        // Back closes only the help screen; the login screen stays open.
        assertFalse(login.isFinishing());
    }
}
