/*
 * Shows a reminder card for a programme picked on the catch-up page and lets the user add it to or
 * remove it from the reminders held by Rem, which are keyed by channel name and start second.
 * Adding also plays the notification sound, shows a toast and asks for the notification permission
 * once. After either action, a CatchUpActivity context is told to refresh, and mark lets title
 * lists prefix programmes that have a reminder. Every method catches Throwable itself, so no
 * failure reaches the caller.
 */
package com.calderex.epg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.milerix.ultra.activities.CatchUpActivity;
import com.milerix.ultra.models.CatchUpEpg;
import com.milerix.ultra.utils.Utils;
import com.calderex.eightk.R;
import com.calderex.rem.Rem;
import com.calderex.rem.Ui;

import java.util.List;

/**
 * Channel reminders: a dialog to set or remove a reminder for an upcoming
 * programme, and a marker for programme titles that have one.
 */
public class EpgAlarm {

    public static String curChannel;

    /**
     * Any Throwable from Ui.res or findViewById gives null, which is why every caller checks each
     * TextView for null before using it.
     */
    static TextView tv(View v, Context c, String name, int fallback) {
        try { return v.findViewById(Ui.res(c, name, "id", fallback)); }
        catch (Throwable e) { return null; }
    }

    /** Plays the default notification sound. Guarded. */
    public static void beep(Context c) {
        try {
            // getRingtone can return null, for example when no default notification sound is
            // available, hence the check before play().
            Ringtone r = RingtoneManager.getRingtone(c, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (r != null) r.play();
        } catch (Throwable ignore) {}
    }

    /** Opens the reminders list. */
    public static void pickFromList(Activity a, List list, String chanName) {
        // Hands off to Ui.reminders and swallows any failure, so the caller carries on either way.
        try { Ui.reminders(a); } catch (Throwable ignore) {}
    }

    /** From the catch-up page — set or remove a reminder for an upcoming programme. */
    public static void fromCatchup(final Context c, CatchUpEpg s, final String chanName) {
        if (s == null) return;
        try {
            // Both values are in seconds: they are compared with Rem.nowSec() and passed to
            // EpgUi.timeSpan, which multiplies by 1000.
            final long start = s.getStart_timestamp(); final long stop = s.getStop_timestamp();
            long now = Rem.nowSec();
            // Only programmes that have not started get a dialog. With now=1000 and start=900,
            // stop=1200 gives the "on now" toast, while stop=950 gives the catch-up-only toast.
            if (start <= now) {
                Ui.toast(c, now < stop ? "This programme is on now \u2014 open Live TV to watch it."
                        : "This is catch-up only \u2014 open an upcoming programme to set a reminder.");
                return;
            }
            // A failed decode or a null result becomes "", so setText and Rem.add never receive a
            // null title.
            String title = null;
            try { title = Utils.decode64String(s.getTitle()); } catch (Throwable ignore) {}
            if (title == null) title = "";
            final String pTitle = title;
            // isSet picks the dialog's whole mode: the heading, the note, both button labels and
            // what the yes button does.
            final boolean isSet = Rem.has(c, chanName, start);

            // — styled card —
            View v = LayoutInflater.from(c).inflate(Ui.res(c, "dlg_reminder", "layout", R.layout.dlg_reminder), null);
            TextView tTitle = tv(v, c, "rm_title", R.id.rm_title);
            TextView tProg = tv(v, c, "rm_program", R.id.rm_program);
            TextView tTime = tv(v, c, "rm_time", R.id.rm_time);
            TextView tChan = tv(v, c, "rm_channel", R.id.rm_channel);
            TextView tNote = tv(v, c, "rm_note", R.id.rm_note);
            TextView no = tv(v, c, "rm_no", R.id.rm_no);
            final TextView yes = tv(v, c, "rm_yes", R.id.rm_yes);
            if (tTitle != null) tTitle.setText(isSet ? "\u23F0  Reminder Is Set" : "\u23F0  Set a Reminder");
            if (tProg != null) tProg.setText(pTitle);
            if (tTime != null) tTime.setText(EpgUi.timeSpan(c, start, stop));
            if (tChan != null) tChan.setText("\uD83D\uDCFA  " + chanName + "   \u00B7   starts " + Ui.rel(start));
            // Zero or less means the switch happens at the start time. Otherwise the unit is
            // pluralised, so a lead of 1 reads "1 minute" and a lead of 5 reads "5 minutes".
            int lead = Rem.lead(c);
            if (tNote != null) {
                tNote.setText(isSet
                    ? "This programme is in your reminders. Remove it?"
                    : (lead <= 0 ? "We\u2019ll switch to this channel automatically when it starts."
                                 : "We\u2019ll switch to this channel automatically " + lead + (lead == 1 ? " minute" : " minutes") + " before it starts."));
            }
            if (yes != null) {
                yes.setText(isSet ? "Remove Reminder" : "Yes, Remind Me");
            }
            if (no != null) {
                no.setText(isSet ? "Keep" : "No");
            }
            // The dialog is built before the listeners so they can capture it and dismiss it.
            final AlertDialog dlg = new AlertDialog.Builder(c, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setView(v)
                    .create();

            // refresh runs after both remove and add. Dismiss sits in its own try, so the dialog
            // still closes if a Rem call throws.
            if (yes != null) yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View x) {
                    try {
                        if (isSet) { Rem.remove(c, chanName, start); Ui.toast(c, "\uD83D\uDDD1  Reminder removed"); }
                        else { Rem.add(c, chanName, pTitle, start, stop); EpgAlarm.beep(c); Ui.toast(c, "\u23F0  Reminder set \u2014 we\u2019ll switch automatically."); askNotify(c); }
                        refresh(c);
                    } catch (Throwable ignore) {}
                    try { dlg.dismiss(); } catch (Throwable ignore) {}
                }
            });
            if (no != null) no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View x) { try { dlg.dismiss(); } catch (Throwable ignore) {} }
            });
            // The background is set after show(). Colour 0 is fully transparent, so only the
            // inflated card's own drawing appears.
            dlg.show();
            try { if (dlg.getWindow() != null) dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0)); } catch (Throwable ignore) {}
            // Posting the request runs it after the dialog has laid out, so a D-pad user starts on
            // the confirm button.
            if (yes != null) yes.post(new Runnable() { @Override public void run() { try { yes.requestFocus(); } catch (Throwable ignore) {} } });
        } catch (Throwable t) {}
    }

    /** If this programme has a reminder, returns "⏰ Title"; otherwise the
     *  title unchanged (guarded). */
    public static String mark(Context ctx, String title, long start) {
        try {
            // For example, "News" with a reminder at its start returns "⏰ News". A null title is
            // returned as null.
            if (title != null && Rem.hasTitle(ctx, title, start)) return "\u23F0 " + title;
        } catch (Throwable ignore) {}
        return title;
    }

    /**
     * Only a CatchUpActivity is refreshed; any other context makes this a no-op.
     */
    static void refresh(Context c) { try { if (c instanceof CatchUpActivity) ((CatchUpActivity) c).refreshAfterAlarm(); } catch (Throwable ignore) { } }

    /** Android 13+ notification permission — asked only once, tracked in prefs. Guarded. */
    static void askNotify(Context c) { try { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && c instanceof Activity) { if (c.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) return; SharedPreferences p = c.getSharedPreferences("marvel_prefs", Context.MODE_PRIVATE); if (p.getInt("rem_np_asked", 0) != 0) return; p.edit().putInt("rem_np_asked", 1).apply(); ((Activity) c).requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 7732); } } catch (Throwable ignore) {} }
}
