/*
 * Starts a SpeedTester thread when the activity's simple class name contains Player or
 * LiveChannel, throttled by the net_t timestamp in the mv_sport preferences.
 */
package com.calderex.rem;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Net {

    public static void check(final Activity a) {
        try {
            // Runs a background speed test on player screens, at most once
            // every 30 minutes.
            String name = a.getClass().getSimpleName();
            if (!name.contains("Player") && !name.contains("LiveChannel")) return;
            SharedPreferences p = a.getSharedPreferences("mv_sport", Context.MODE_PRIVATE);
            long last = p.getLong("net_t", 0L);
            long now = System.currentTimeMillis();
            if (now - last < 30 * 60 * 1000L) return;
            // Saved before the test runs, so a failed test still waits the full 30 minutes.
            p.edit().putLong("net_t", now).apply();
            new Thread(new SpeedTester(a)).start();
        } catch (Throwable t) {}
    }
}
