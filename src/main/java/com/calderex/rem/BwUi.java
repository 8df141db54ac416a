/*
 * Opens four settings pickers through Ui.choice. Each call passes a title, a help text, option
 * labels, the preselected index derived from the stored setting, and a Pick object that saves the
 * chosen index. Each Pick class maps the index back to the same setting, so label order and that
 * mapping must change together.
 */
package com.calderex.rem;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.calderex.net.Buf;

public class BwUi {

    public static void prv(Activity a) {
        SharedPreferences sp = a.getSharedPreferences("mv_net", Context.MODE_PRIVATE);
        // "pv" holds the option index itself; with nothing stored, the default 2 preselects the
        // thumbnail option.
        int mode = sp.getInt("pv", 2);
        Ui.choice(a, "🖼  Seek Preview",
            "Shown while you drag the progress bar. Thumbnails depend on the provider and may fall back to time only. Low Bandwidth Mode uses time only.",
            new String[]{
                "🚫  Off",
                "⏱  Time only – time bubble",
                "🖼  Thumbnail + time (recommended)"
            }, mode, new SeekPreviewPick(a));
    }

    public static void pick(Activity a) {
        boolean low = Buf.low(a);
        // Low mode maps to index 1, matching LowBandwidthPick, which stores true for any nonzero
        // index.
        Ui.choice(a, "📶  Low Bandwidth Mode",
            "Applies to movies and series. Normal shows everything and starts as fast as possible.",
            new String[]{ "⚡  Normal – fastest start, full quality", "📶  Low bandwidth – SD quality, big buffer for poor internet" },
            low ? 1 : 0, new LowBandwidthPick(a));
    }

    public static void dec(Activity a) {
        boolean hw = Buf.hw(a);
        Ui.choice(a, "⚙  Decoder Mode",
            "If a movie shows a black screen, no sound or stutters, try the other mode and play it again.",
            new String[]{ "🔄  Auto – software helps when needed (recommended)",
                          "⚙  Hardware first – try if video stutters or audio is odd" },
            hw ? 1 : 0, new DecoderModePick(a));
    }

    public static void cxl(Activity a) {
        boolean cxOn = Buf.cxon(a);
        // The order is inverted here: On is index 0, so SlideCancelPick stores "cxoff" as true for
        // index 1 (Off).
        Ui.choice(a, "↕  Slide to Cancel Seek",
            "Hold the progress bar, then slide your finger up or down and release to stay where you were.",
            new String[]{
                "✅  On – slide finger up/down while holding the bar to cancel",
                "🚫  Off"
            }, cxOn ? 0 : 1, new SlideCancelPick(a));
    }
}
