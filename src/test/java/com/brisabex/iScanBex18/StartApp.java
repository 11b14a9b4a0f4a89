/*
 * Plays the app's start on a fresh install without asserting anything. It advances the main looper
 * by 1000 ms of virtual time so the splash's delayed start fires. It then builds whichever
 * activity the splash's intent names, passing that intent, and prints the visible text of its view
 * tree.
 */
package com.brisabex.iScanBex18;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brisabex.iScanBex18.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The README's start: launches SplashActivity under Robolectric as the launcher would, follows it
 * to the screen it lands on and prints that screen's visible text. Run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.freshInstall();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Tasks posted to run within 1000 ms of virtual time run here; a later start would leave
        // next null and fail on getComponent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // Building with next hands the landed activity the splash's extras.
        Activity landed = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder out = new StringBuilder("\n== Screen: " + screen.getSimpleName() + " ==\n");
        print(landed.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    /**
     * Walks depth first in child order, skipping a view that is not VISIBLE together with its
     * children. Button comes first because a Button is also a TextView. A TextView with empty text
     * matches neither branch and prints nothing.
     */
    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Button) {
            out.append("[ ").append(((Button) view).getText()).append(" ]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
