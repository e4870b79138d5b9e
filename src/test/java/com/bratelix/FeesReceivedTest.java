/*
 * Drives the FeesReceived screen in Robolectric for a member id passed as the "memberId" extra,
 * against the local service that TestSupport.startService starts before each test. Every test
 * opens the screen through open, which waits with TestSupport.settle for the background load, so
 * the assertions see the loaded state. The tests cover a full load with its totals, two tabs and
 * their rows, the offline panel and its retry button, and an unknown member whose service message
 * replaces the fee views.
 */
package com.bratelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratelix.fragment.PaidFragment;
import com.bratelix.fragment.ReceivedFragment;
import com.bratelix.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** FeesReceived (lvFees on HomeScreen) against the stand-in service; child 10261's fees. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class FeesReceivedTest {
    /**
     * Application context, used for system services and string resources.
     */
    private Context context;

    @Before
    public void setUp() {
        TestSupport.startService();
        // Dealer_Type is a static field that loading a home screen sets, so it is blanked here to
        // keep one test's value from carrying into the next.
        Constants.Dealer_Type = "";
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void totalsPaymentAndFeesTabsAndPayOnline() {
        FeesReceived screen = open("10261");
        // These figures agree with the rows checked below: the FEES rows add to 12000 + 3000 +
        // 12000 = 27000, and the PAYMENT rows add to 21000, leaving 6000 pending.
        assertEquals("\u20B9 27000", screen.tvTotalFees.getText().toString());
        assertEquals("\u20B9 6000", screen.tvPendingFees.getText().toString());

        assertEquals("PAYMENT", screen.tabs.getTabAt(0).getText().toString());
        assertEquals("FEES", screen.tabs.getTabAt(1).getText().toString());
        // instantiateItem returns the fragment the pager adapter holds for a position, so position
        // 0 must match the PAYMENT tab and position 1 the FEES tab.
        Fragment payment = (Fragment) screen.viewPager.getAdapter().instantiateItem(screen.viewPager, 0);
        Fragment fees = (Fragment) screen.viewPager.getAdapter().instantiateItem(screen.viewPager, 1);
        assertTrue(payment instanceof PaidFragment);
        assertTrue(fees instanceof ReceivedFragment);
        assertEquals(Arrays.asList("12000 Cheque Receipt 1045, cheque 204561", "3000 Cash Receipt 1046",
                "6000 Online Receipt 1312, UPI part payment"), rows(payment.getView().findViewById(R.id.rvPaid)));
        // The double space in the FEES rows shows that tvPaymentMode is empty for fee entries.
        assertEquals(Arrays.asList("12000  Tuition fee - Term 1", "3000  School bus fee - Term 1",
                "12000  Tuition fee - Term 2"), rows(fees.getView().findViewById(R.id.rvReceived)));

        // With Dealer_Type left blank by setUp, pay online is expected to end in this toast.
        screen.findViewById(R.id.payOnline).performClick();
        assertEquals("Activation failed", TestSupport.latestToast());
    }

    @Test
    public void offlineShowsTheNoInternetPanelAndTryAgainLoadsOnceOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored later in the test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the screen treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FeesReceived screen = open("10261");
        assertEquals(context.getString(R.string.no_internet_connection_found), screen.tvNoDataFound.getText().toString());
        assertTrue(screen.findViewById(R.id.lvNoDataFound).isShown());
        assertFalse(screen.lvFeesMain.isShown());

        // Retrying while still offline must leave the fee views hidden.
        screen.findViewById(R.id.buttonTryAgain).performClick();
        TestSupport.settle();
        assertFalse(screen.lvFeesMain.isShown());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        screen.findViewById(R.id.buttonTryAgain).performClick();
        TestSupport.settle();
        assertFalse(screen.findViewById(R.id.lvNoDataFound).isShown());
        assertTrue(screen.lvFeesMain.isShown());
        assertEquals("\u20B9 27000", screen.tvTotalFees.getText().toString());
    }

    @Test
    public void theServicesRefusalShowsItsMessage() {
        // 99999 is an id the service rejects; its message text is shown as it arrives.
        FeesReceived screen = open("99999");
        assertTrue(screen.findViewById(R.id.lvNoDataFound).isShown());
        assertFalse(screen.lvFeesMain.isShown());
        assertEquals("Student not found.", screen.tvNoDataFound.getText().toString());
    }

    private FeesReceived open(String memberId) {
        // setup() runs create, start and resume, and settle then lets the background request
        // finish before the screen is returned.
        FeesReceived screen = Robolectric.buildActivity(FeesReceived.class,
                TestSupport.child(context, FeesReceived.class).putExtra("memberId", memberId)).setup().get();
        TestSupport.settle();
        return screen;
    }

    /** Each FeesAdapter row as "amount mode remarks". */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition gives null for a row that is not laid out; the
            // 1500dp-tall screen from @Config keeps every row on screen, so each holder exists.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            out.add(text(row, R.id.tvFeesAmount) + " " + text(row, R.id.tvPaymentMode) + " " + text(row, R.id.tvFeesRemarks));
        }
        return out;
    }

    /**
     * Reads one TextView of a row by its id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

}
