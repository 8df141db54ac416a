package com.calderex.rem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

/**
 * Sleep timer — after the chosen number of minutes the app is closed. During the last
 * minute a dialog with [Stop now] / [Keep watching +30 min] counts down.
 *
 * The absolute epoch-ms {@code sleep_at} is kept in the {@code marvel_prefs} store.
 */
public final class Sleep {

    // The warning dialog currently shown, the activity it belongs to, and its countdown text.
    static AlertDialog dlg;   static Activity owner;   static TextView count;

    /** Epoch-ms the sleep timer fires, or 0 if none set. */
    static long at(Context ctx) {
        try { return Rem.sp(ctx).getLong("sleep_at", 0); }
        catch (Throwable t) { return 0; }
    }

    /** Arm (or clear, with minutes<=0) the sleep timer to fire after {@code minutes}. */
    public static void set(Context ctx, int minutes) {
        // The long cast avoids int overflow. Example: 30 minutes gives now + 1,800,000 ms.
        long at = minutes <= 0 ? 0 : System.currentTimeMillis() + (long) minutes * 60_000L;
        Rem.sp(ctx).edit().putLong("sleep_at", at).apply();
        // Clearing the timer also removes any warning dialog.
        if (at == 0) close();
    }

    /** Milliseconds left until the timer fires, or 0 if unset / already elapsed. */
    public static long leftMs(Context ctx) {
        long s = at(ctx);
        if (s <= 0) return 0;
        long left = s - System.currentTimeMillis();
        return left > 0 ? left : 0;
    }

    /** True if a sleep timer is armed and fires within 70 seconds (or is already past). */
    static boolean near(Context ctx) {
        long s = at(ctx);
        if (s <= 0) return false;
        long left = s - System.currentTimeMillis();
        // This window is wider than the 60-second dialog window in check().
        return left < 70_000;
    }

    /** Clears a timer whose time has already passed, without acting on it. */
    static void dropStale(Context ctx) {
        try {
            long s = at(ctx);
            // The timer is cleared only; the app is not closed.
            if (s > 0 && s <= System.currentTimeMillis())
                Rem.sp(ctx).edit().putLong("sleep_at", 0).apply();
        } catch (Throwable ignore) {}
    }

    /** Closes the warning dialog if it belongs to this activity. */
    static void ownerPaused(Activity activity) {
        if (owner == activity) close();
    }

    /**
     * During the last minute shows the warning dialog over {@code activity}; once the
     * timer has run out, clears it and leaves the app.
     */
    static void check(Context ctx, Activity activity) {
        long s = at(ctx);
        // With no timer set, a leftover dialog is removed.
        if (s <= 0) { if (dlg != null) close(); return; }
        long left = s - System.currentTimeMillis();
        if (left <= 0) {
            // Cleared before acting, so a repeated check cannot fire it twice.
            Rem.sp(ctx).edit().putLong("sleep_at", 0).apply();
            close();
            // The app is left only if the timer expired less than two minutes ago. Older expiries
            // are just cleared.
            if (left > -120_000 && activity != null && !activity.isFinishing()) {
                Ui.toast(activity, "\uD83D\uDE34  Sleep timer — good night!");
                try { activity.finishAffinity(); } catch (Throwable ignore) {}   // sleep means leave the app
            }
            return;
        }
        // Is the sleep timer nearly done? Then open the dialog!

        if (left > 60_000 || activity == null || activity.isFinishing()) return;

        // Reused while the same activity owns it.
        if (dlg == null || owner != activity) {
            close();                 // owner differs: move the dialog to this activity
            show(activity);
        }
        // Rounds up: 59,001 ms left shows 60 seconds.
        if (count != null) count.setText("Playback will stop in " + ((left + 999) / 1000) + " seconds."); // keep fresh if it's ours
    }

    /** The "nearly there" warning dialog with Stop now / Keep watching buttons. */
    static void show(final Activity activity) {
        try {
            Ui.Card card = Ui.card(activity, "\uD83D\uDE34  Sleep Timer", null);
            count = card.text("Playback will stop in 60 seconds.", 15f, 0xFFD6DBE2);
            card.button("Stop now", false, new View.OnClickListener() {
                @Override public void onClick(View v2) {
                    // forget the timer and leave the app
                    Rem.sp(activity).edit().putLong("sleep_at", 0).apply();
                    close();
                    try { activity.finishAffinity(); } catch (Throwable ignore) {}
                }
            });
            card.button("Keep watching  +30 min", true, new View.OnClickListener() {
                @Override public void onClick(View v2) {
                    // stay: +30 min, clear the warning.
                    set(activity, 30);
                    close();
                    Ui.toast(activity, "\uD83D\uDE34 Sleep timer extended by 30 minutes");
                }
            });

            AlertDialog d = card.show();
            d.setCancelable(false);                    // must be answered — only a button ends it
            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface di) {
                    // State is reset only if this is still the current dialog, so dismissing an
                    // older one cannot wipe a newer one.
                    if (dlg == di) { dlg = null; count = null; owner = null; }   // external dismiss keeps gates coherent
                }
            });
            dlg = d;
            owner = activity;
        } catch (Throwable ignore) {}
    }

    /** Tear down the warning dialog (see DialogInterface.OnDismissListener in show()). */
    static void close() {
        try { if (dlg != null) dlg.dismiss(); } catch (Throwable ignore) {}
        // The fields are reset even if dismiss() throws.
        dlg = null; count = null; owner = null;
    }
}
