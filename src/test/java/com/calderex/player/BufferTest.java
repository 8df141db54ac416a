/*
 * Checks the playback settings dialogs on the settings screen and the buffer profiles that Buf
 * builds. The first test clicks each row by its label, picks an option by its text and checks the
 * toast. It then reads what was stored under "mv_net" and checks that a catch-up player built
 * afterwards caps its tracks for Low Bandwidth. ms() reads four private microsecond fields of a
 * LoadControl through Keep.readField and converts them to milliseconds. The second test shows that
 * the live and catch-up profiles and the preview mode follow the "low" and "pv" preferences.
 */
package com.calderex.player;

import static com.calderex.rem.Screen.dialog;
import static com.calderex.rem.Screen.find;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.calderex.net.Buf;
import com.calderex.net.Keep;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.milerix.ultra.activities.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


public class BufferTest extends PlayerHost {
    /** Each settings dialog stores its choice; Low Bandwidth then caps catch-up at SD. */
    @Test public void settingsDialogsStoreChoices() {
        Activity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View rows = s.getWindow().getDecorView();
        // Each row holds the settings label, the option to pick in its dialog and the toast
        // expected afterwards.
        String[][] picks = {{"Seek preview", "Time only", "Seek preview: Time only"},
                {"Low bandwidth mode", "Low bandwidth –", "📶 Low bandwidth mode ON"},
                {"Decoder mode", "Hardware first", "⚙ Decoder: Hardware first"},
                {"Slide to cancel seek", "🚫", "Slide to cancel: Off"}};
        for (String[] p : picks) {
            find(rows, p[0]).performClick();
            find(dialog(), p[1]).performClick();
            assertEquals(p[2], ShadowToast.getTextOfLatestToast());
        }
        SharedPreferences net = s.getSharedPreferences("mv_net", 0);
        // The default of 2 differs from the expected value, so a missing key fails; "Time only" is
        // stored as 1.
        assertEquals(1, net.getInt("pv", 2));
        assertTrue(net.getBoolean("low", false) && net.getBoolean("hw", false) && net.getBoolean("cxoff", false));
        find(rows, "Decoder mode").performClick();
        // Reopening the dialog marks the stored choice with "●".
        assertTrue(find(dialog(), "Hardware first").getText().toString().startsWith("●"));
        // The player is built after the choices are stored, so it starts with Low Bandwidth on.
        TrackSelectionParameters t = player(catchUp()).getTrackSelectionParameters();
        // The limits stay just under 1280×720 (1279 and 719), with the bitrate capped at
        // 1,000,000.
        assertEquals(1279, t.maxVideoWidth);
        assertEquals(719, t.maxVideoHeight);
        assertEquals(1000000, t.maxVideoBitrate);
    }

    static long[] ms(LoadControl c) {
        long[] r = new long[4];
        String[] f = {"minBufferUs", "maxBufferUs", "bufferForPlaybackUs", "bufferForPlaybackAfterRebufferUs"};
        // The fields hold Long microseconds; for example 20,000,000 µs / 1000 gives 20000 ms.
        for (int i = 0; i < 4; i++) r[i] = (Long) Keep.readField(c, f[i]) / 1000;
        return r;
    }

    /** Buffer profiles for live, VoD and catch-up, normal and Low Bandwidth; preview mode falls back to time only. */
    @Test public void bufferProfiles() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        assertArrayEquals(new long[]{20000, 30000, 1000, 2500}, ms(Buf.live(c)));
        assertArrayEquals(new long[]{40000, 90000, 2500, 5000}, ms(Buf.vod()));
        assertArrayEquals(new long[]{30000, 90000, 2500, 10000}, ms(Buf.vodc(c)));
        // With no preferences the preview mode is 2; Low Bandwidth alone lowers it to 1, and an
        // explicit "pv" of 0 overrides both.
        assertEquals(2, Buf.prev(c));
        // vod() takes no context, so only the live and catch-up profiles are checked again here.
        c.getSharedPreferences("mv_net", 0).edit().putBoolean("low", true).commit();
        assertArrayEquals(new long[]{30000, 60000, 3000, 5000}, ms(Buf.live(c)));
        assertArrayEquals(new long[]{75000, 300000, 8000, 15000}, ms(Buf.vodc(c)));
        assertEquals(1, Buf.prev(c));
        c.getSharedPreferences("mv_net", 0).edit().putInt("pv", 0).commit();
        assertEquals(0, Buf.prev(c));
    }
}
