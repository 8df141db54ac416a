package com.calderex.player;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;

import android.view.View;

import com.calderex.net.Keep;
import com.milerix.ultra.R;
import com.milerix.ultra.activities.LiveActivity;

import org.junit.Test;

public class LiveKeysTest extends PlayerHost {
    static boolean full(LiveActivity a) { return (Boolean) Keep.readField(a, "is_full"); }

    /** Remote keys on the inline live player, through the callback Qk.resume wrapped. */
    @Test public void dpadOnInlinePlayer() {
        LiveActivity a = live();
        View pv = a.findViewById(R.id.player_view), cu = a.findViewById(R.id.btn_catch_up), search = a.findViewById(R.id.btn_search);
        assertFalse(search.isFocusable());
        pv.requestFocus();
        assertTrue(key(a, KEYCODE_DPAD_LEFT, 0));
        assertTrue(a.recycler_channel.hasFocus());
        pv.requestFocus();
        assertTrue(key(a, KEYCODE_DPAD_DOWN, 0));
        assertTrue(cu.isFocused() && search.isFocusable());
        assertTrue(key(a, KEYCODE_DPAD_UP, 0));
        assertTrue(pv.isFocused());
        // nothing lies right of the last button by the normal search: the nearest view in that direction takes focus
        search.requestFocus();
        assertTrue(key(a, KEYCODE_DPAD_RIGHT, 0));
        assertTrue(pv.isFocused());
        assertTrue(key(a, KEYCODE_DPAD_CENTER, 1));
        assertFalse(full(a));
        assertTrue(key(a, KEYCODE_DPAD_CENTER, 0));
        assertTrue(full(a));
        assertEquals(View.GONE, a.recycler_channel.getVisibility());
    }

    /** Full screen shows the hint pill for 5 s, at most 10 times; inline mode draws the focus ring. */
    @Test public void fullScreenPillAndRing() {
        LiveActivity a = live();
        View decor = a.getWindow().getDecorView(), pv = a.findViewById(R.id.player_view);
        pv.requestFocus();
        key(a, KEYCODE_DPAD_CENTER, 0);
        assertNotNull(decor.findViewWithTag("mv_more"));
        assertNull(pv.getForeground());
        assertEquals(View.GONE, a.findViewById(R.id.mv_now_bar).getVisibility());
        idle(5000);
        assertNull(decor.findViewWithTag("mv_more"));
        a.onBackPressed();
        assertNotNull(pv.getForeground());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mv_now_bar).getVisibility());
        assertEquals(1, a.getSharedPreferences("mv_tips", 0).getInt("fs_pill", 0));
        a.getSharedPreferences("mv_tips", 0).edit().putInt("fs_pill", 10).commit();
        key(a, KEYCODE_DPAD_CENTER, 0);
        assertTrue(full(a));
        assertNull(decor.findViewWithTag("mv_more"));
    }

    /** Picking a category moves focus to the channels only while the category list has it. */
    @Test public void categoryPickFocusesChannels() {
        LiveActivity a = live();
        View sports = a.recycler_category.getChildAt(1), pv = a.findViewById(R.id.player_view);
        sports.requestFocus();
        sports.performClick();
        idle(100);
        assertTrue(a.recycler_channel.hasFocus());
        pv.requestFocus();
        a.recycler_category.getChildAt(0).performClick();
        idle(100);
        assertTrue(pv.isFocused());
    }
}
