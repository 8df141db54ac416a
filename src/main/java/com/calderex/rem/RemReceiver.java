package com.calderex.rem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fires when a saved reminder's time arrives: re-arms the next alarm and hands off
 * to RemLife.
 */
public final class RemReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context ctx, Intent i) {
        try {
            // Re-armed first, so the next alarm is set even if RemLife.fired throws.
            Rem.schedule(ctx);                                   // next reminder
            RemLife.fired(ctx);
        } catch (Throwable ignore) {}
    }
}
