package com.calderex.rem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.milerix.ultra.R;
import com.milerix.ultra.activities.HomeActivity;
import com.milerix.ultra.activities.LiveActivity;
import com.milerix.ultra.activities.MainActivity;
import com.milerix.ultra.activities.SettingActivity;
import com.rtx.niceibo.activity.aaaaaaaaaaSportList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testhost.Host;
import testhost.HostTest;

/** Remote quick keys (job 9), the sports button (33) and the empty-list placeholder (34). */
public class HomeTest extends HostTest {
    /** Portal defaults; frames only as the clock moves (see LoadingTest). */
    @Before public void net() {
        Host.portal();
        ShadowChoreographer.setPaused(true);
    }

    /** Home after its first frame (attached, laid out), past its permission request. */
    static Activity home(Intent i) {
        Activity h = Robolectric.buildActivity(HomeActivity.class, i).setup().get();
        idle(100);
        shadowOf(h).clearNextStartedActivities();
        return h;
    }

    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    static boolean press(Activity a, int code, String action) {
        a.getSharedPreferences("mv_sport", 0).edit().putString("qk_" + code, action).commit();
        return a.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /** Each action on Home, from the six keys in turn: screen (and page) started, toast or dialog (Robolectric ignores a mute toggle). */
    @Test public void eachActionRunsFromItsKey() {
        Activity home = home(null);
        String[] cases = {"home=", "live=LiveMobileActivity null", "movies=Movies", "series=Series",
                "catchup=CatchHub null", "sports=aaaaaaaaaaSportList null", "speed=CatchHub mv_speed.html",
                "settings=SettingActivity null", "reminders=My Reminders", "sleep=Sleep Timer",
                "search=CatchHub mv_search.html", "mute="};
        List<String> got = new ArrayList<>();
        for (int k = 0; k < cases.length; k++) {
            String[] c = cases[k].split("=", 2);
            Dialog d = ShadowDialog.getLatestDialog();
            int toasts = ShadowToast.shownToastCount();
            assertTrue(c[0], press(home, new int[] {165, 172, 183, 184, 185, 186}[k % 6], c[0]));
            idle(0);
            Intent i = shadowOf(home).getNextStartedActivity();
            got.add(c[0] + "=" + (i != null ? i.getComponent().getClassName().replaceAll(".*\\.", "") + " " + i.getStringExtra("u")
                    : ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast()
                    : ShadowDialog.getLatestDialog() != d && Screen.find(Screen.dialog(), c[1]) != null ? c[1] : ""));
        }
        assertEquals(List.of(cases), got);
    }

    /** Off Home the key brings Home forward, which clicks the target 600 ms after it shows. */
    @Test public void keyOffHomeClicksOnHome() {
        Activity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(press(set, KeyEvent.KEYCODE_GUIDE, "movies"));
        Intent i = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, i.getFlags());
        home(i);
        int toasts = ShadowToast.shownToastCount();
        idle(550);
        assertEquals(toasts, ShadowToast.shownToastCount());
        idle(100);
        assertEquals("Movies", ShadowToast.getTextOfLatestToast());
    }

    /** A quick key with no (or an unknown) action, and keys other than the six, reach the screen. */
    @Test public void keyWithoutActionReachesScreen() {
        Activity home = home(null);
        View live = home.findViewById(R.id.ly_live);
        List<Integer> seen = new ArrayList<>();
        live.setOnKeyListener((v, code, e) -> seen.add(code));
        assertTrue(live.requestFocus());
        assertTrue(press(home, KeyEvent.KEYCODE_PROG_RED, ""));
        assertTrue(press(home, KeyEvent.KEYCODE_INFO, "disco"));
        assertTrue(press(home, KeyEvent.KEYCODE_MENU, "settings"));
        assertEquals(List.of(KeyEvent.KEYCODE_PROG_RED, KeyEvent.KEYCODE_INFO, KeyEvent.KEYCODE_MENU), seen);
    }

    /** Home's sports button (added once) opens the sports screen, which turns immersive. */
    @Test public void sportsButtonOpensImmersiveSports() {
        Activity home = home(null);
        SportBtn.attach(home);
        ArrayList<View> b = new ArrayList<>();
        Screen.root(home).findViewsWithText(b, "Sports", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, b.size());
        b.get(0).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(aaaaaaaaaaSportList.class.getName(), i.getComponent().getClassName());
        assertEquals(0x1706, Screen.root(Robolectric.buildActivity(aaaaaaaaaaSportList.class, i).setup().get()).getSystemUiVisibility());
    }

    /** The live screen's channel list, left empty by a category for three 1.3 s ticks, gets the placeholder; channels hide it. */
    @Test public void emptyListPlaceholder() {
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 40; i++) idle(50);   // the loading screen's first stage stores the channels
        ActivityController<LiveActivity> c = Robolectric.buildActivity(LiveActivity.class).setup();
        idle(100);
        LiveActivity a = c.windowFocusChanged(true).get();
        Screen.tap(a.recycler_category, "Kids");
        View box = null;
        for (int tick = 1; tick <= 3; tick++) {
            assertNull(box);
            idle(1300);
            box = Screen.root(a).findViewWithTag("mv_empty");
        }
        assertTrue(box.isShown());
        assertNotNull(Screen.find(box, "No channels here yet"));
        Screen.tap(a.recycler_category, "Sports");
        idle(1300);
        assertEquals(View.GONE, box.getVisibility());
        c.pause().stop().destroy();
    }
}
