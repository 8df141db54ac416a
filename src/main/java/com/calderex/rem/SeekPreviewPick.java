/*
 * Saves the raw BwUi.prv index as "pv" in "mv_net" and toasts its name: 0 is Off, 1 is Time only,
 * and 2 or any higher index is Thumbnail + time.
 */
package com.calderex.rem;

import android.app.Activity;
import android.content.Context;

class SeekPreviewPick implements Ui.Pick {
    Activity a;
    SeekPreviewPick(Activity a) { this.a = a; }
    @Override public void on(int i) {
        a.getSharedPreferences("mv_net", Context.MODE_PRIVATE).edit().putInt("pv", i).apply();
        String t = "Seek preview: Off";
        if (i != 0) {
            t = "Seek preview: Time only";
            if (i != 1) {
                t = "Seek preview: Thumbnail + time";
            }
        }
        Ui.toast(a, t);
    }
}
