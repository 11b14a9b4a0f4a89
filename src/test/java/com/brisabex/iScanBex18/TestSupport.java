package com.brisabex.iScanBex18;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brisabex.iScanBex18.activities.TabBarActivity;
import com.brisabex.iScanBex18.db.DbService;
import com.brisabex.iScanBex18.utilities.TempDataHandler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Shared steps of the tests: a fresh install, an activated device, stored scans, waiting. */
public final class TestSupport {

    /** A licence key as activation stores it; the stand-in's actions.txt knows it. */
    public static final String DEVICE_ID = "E1001";

    private TestSupport() {
    }

    /** No database file, no statics of an earlier test; preferences are new in every test. */
    public static Context freshInstall() throws Exception {
        new File("data/data/com.brisabex.iScanBEExpo/databases/BrisabexApp.db").delete();
        clearStatic(TempDataHandler.class, "sInstance");
        clearStatic(TabBarActivity.class, "instance");
        Context app = RuntimeEnvironment.getApplication();
        TempDataHandler.init(app);
        return app;
    }

    /** A new TempDataHandler over the same preferences, as after the app is started again. */
    public static void restart() throws Exception {
        clearStatic(TempDataHandler.class, "sInstance");
        TempDataHandler.init(RuntimeEnvironment.getApplication());
    }

    /** The title of the alert dialog shown last. */
    public static String latestDialogTitle() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** A finger put down and lifted on the view, moved by dx on the way. */
    public static void touch(View view, float x, float y, float dx) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** As after activation: the key stored as device id. */
    public static Context activatedInstall() throws Exception {
        Context app = freshInstall();
        TempDataHandler.getInstance().setDeviceId(DEVICE_ID);
        return app;
    }

    /** Stores one scan row as CaptureFragment does. */
    public static void storeScan(Context context, String name, String email, long timestamp, String send) {
        ContentValues values = new ContentValues();
        values.put("id", "v" + name + "^" + email + "^ACME^SG^Buyer^R" + timestamp + "^+6512345678");
        values.put("Name", name);
        values.put("Email", email);
        values.put("Company", "ACME");
        values.put("Country", "SG");
        values.put("Jobtitle", "Buyer");
        values.put("RegisterID", "R" + timestamp);
        values.put("phone", "+6512345678");
        values.put("timestamp", String.valueOf(timestamp));
        values.put("Send", send);
        DbService.insertUser(context, values);
    }

    /** Runs the main looper until the condition holds, for the answers of background work. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
