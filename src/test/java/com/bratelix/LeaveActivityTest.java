/*
 * Robolectric tests for LeaveActivity: its date pickers, the order of its form checks, sending a
 * leave through SetLeave, and the list of past leaves from GetLeaves. start builds the visible
 * screen and stores it in the activity field, which every other helper reads, so it must run
 * first. pick sets a date through the real DatePickerDialog, assertMessage taps Add and reads the
 * toast it shows, day formats today plus some days in a given pattern, and row and assertStatus
 * find and check an entry in the list.
 */
package com.bratelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.format.DateUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratelix.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** LeaveActivity's date pickers, its checks, SetLeave and the past leaves from GetLeaves. */
@RunWith(RobolectricTestRunner.class)
public class LeaveActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by start; null until then.
     */
    private LeaveActivity activity;

    @Before
    public void setUp() {
        TestSupport.startService();
        Constants.Dealer_Type = "";
    }

    @Test
    public void sentLeaveShowsAsPendingAmongThePastLeaves() {
        RecyclerView rv = start();
        // The adapter is set only once the past leaves have loaded.
        TestSupport.waitUntil(() -> rv.getAdapter() != null);
        // Each status maps to its text and colour: disapproved to linkColor, approved to
        // attendanceColor, pending to feesColorDark.
        assertStatus(row(rv, "Family trip"), R.string.dis_approved, R.color.linkColor);
        assertStatus(row(rv, "Fever"), R.string.approved, R.color.attendanceColor);
        assertStatus(row(rv, "Cousin's wedding"), R.string.pending, R.color.feesColorDark);

        pick(R.id.tvFromDateLeave, 20);
        pick(R.id.tvToDateLeave, 22);
        // The nanoTime suffix makes the reason unique, so row finds this submission and not an
        // older one; the quote and backslash must come back unchanged from the service.
        String reason = "Sister's \"big\" day \\ " + System.nanoTime();
        text(R.id.etLeaveReason).setText(reason);
        text(R.id.etRemarks).setText("Back on Monday");
        // A successful send reloads the list with a new adapter, so the old one is kept to notice
        // the change.
        RecyclerView.Adapter<?> before = rv.getAdapter();
        activity.findViewById(R.id.buttonAddLeave).performClick();
        TestSupport.waitUntil(() -> rv.getAdapter() != before);

        assertEquals("Leave application sent. It is pending approval.", TestSupport.latestToast());
        assertEquals("", text(R.id.etLeaveReason).getText().toString());
        // After sending, the form is reset: the reason is cleared and the from date goes back to
        // today.
        assertEquals(day(0, "E, MMM d yyyy"), text(R.id.tvFromDateLeave).getText().toString());
        View sent = row(rv, reason);
        // Past-leave dates use "E  dd-MM-yy" joined by "  -  ", unlike the form's "E, MMM d yyyy".
        assertEquals(day(20, "E  dd-MM-yy") + "  -  " + day(22, "E  dd-MM-yy"),
                ((TextView) sent.findViewById(R.id.tvLeaveDate)).getText().toString());
        assertEquals("Back on Monday", ((TextView) sent.findViewById(R.id.tvRemarks)).getText().toString());
        assertStatus(sent, R.string.pending, R.color.feesColorDark);
    }

    @Test
    public void checksComeInOrderAndOnlyTheServiceAnswerIsShownOnRejection() {
        start();
        pick(R.id.tvFromDateLeave, 3);
        text(R.id.etRemarks).setText("Remarks");
        // The from date is three days on while the to date is still today, so the date-order check
        // fails first.
        assertMessage("From date must be before of to date");
        pick(R.id.tvToDateLeave, 3);
        // Equal from and to dates pass, and the missing reason is reported next.
        assertMessage("Enter leave reason");
        text(R.id.etLeaveReason).setText("   ");
        text(R.id.etRemarks).setText("");
        assertMessage("Enter remarks");
        // When a check fails, the progress view never appears.
        assertEquals(View.GONE, activity.findViewById(R.id.lvProgress).getVisibility());

        // a blank reason passes the app's check; the service refuses it and the form stays
        text(R.id.etRemarks).setText("Remarks");
        activity.findViewById(R.id.buttonAddLeave).performClick();
        // Waits for the service's own refusal, which arrives as a toast.
        TestSupport.waitUntil(() -> "Please give a reason for the leave.".equals(TestSupport.latestToast()));
        // A refused leave leaves the form as it was typed.
        assertEquals("Remarks", text(R.id.etRemarks).getText().toString());
        assertEquals(day(3, "E, MMM d yyyy"), text(R.id.tvFromDateLeave).getText().toString());
    }

    @Test
    public void offlineShowsNoPastLeavesAndSendsNothing() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        // Offline, the past-leave list is replaced by tvNoLeaveFound.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoLeaveFound).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lvPastLeave).getVisibility());
        pick(R.id.tvFromDateLeave, 5);
        // The from date is five days after the untouched to date, which online would give the
        // date-order message; the no-internet toast shows that the connection check comes first.
        assertMessage(context.getString(R.string.no_internet_connection_found));
        assertEquals(View.GONE, activity.findViewById(R.id.lvProgress).getVisibility());
    }

    private RecyclerView start() {
        activity = Robolectric.buildActivity(LeaveActivity.class,
                TestSupport.child(context, LeaveActivity.class)).setup().visible().get();
        return activity.findViewById(R.id.rvLeave);
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    /** Taps the date field and sets today + days in the DatePickerDialog it opens. */
    private void pick(int field, int days) {
        activity.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        long min = dialog.getDatePicker().getMinDate();
        // The picker's minimum date is the moment the dialog opened, so no past day can be chosen.
        assertTrue("past days can't be picked", min > System.currentTimeMillis() - DateUtils.MINUTE_IN_MILLIS && min <= System.currentTimeMillis());
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calendar months start at zero, as DatePickerDialog.updateDate expects.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued date-set callback before the field's text is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(day(days, "E, MMM d yyyy"), text(field).getText().toString());
    }

    private void assertMessage(String message) {
        // Clears earlier toasts, so latestToast shows only what this tap produced.
        ShadowToast.reset();
        activity.findViewById(R.id.buttonAddLeave).performClick();
        assertEquals(message, TestSupport.latestToast());
    }

    private static String day(int days, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    /**
     * Searches only the rows that are laid out, and fails the test if no row has that reason.
     */
    private static View row(RecyclerView rv, String reason) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (reason.equals(((TextView) row.findViewById(R.id.tvReason)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no past leave with reason " + reason);
    }

    private void assertStatus(View row, int text, int colour) {
        TextView status = row.findViewById(R.id.tvStatus);
        assertEquals(context.getString(text), status.getText().toString());
        // Compares the resolved colour value with the status text's current colour.
        assertEquals(context.getColor(colour), status.getCurrentTextColor());
    }
}
