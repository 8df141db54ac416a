/*
 * Saves the BwUi.dec choice as "hw" in "mv_net", true for any nonzero index, and shows a matching
 * toast.
 */
package com.calderex.rem;

import android.app.Activity;
import android.content.Context;

class DecoderModePick implements Ui.Pick {
    Activity a;
    DecoderModePick(Activity a) { this.a = a; }
    @Override public void on(int i) {
        a.getSharedPreferences("mv_net", Context.MODE_PRIVATE).edit().putBoolean("hw", i != 0).apply();
        Ui.toast(a, i != 0 ? "⚙ Decoder: Hardware first" : "🔄 Decoder: Auto");
    }
}
