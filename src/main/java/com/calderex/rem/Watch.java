/*
 * Keeps a repeating check alive: each call arms one wake-up alarm that broadcasts to WatchRcv five
 * minutes later, and the receiver calls arm again.
 */
package com.calderex.rem;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/** Schedules the next WatchRcv broadcast five minutes from now. */
public class Watch {
    static final int RC = 7763;
    static final long GAP = 5 * 60_000L;

    public static void arm(Context c) {
        try {
            AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            // The request code and target are the same on every call, so one PendingIntent is
            // reused and each arm replaces the pending alarm rather than adding another.
            PendingIntent p = PendingIntent.getBroadcast(c, RC,
                    new Intent(c, WatchRcv.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + GAP, p);
        } catch (Throwable ignored) {}
    }
}
