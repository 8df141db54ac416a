package com.calderex.rem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Re-arms the alarms after a reboot, since AlarmManager alarms don't survive it. */
public final class RemBoot extends BroadcastReceiver {
    @Override public void onReceive(Context ctx, Intent i) {
        // Both run in one try, so a failure in Mvp.sch skips Rem.schedule.
        try { Mvp.sch(ctx); Rem.schedule(ctx); } catch (Throwable ignore) {}
    }
}
