/*
 * Checks the tab bar and its More tab on an activated install. openTabBar builds TabBarActivity,
 * adding the "user" extra of 2 when asked, and RecordsTest reuses it. shown flushes pending
 * fragment transactions and returns the fragment in realtabcontent. The tests check three tabs,
 * the white label on the current tab and gray on the others, the actions download, and that the
 * More screens open inside the tab.
 */
package com.brisabex.iScanBex18;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.brisabex.iScanBex18.activities.TabBarActivity;
import com.brisabex.iScanBex18.fragments.CaptureFragment;
import com.brisabex.iScanBex18.fragments.HowToUseFragment;
import com.brisabex.iScanBex18.fragments.LogoutFragment;
import com.brisabex.iScanBex18.fragments.SyncFragment;
import com.brisabex.iScanBex18.utilities.TempDataHandler;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4 (the tab bar) and J12 (More). */
@RunWith(RobolectricTestRunner.class)
public class TabBarTest {

    static TabBarActivity openTabBar(boolean downloadActions) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabBarActivity.class);
        if (downloadActions) {
            // 2 is the value StartTest sees the splash pass; without the extra the tab bar is
            // built as for a plain start.
            intent.putExtra("user", 2);
        }
        return Robolectric.buildActivity(TabBarActivity.class, intent).setup().get();
    }

    static Fragment shown(TabBarActivity activity) {
        // Fragment commits run later on the looper; without flushing them findFragmentById can
        // still return the previous fragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    private static int labelColour(TabHost host, int tab) {
        // Reads the label colour of the tab's view in the TabWidget, which holds the tabs because
        // RealTabHost lets TabHost run its real code.
        return ((TextView) host.getTabWidget().getChildAt(tab).findViewById(R.id.tabLabel)).getCurrentTextColor();
    }

    @Test
    public void tabsHighlightTheCurrentOneAndActionsAreDownloaded() throws Exception {
        TestSupport.activatedInstall();
        TabBarActivity activity = openTabBar(true);
        TabHost host = activity.findViewById(android.R.id.tabhost);

        assertEquals(3, host.getTabWidget().getTabCount());
        assertEquals("Scan", host.getCurrentTabTag());
        assertTrue(shown(activity) instanceof CaptureFragment);
        assertEquals(Color.WHITE, labelColour(host, 0));
        assertEquals(Color.GRAY, labelColour(host, 1));

        activity.selectTab("Scanned History");
        assertEquals(Color.GRAY, labelColour(host, 0));
        assertEquals(Color.WHITE, labelColour(host, 1));
        // Switching to Scanned History asks for the camera permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The actions arrive from background work, so the test waits until 3 are stored before
        // reading the second one's name.
        TestSupport.waitFor(() -> TempDataHandler.getInstance().getExhibitorActions().size() == 3);
        assertEquals("Call back", ((JSONObject) TempDataHandler.getInstance().getExhibitorActions().get(1)).get("name"));
    }

    @Test
    public void moreShowsDeviceIdAndOpensItsScreensInsideTheTab() throws Exception {
        TestSupport.activatedInstall();
        TabBarActivity activity = openTabBar(false);
        activity.selectTab("More");
        View more = shown(activity).getView();
        assertEquals("Device ID:\n" + TestSupport.DEVICE_ID, ((TextView) more.findViewById(R.id.device_id_txt)).getText().toString());

        more.findViewById(R.id.how_to_use_btn).performClick();
        assertTrue(shown(activity) instanceof HowToUseFragment);
        // Opened inside the tab of an activated install, the guide hides its login button.
        assertEquals(View.GONE, shown(activity).getView().findViewById(R.id.loginBtn).getVisibility());
        // a re-click on the current tab returns it to its root
        TabHost host = activity.findViewById(android.R.id.tabhost);
        // Index 2 is More, already current, so this is a re-click; it must leave the back stack
        // empty.
        host.setCurrentTab(2);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        shown(activity).getView().findViewById(R.id.reset_profile_btn).performClick();
        assertTrue(shown(activity) instanceof LogoutFragment);
        // removeFragment returns from the reset screen to More so its Records row can be clicked.
        activity.removeFragment();
        shown(activity).getView().findViewById(R.id.records_list_btn).performClick();
        assertTrue(shown(activity) instanceof SyncFragment);
    }
}
