package com.calderex.portal;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.milerix.ultra.activities.HomeActivity;
import com.milerix.ultra.activities.MainActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits for the add-on's portal calls; launches the app as a user opens it. */
final class Nj {
    /** Runs the main looper until done, for at most about ms. */
    static boolean until(BooleanSupplier done, long ms) throws InterruptedException {
        for (long i = ms / 50; !done.getAsBoolean(); i--) {
            if (i == 0) return false;
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return true;
    }

    /** The loading screen (with this intent) fills the database and goes on to Home. */
    static HomeActivity launch(Intent i) {
        MainActivity m = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
    }

    /** The latest screen started (null if none), clearing the record of starts. */
    static Intent drain(Activity a) {
        Intent last = shadowOf(a).getNextStartedActivity();
        while (shadowOf(a).getNextStartedActivity() != null) ;
        return last;
    }
}
