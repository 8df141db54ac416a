/*
 * Shows a dark single-choice dialog of nine EPG time offsets in minutes. One EpgOffset instance
 * serves as the click listener and holds the Activity and the minutes array. Its onClick maps the
 * tapped row to minutes, stores that value in "marvel_prefs" and shows a toast.
 */
package com.calderex.epg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/** Picks an EPG time offset (minutes) from a dialog and saves it to the
 *  SharedPreferences key "epg_offset_min". */
public class EpgOffset implements DialogInterface.OnClickListener {

    final Activity a;
    final int[] mins;

    public EpgOffset(Activity a, int[] mins) {
        this.a = a;
        this.mins = mins;
    }

    /** Show the single-select time-offset chooser. */
    public static void pick(Activity a) {
        try {
            // mins and labels are parallel arrays, so row i stores mins[i]; for example, row 6 "+1
            // hour" saves 60. Reordering one array means reordering the other in the same way.
            final int[] mins = {0, -60, -120, -180, -240, -300, 60, 120, 180};
            final String[] labels = {
                "No offset (device time)",
                "\u22121 hour", "\u22122 hours", "\u22123 hours",
                "\u22124 hours", "\u22125 hours",
                "+1 hour", "+2 hours", "+3 hours"
            };
            new AlertDialog.Builder(a, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle("EPG Time Offset")
                .setItems(labels, new EpgOffset(a, mins))
                .show();
        } catch (Throwable t) {}
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        try {
            // which is the tapped row's index and must stay within the bounds of mins.
            int val = mins[which];
            a.getSharedPreferences("marvel_prefs", Context.MODE_PRIVATE).edit().putInt("epg_offset_min", val).apply();
            Toast.makeText(a, "\u2705 EPG time offset saved \u2014 reopen the channel to see it",
                    Toast.LENGTH_LONG).show();
        } catch (Throwable t) {}
    }
}
