/*
 * Tests the seek preview attached to the catch-up player's seek bar. touch() sends single
 * MotionEvents stamped with the current uptime, and lp() reads the window layout params of the
 * popup's root to see where it sits on screen. The player is wrapped so that it reports a two-hour
 * duration and a buffered position taken from an array the test changes later. Frames are
 * registered with ShadowMediaMetadataRetriever under the content URL and a header map, and the
 * shadow keys frames by source and headers, so the preview only finds them if it requests with
 * these same headers.
 */
package com.calderex.net;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.calderex.player.PlayerHost;
import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.ForwardingPlayer;
import com.milerix.ultra.R;
import com.milerix.ultra.activities.CatchUpPlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.HashMap;
import java.util.Map;

public class SeekPreviewTest extends PlayerHost {
    static void touch(SeekBar b, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static WindowManager.LayoutParams lp(View pop) { return (WindowManager.LayoutParams) pop.getRootView().getLayoutParams(); }

    /** Dragging the catch-up seek bar of a 2-hour programme: time bubble, thumbnails, cancel, buffered bar. */
    @Test public void dragPreview() throws Exception {
        CatchUpPlayerActivity a = catchUp();
        // A one-element array lets the anonymous player read a value the test changes after the
        // player is attached.
        long[] buffered = {1_800_000};
        // the player of a loaded programme: its duration and buffered position are known
        Prev.attach(a, new ForwardingPlayer(player(a)) {
            @Override public long getDuration() { return 7_200_000; }
            @Override public long getBufferedPosition() { return buffered[0]; }
        });
        PreviewState st = Prev.cur;
        SeekBar bar = a.findViewById(R.id.seekBar);
        // 1,800,000 of 7,200,000 ms is a quarter, and 250 is a quarter of 1000.
        assertEquals(250, bar.getSecondaryProgress());
        Map<String, String> h = new HashMap<>();
        h.put("User-Agent", "ExoPlayerLib/" + ExoPlayerLibraryInfo.VERSION);
        h.put("Connection", "close");
        // One frame per minute: frame k sits at 7,200,000·k/120 = 60,000·k ms, multiplied first to
        // avoid truncation, then scaled to microseconds; k = 119 is 1:59:00.
        for (int k = 0; k < 120; k++)
            ShadowMediaMetadataRetriever.addFrame((String) Keep.readField(a, "content_url"), h, 7_200_000L * k / 120 * 1000, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        int w = bar.getWidth(), y = 10;
        int[] loc = new int[2];
        bar.getLocationOnScreen(loc);
        View pop = st.pop.getContentView();
        // Half the bar's width is half of two hours, hence 1:00:00.
        touch(bar, MotionEvent.ACTION_DOWN, w / 2, y);
        assertEquals("1:00:00", st.timeText.getText().toString());
        assertEquals(View.VISIBLE, st.hintText.getVisibility());
        assertEquals("Loading preview...", st.hintText.getText().toString());
        WindowManager.LayoutParams p = lp(pop);
        // The popup is centred over the touch point, with 1 px of slack for odd widths.
        assertEquals(loc[0] + w / 2, p.x + pop.getMeasuredWidth() / 2, 1);
        // The popup's bottom edge sits 6 dp above the top of the bar.
        assertEquals(loc[1] - st.dp(6), p.y + pop.getMeasuredHeight());
        touch(bar, MotionEvent.ACTION_MOVE, w, y);
        assertEquals("2:00:00", st.timeText.getText().toString());
        // At the far right the popup is clamped so that its right edge meets the screen edge.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels - pop.getMeasuredWidth(), lp(pop).x);
        until(() -> st.cache.containsKey(119) && st.hintText.getVisibility() == View.GONE);
        // 60 dp below the bar is still inside the limit; 61 dp crosses it.
        touch(bar, MotionEvent.ACTION_MOVE, w, y + st.dp(60));
        assertFalse(Prev.cancelled());
        touch(bar, MotionEvent.ACTION_MOVE, w, y + st.dp(61));
        assertEquals("Release to cancel", st.timeText.getText().toString());
        touch(bar, MotionEvent.ACTION_UP, w, y + st.dp(61));
        assertTrue(Prev.cancelled());
        assertFalse(st.pop.isShowing());
        // Raising the buffered position to half the duration should show 500 once the clock has
        // advanced.
        buffered[0] = 3_600_000;
        idle(700);
        assertEquals(500, bar.getSecondaryProgress());
    }
}
