/*
 * Saves the BwUi.pick choice as "low" in "mv_net", true for any nonzero index, and toasts the
 * chosen mode.
 */
package com.calderex.rem;

import android.app.Activity;
import android.content.Context;

class LowBandwidthPick implements Ui.Pick {
    Activity a;
    LowBandwidthPick(Activity a) { this.a = a; }
    @Override public void on(int i) {
        a.getSharedPreferences("mv_net", Context.MODE_PRIVATE).edit().putBoolean("low", i != 0).apply();
        Ui.toast(a, i != 0 ? "📶 Low bandwidth mode ON" : "⚡ Normal mode");
    }
}
