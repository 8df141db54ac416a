/*
 * Exercises the catch-up player's buttons. The first test cycles speed and screen mode, reading
 * each step from the toast and the player or view state. It then opens the audio and subtitle
 * dialogs and moves to the next and previous programme, checking the content URL. The second test
 * checks when a button's hint label is shown. Each test builds its own catch-up screen through
 * PlayerHost.catchUp(), which registers the player for release after the test.
 */
package com.calderex.player;

import static com.calderex.rem.Screen.find;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calderex.net.Keep;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.milerix.ultra.R;
import com.milerix.ultra.activities.CatchUpPlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PlayerButtonsTest extends PlayerHost {
    /** Speed and screen-mode cycles, track dialogs and next/previous programme. */
    @Test public void featureButtons() {
        CatchUpPlayerActivity a = catchUp();
        // Starting from 1.0, five clicks step through 1.5, 2.0, 0.75, 1.0 and end on 1.25, which
        // the player must then report.
        for (String s : new String[]{"1.5", "2.0", "0.75", "1.0", "1.25"}) {
            a.findViewById(R.id.btn_cu_speed).performClick();
            assertEquals("Speed " + s + "x", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(1.25f, player(a).getPlaybackParameters().speed, 0);
        StyledPlayerView pv = a.findViewById(R.id.player_view);
        // Three clicks go Stretch, Zoom, Fit, each with the matching AspectRatioFrameLayout resize
        // mode.
        int[] modes = {AspectRatioFrameLayout.RESIZE_MODE_FILL, AspectRatioFrameLayout.RESIZE_MODE_ZOOM, AspectRatioFrameLayout.RESIZE_MODE_FIT};
        String[] labels = {"Screen: Stretch", "Screen: Zoom", "Screen: Fit"};
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.btn_cu_screen).performClick();
            assertEquals(labels[i], ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i], pv.getResizeMode());
        }
        int[] buttons = {R.id.btn_cu_audio, R.id.btn_full_search, R.id.btn_cu_sub};
        // btn_full_search is expected to open the same "Audio Track" dialog as the audio button.
        String[] titles = {"Audio Track", "Audio Track", "Subtitles"};
        for (int i = 0; i < 3; i++) {
            a.findViewById(buttons[i]).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertNotNull(find(d.getWindow().getDecorView(), titles[i]));
            // Dismissing each dialog keeps the next getLatestDialog() from returning an older one.
            d.dismiss();
        }
        // Next goes from programme 5002 to 5004, and previous from there returns to 5002.
        a.findViewById(R.id.btn_mv_next).performClick();
        assertTrue(((String) Keep.readField(a, "content_url")).endsWith("/media/101_5004.mp4"));
        a.findViewById(R.id.btn_mv_prev).performClick();
        assertTrue(((String) Keep.readField(a, "content_url")).endsWith("/media/101_5002.mp4"));
    }

    /** A button's hint label shows while it has focus, and for 2 s after a touch. */
    @Test public void hintLabels() {
        CatchUpPlayerActivity a = catchUp();
        View next = a.findViewById(R.id.btn_mv_next), nextLabel = a.findViewById(R.id.mlb_btn_mv_next);
        View prevLabel = a.findViewById(R.id.mlb_btn_mv_prev);
        next.requestFocus();
        assertEquals(View.VISIBLE, nextLabel.getVisibility());
        a.findViewById(R.id.btn_mv_prev).requestFocus();
        // Moving focus hides the old label and shows the new one, so only the focused button's
        // label is visible.
        assertEquals(View.GONE, nextLabel.getVisibility());
        assertEquals(View.VISIBLE, prevLabel.getVisibility());
        long t = SystemClock.uptimeMillis();
        // A touch shows the label even though focus is on the previous button.
        next.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, nextLabel.getVisibility());
        // The label stays through 1900 ms and is gone at 2000 ms.
        idle(1900);
        assertEquals(View.VISIBLE, nextLabel.getVisibility());
        idle(100);
        assertEquals(View.GONE, nextLabel.getVisibility());
    }
}
