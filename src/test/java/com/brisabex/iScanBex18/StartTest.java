/*
 * Covers both branches the splash takes after 1000 ms of virtual time. With no device id it opens
 * the guide. With an id it opens the tab bar with a "user" extra of 2 and uploads the scans still
 * unsent in the background.
 */
package com.brisabex.iScanBex18;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brisabex.iScanBex18.activities.HowToUseActivity;
import com.brisabex.iScanBex18.activities.SplashActivity;
import com.brisabex.iScanBex18.activities.TabBarActivity;
import com.brisabex.iScanBex18.db.DbService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** J1: the start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutDeviceIdOpensHowToUse() throws Exception {
        TestSupport.freshInstall();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Advances virtual time so the splash's delayed start runs and its intent is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HowToUseActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withDeviceIdOpensTabBarAndUploadsUnsentScans() throws Exception {
        final Context app = TestSupport.activatedInstall();
        // Two unsent rows and one sent row, so only two need uploading.
        TestSupport.storeScan(app, "Ann", "ann@example.com", 1700000000000L, "false");
        TestSupport.storeScan(app, "Bob", "bob@example.com", 1700000001000L, "false");
        TestSupport.storeScan(app, "Cy", "cy@example.com", 1700000002000L, "true");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TabBarActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra's default 0 would show up here if the extra were missing.
        assertEquals(2, next.getIntExtra("user", 0));

        // Waits until all 3 rows of brisabexVisitorList count as sent; SendUserListRepeat then
        // finds nothing left to resend.
        TestSupport.waitFor(() -> "3".equals(DbService.getDateSendCount(app, "brisabexVisitorList", "true")));
        assertEquals(0, DbService.SendUserListRepeat(app).size());
    }
}
