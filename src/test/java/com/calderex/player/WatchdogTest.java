/*
 * Tests the live player's stall watchdog Wd, its network overlay and the Err messages. overlay()
 * reads the text of the view tagged "mv_netspeed". Several tests put a ForwardingPlayer on the
 * player view to fake a playback state and count calls, expecting the overlay and the watchdog to
 * see that faked state. Thread.sleep lets the player's and portal's threads run, and idle advances
 * the main looper's clock by whole one-second ticks.
 */
package com.calderex.player;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.calderex.net.Err;
import com.calderex.net.Wd;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ForwardingPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.milerix.ultra.R;
import com.milerix.ultra.activities.LiveActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class WatchdogTest extends PlayerHost {
    static String overlay(LiveActivity a) {
        return ((TextView) a.getWindow().getDecorView().findViewWithTag("mv_netspeed")).getText().toString();
    }

    /** A channel that never gets ready is restarted 3 times, shown in the overlay; a new URL counts afresh. */
    @Test public void restartsAtMostThreeTimesPerUrl() throws Exception {
        LiveActivity a = live();
        // Each playlist change is counted as one start or restart of the stream.
        int[] restarts = {0};
        player(a).addListener(new Player.Listener() {
            @Override public void onTimelineChanged(Timeline t, int reason) {
                if (reason == Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED) restarts[0]++;
            }
        });
        // Forty seconds of clock give three restarts, after which the watchdog stops for this URL.
        for (int i = 0; i < 40; i++) { Thread.sleep(20); idle(1000); }
        assertEquals(3, restarts[0]);
        assertTrue(overlay(a), overlay(a).endsWith(" · retry 3 of 3"));
        // Switching channels adds two playlist changes, the switch and one restart, and Wd.n shows
        // the count starting again from 1.
        a.recycler_channel.getChildAt(1).performClick();
        for (int i = 0; i < 12; i++) { Thread.sleep(20); idle(1000); }
        assertEquals(1, Wd.n);
        assertEquals(5, restarts[0]);
    }

    /** While the player buffers the overlay says so; 4 ticks without data re-prepare it and report the stall. */
    @Test public void overlayAndStallWatchdog() throws Exception {
        LiveActivity a = live();
        int[] prepared = {0};
        StyledPlayerView pv = a.findViewById(R.id.player_view);
        pv.setPlayer(new ForwardingPlayer(player(a)) {
            // A player stuck in buffering with no error and not playing.
            @Override public int getPlaybackState() { return STATE_BUFFERING; }
            @Override public PlaybackException getPlayerError() { return null; }
            @Override public boolean isPlaying() { return false; }
            @Override public void prepare() { prepared[0]++; }
        });
        // Three ticks show the loading text without re-preparing; the fourth tick triggers exactly
        // one prepare.
        for (int i = 0; i < 3; i++) idle(1000);
        assertEquals("NOVA TV\nLoading video…", overlay(a));
        assertEquals(0, prepared[0]);
        idle(1000);
        assertEquals(1, prepared[0]);
        // The stall report reaches the portal from another thread, so until() waits for it.
        until(() -> portal.reports().size() == 1);
        assertEquals("Stream stalled", portal.reports().get(0).get("p"));
    }

    /** A paused live stream (no duration) stays paused; the overlay's ticks end with the screen. */
    @Test public void pausedLiveStaysPausedAndTicksEndWithScreen() {
        ActivityController<LiveActivity> c = liveScreen();
        LiveActivity a = c.get();
        int[] resumed = {0};
        StyledPlayerView pv = a.findViewById(R.id.player_view);
        pv.setPlayer(new ForwardingPlayer(player(a)) {
            @Override public int getPlaybackState() { return STATE_READY; }
            @Override public PlaybackException getPlayerError() { return null; }
            @Override public boolean isPlaying() { return false; }
            @Override public boolean getPlayWhenReady() { return false; }
            // C.TIME_UNSET marks a live stream; play() and prepare() share one counter, so any
            // resume attempt shows.
            @Override public long getDuration() { return C.TIME_UNSET; }
            @Override public void play() { resumed[0]++; }
            @Override public void prepare() { resumed[0]++; }
        });
        // Seven ticks pass, enough to cover the four-tick stall limit, with no call recorded.
        for (int i = 0; i < 7; i++) idle(1000);
        assertEquals(0, resumed[0]);
        TextView tv = (TextView) a.getWindow().getDecorView().findViewWithTag("mv_netspeed");
        // After destroy, text written to the overlay must survive further ticks, so the ticks have
        // stopped.
        c.pause().stop().destroy();
        tv.setText("gone");
        for (int i = 0; i < 3; i++) idle(1000);
        assertEquals("gone", tv.getText().toString());
    }

    /** Leaving the screen pauses the player; coming back resumes only what was playing. */
    @Test public void holdAndBack() {
        ActivityController<LiveActivity> c = liveScreen();
        ExoPlayer p = player(c.get());
        c.pause();
        assertFalse(p.getPlayWhenReady());
        c.resume();
        assertTrue(p.getPlayWhenReady());
        // A pause made by the user before leaving is kept when the screen resumes.
        p.pause();
        c.pause().resume();
        assertFalse(p.getPlayWhenReady());
    }

    /** A damaged catch-up file is retried 4 times, then its error code picks the message. */
    @Test public void errorMessages() throws Exception {
        catchUp();
        // The damaged-file message appears only after the retries, the last shown as 4/4.
        until(() -> ShadowToast.showedToast("⚠ This file is damaged or not supported. Try another source."));
        assertTrue(ShadowToast.showedToast("↻ Playback problem – retrying 4/4…"));
        String[] m = {"⚠ This device can't decode", "📶 Connection problem", "Playback failed"};
        // Each pair is an error code and an index into m: 4001 and 4005 expect the decoder
        // message, 2001 and 2002 the connection one, and 4006, 2003 and 3005 the general failure.
        int[][] codes = {{4001, 0}, {4005, 0}, {4006, 2}, {2001, 1}, {2002, 1}, {2003, 2}, {3005, 2}};
        for (int[] c : codes) {
            Err.code(c[0]);
            Err.fail(RuntimeEnvironment.getApplication());
            // The code is the assertion message, so a failure names the code that mapped wrongly.
            assertTrue(c[0] + "", ShadowToast.getTextOfLatestToast().startsWith(m[c[1]]));
        }
    }
}
