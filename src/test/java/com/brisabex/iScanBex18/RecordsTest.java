/*
 * Opens the Records and Reset profile screens from the More tab of an activated tab bar and drives
 * them. openFromMore selects More, clicks a row and returns the view of the fragment that replaced
 * More. answer clicks a button of the latest alert and idles the looper so its listener's work
 * runs. Scans stored with Send "true" or "false" set the counts the Records screen shows. The
 * Reset tests check a local refusal first, then the server's refusal, then the no-network case.
 */
package com.brisabex.iScanBex18;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brisabex.iScanBex18.activities.TabBarActivity;
import com.brisabex.iScanBex18.utilities.TempDataHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J10 (Records) and J11 (Reset profile), both opened from More, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    private static View openFromMore(TabBarActivity activity, int row) {
        activity.selectTab("More");
        // The row click replaces the fragment in realtabcontent, so shown is called again to
        // return the new screen rather than More.
        TabBarTest.shown(activity).getView().findViewById(row).performClick();
        return TabBarTest.shown(activity).getView();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void networkOff(Context app) {
        // The active network is cleared and wifi is disabled, so the device has no connection of
        // either kind.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs what the clicked button's listener posted to the main looper before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void syncUploadsTheUnsentScansAndRefreshesTheCounts() throws Exception {
        Context app = TestSupport.activatedInstall();
        // Send "true" marks a row as already synced: three rows with one "true" give a total of 3
        // and a synced count of 1. Each timestamp differs, so each row gets its own id and
        // RegisterID.
        TestSupport.storeScan(app, "Ann", "ann@example.com", 1700000000000L, "false");
        TestSupport.storeScan(app, "Bob", "bob@example.com", 1700000001000L, "true");
        TestSupport.storeScan(app, "Cy", "cy@example.com", 1700000002000L, "false");
        final View records = openFromMore(TabBarTest.openTabBar(false), R.id.records_list_btn);
        assertEquals("3", text(records, R.id.visitorTotal));
        assertEquals("1", text(records, R.id.visitorSynced));

        records.findViewById(R.id.syncBtn).performClick();
        // Sync asks for confirmation first; only the positive answer starts the upload.
        assertEquals(app.getString(R.string.dialog_sync_confirm_title), TestSupport.latestDialogTitle());
        answer(DialogInterface.BUTTON_POSITIVE);
        // waitFor idles until the screen shows all 3 rows as synced, i.e. the two unsent ones were
        // uploaded and the counts refreshed.
        TestSupport.waitFor(() -> "3".equals(text(records, R.id.visitorSynced)));
    }

    @Test
    public void syncWithNothingStoredOnlyInforms() throws Exception {
        TestSupport.activatedInstall();
        View records = openFromMore(TabBarTest.openTabBar(false), R.id.records_list_btn);
        assertEquals("0", text(records, R.id.visitorTotal));
        records.findViewById(R.id.syncBtn).performClick();
        // With no rows, sync shows the ok dialog at once instead of a confirmation.
        assertEquals(records.getContext().getString(R.string.dialog_sync_ok_title), TestSupport.latestDialogTitle());
    }

    @Test
    public void syncWithoutNetworkSaysSo() throws Exception {
        Context app = TestSupport.activatedInstall();
        TestSupport.storeScan(app, "Ann", "ann@example.com", 1700000000000L, "false");
        View records = openFromMore(TabBarTest.openTabBar(false), R.id.records_list_btn);
        // The network is switched off only after the screen is open, so only the sync meets it.
        networkOff(app);
        records.findViewById(R.id.syncBtn).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());
        // The one unsent row stays unsynced, so the count remains 0.
        assertEquals("0", text(records, R.id.visitorSynced));
    }

    private static void reset(View screen, String user, String password) {
        ((EditText) screen.findViewById(R.id.Logout_useridField)).setText(user);
        ((EditText) screen.findViewById(R.id.Logout_passwordField)).setText(password);
        screen.findViewById(R.id.Logout_resetBtn).performClick();
    }

    @Test
    public void resetIsRefusedByTheLicenceServer() throws Exception {
        final Context app = TestSupport.activatedInstall();
        TabBarActivity activity = TabBarTest.openTabBar(false);
        View reset = openFromMore(activity, R.id.reset_profile_btn);

        reset(reset, "admin", "wrong");
        // The wrong password is refused at once, with no wait on the looper, so no request is
        // involved.
        assertEquals("Invalid user ID/password.", ShadowToast.getTextOfLatestToast());

        reset(reset, "admin", "ADMIN_PASSWORD_PLACEHOLDER");
        // The right credentials reach the licence server, which refuses; the device id is kept and
        // the tab bar is not finished.
        TestSupport.waitFor(() -> app.getString(R.string.error_invalid).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(TestSupport.DEVICE_ID, TempDataHandler.getInstance().getDeviceId());
        assertEquals(false, activity.isFinishing());

        networkOff(app);
        reset(reset, "admin", "ADMIN_PASSWORD_PLACEHOLDER");
        // Idling runs the reset's work so the no-connection toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());
    }
}
