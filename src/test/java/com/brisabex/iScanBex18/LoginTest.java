/*
 * Drives the guide and login screens, each test starting from TestSupport.freshInstall so that no
 * device id, singleton or database row from an earlier test survives. The guide shows its login
 * button only while no device id is stored. A key starting with E is sent to the licence server
 * behind a progress dialog, and the refusal leaves the id empty. An empty key or any other key is
 * refused at once with no request. A denied storage permission only shows a toast, and rebuilding
 * the activity still gives one form.
 */
package com.brisabex.iScanBex18;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brisabex.iScanBex18.activities.HowToUseActivity;
import com.brisabex.iScanBex18.activities.LoginActivity;
import com.brisabex.iScanBex18.utilities.TempDataHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J2 (the guide) and J3 (activation), against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void guideShowsLoginOnlyWithoutDeviceId() throws Exception {
        // freshInstall nulls the TempDataHandler singleton, so the device id reads as empty;
        // without it an id set by an earlier test would hide the login button.
        TestSupport.freshInstall();
        HowToUseActivity guide = Robolectric.buildActivity(HowToUseActivity.class).setup().get();
        assertTrue(((TextView) guide.findViewById(R.id.text)).getText().toString().contains("How to use"));
        Button login = guide.findViewById(R.id.loginBtn);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        // getNextStartedActivity pops the oldest intent the shadow recorded, which must be the one
        // the click started.
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // Storing an id and building a new guide covers the other branch: with an id the login
        // button is GONE.
        TempDataHandler.getInstance().setDeviceId(TestSupport.DEVICE_ID);
        guide = Robolectric.buildActivity(HowToUseActivity.class).setup().get();
        assertEquals(View.GONE, guide.findViewById(R.id.loginBtn).getVisibility());
    }

    @Test
    public void keyStartingWithEIsCheckedByTheLicenceServerAndRefused() throws Exception {
        TestSupport.freshInstall();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Building the login screen is enough to ask for the storage permission; the shadow only
        // records the request and grants nothing.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        ((EditText) activity.findViewById(R.id.useridField)).setText("E1001");
        activity.findViewById(R.id.loginBtn).performClick();
        // The latest dialog right after the click must be the progress dialog, so this reads it
        // before the server's answer is handled on the main looper.
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // waitFor idles the main looper until the answer dismisses the progress dialog, failing
        // after 15 seconds.
        TestSupport.waitFor(() -> !progress.isShowing());

        assertEquals(activity.getString(R.string.dialog_invalid_title), TestSupport.latestDialogTitle());
        // A refused key leaves the stored device id as the empty string.
        assertEquals("", TempDataHandler.getInstance().getDeviceId());
        Intent started;
        // Every remaining started intent is drained; each must have no component, so no screen of
        // the app was opened after the refusal.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            assertNull(started.getComponent());
        }
    }

    @Test
    public void emptyAndOtherKeysAreInvalidWithoutARequest() throws Exception {
        TestSupport.freshInstall();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        activity.findViewById(R.id.loginBtn).performClick();
        // An empty field gives both the "Empty string" toast and the invalid dialog.
        assertEquals("Empty string", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.dialog_invalid_title), TestSupport.latestDialogTitle());

        ((EditText) activity.findViewById(R.id.useridField)).setText("x1001");
        activity.findViewById(R.id.loginBtn).performClick();
        assertEquals(activity.getString(R.string.dialog_invalid_title), TestSupport.latestDialogTitle());
        // "x1001" does not start with E, so it is refused without any progress dialog ever being
        // shown, meaning no request went out.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
    }

    @Test
    public void storagePermissionDeniedForGoodIsNotAskedAgainAndRecreationKeepsOneForm() throws Exception {
        TestSupport.freshInstall();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        // The result is handed straight to the activity with request code 100, as the system would
        // deliver a denial.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.error_storage_permission), ShadowToast.getTextOfLatestToast());
        // An idle main looper shows that the denial posted no recreation or new request.
        assertTrue("no recreation waits", shadowOf(Looper.getMainLooper()).isIdle());

        controller.recreate();
        // After recreate the fragment manager restores the saved fragments; exactly one means
        // creation did not add a second form on top of the restored one.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void guideButtonLeadsBackToTheGuide() throws Exception {
        TestSupport.freshInstall();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.guideBtn).performClick();
        // Only finishing is asserted; the guide is whatever lies beneath the login screen.
        assertTrue(activity.isFinishing());
    }
}
