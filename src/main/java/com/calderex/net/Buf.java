package com.calderex.net;

import android.content.Context;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;

public class Buf {

    /*  Channel-change boost toggle, kept in the "mv_net" prefs.
        On unless "cxoff" is set. */
    public static boolean cxon(Context ctx) {
        // Unlike the other readers, this one has no try/catch, so a prefs error reaches the
        // caller.
        return !ctx.getSharedPreferences("mv_net", Context.MODE_PRIVATE)
                   .getBoolean("cxoff", false);   // default = ON (false => enabled)
    }

    /*  Hardware-decode toggle. Default OFF. */
    public static boolean hw(Context ctx) {
        try {
            return ctx.getSharedPreferences("mv_net", Context.MODE_PRIVATE)
                      .getBoolean("hw", false);
        } catch (Throwable t) {
            return false;
        }
    }

    /*  Cap the video track to SD and ~1 Mbps when Low Bandwidth is on. */
    public static void apply(Context ctx, com.google.android.exoplayer2.ExoPlayer player) {
        try {
            // Without Low Bandwidth the player's current track limits are left alone.
            if (!low(ctx)) return;
            player.setTrackSelectionParameters(
                player.getTrackSelectionParameters().buildUpon()
                    .setMaxVideoSizeSd()
                    .setMaxVideoBitrate(1000000) // ~1 Mbps ceiling
                    .build());
        } catch (Throwable ignored) {}
    }

    public static boolean low(Context ctx) {
        try {
            return ctx.getSharedPreferences("mv_net", Context.MODE_PRIVATE)
                      .getBoolean("low", false);
        } catch (Throwable t) { return false; }
    }

    // Seek preview mode from the "pv" pref (default 2); modes of 2 and
    // above fall back to 1 while Low Bandwidth is on.
    public static int prev(Context ctx) {
        int v = ctx.getSharedPreferences("mv_net", Context.MODE_PRIVATE).getInt("pv", 2);
        // For example, "pv" 3 with Low Bandwidth on gives 1, and "pv" 0 or 1 passes through.
        if (v >= 2 && low(ctx)) return 1;
        return v;
    }

    /*  Live load control: a larger buffer when Low Bandwidth is on, otherwise
        a small start buffer for fast channel changes. Playback starts on the
        time threshold instead of waiting for the size threshold. */
    public static LoadControl live(Context ctx) {
        int minMs;
        int maxMs;
        int startMs;          // buffer needed before playback starts
        int afterRebufMs;     // buffer needed to resume after a stall
        if (low(ctx)) {
            minMs        = 30000;
            maxMs        = 60000;
            startMs      = 3000;
            afterRebufMs = 5000;
        } else {
            minMs        = 20000;
            maxMs        = 30000;
            startMs      = 1000;
            afterRebufMs = 2500;
        }
        // DefaultLoadControl rejects start or rebuffer values above min, and a min above max; both
        // branches keep start <= rebuf <= min <= max.
        return new DefaultLoadControl.Builder()
                .setBufferDurationsMs(minMs, maxMs, startMs, afterRebufMs)
                .setPrioritizeTimeOverSizeThresholds(true)
                .build();
    }

    /*  VoD / Movies load control. */
    public static LoadControl vod() {
        // Size thresholds still apply here, unlike live() and vodc().
        return new DefaultLoadControl.Builder()
                .setBufferDurationsMs(40000, 90000, 2500, 5000)   // 2.5 s start-buffer, up to 90 s ahead
                .build();
    }

    /*  VoD load control with a deeper buffer when Low Bandwidth is on. */
    public static LoadControl vodc(Context ctx) {
        boolean low = low(ctx);
        // With Low Bandwidth on, for example, playback waits for 8 s of buffer and may buffer up
        // to 5 min ahead.
        int min     = low ? 75000  : 30000;
        int max     = low ? 300000 : 90000;
        int start   = low ? 8000   : 2500;
        int rebuf   = low ? 15000  : 10000;
        return new DefaultLoadControl.Builder()
                .setBufferDurationsMs(min, max, start, rebuf)
                .setPrioritizeTimeOverSizeThresholds(true)
                .build();
    }
}
