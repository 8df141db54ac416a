/*
 * Saves the BwUi.cxl choice inverted, as "cxoff" in "mv_net": index 0 (On) stores false and index
 * 1 stores true, then a toast confirms.
 */
package com.calderex.rem;

import android.app.Activity;
import android.content.Context;

class SlideCancelPick implements Ui.Pick {
    Activity a;
    SlideCancelPick(Activity a) { this.a = a; }
    @Override public void on(int i) {
        a.getSharedPreferences("mv_net", Context.MODE_PRIVATE).edit().putBoolean("cxoff", i != 0).apply();
        Ui.toast(a, i != 0 ? "Slide to cancel: Off" : "Slide to cancel: On");
    }
}
