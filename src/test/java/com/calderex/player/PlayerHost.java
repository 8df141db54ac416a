package com.calderex.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.calderex.net.Keep;
import com.google.android.exoplayer2.ExoPlayer;
import com.milerix.ultra.activities.CatchUpPlayerActivity;
import com.milerix.ultra.activities.LiveActivity;
import com.milerix.ultra.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Portal;
import testhost.HostTest;

/** Base of the player-screen tests: a TV-sized screen and the stand-in portal (media under /media/). */
@Config(qualifiers = "w960dp-h540dp")
public abstract class PlayerHost extends HostTest {
    protected Portal portal;

    static final List<Activity> screens = new ArrayList<>();

    @Before public void startPortal() { portal = testhost.Host.portal(); }

    /** Players left running would post into the main looper of the next test. */
    @After public void releasePlayers() {
        for (Activity a : screens) player(a).release();
        screens.clear();
    }

    public static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /** Lets the player's and portal's threads run until c holds (at most 10 s of clock). */
    public static void until(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 100 && !c.getAsBoolean(); i++) { Thread.sleep(50); idle(100); }
        assertTrue(c.getAsBoolean());
    }

    /** The loading screen fills the database, then the live screen opens on channel 101. */
    public static ActivityController<LiveActivity> liveScreen() {
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(3100);
        ActivityController<LiveActivity> c = Robolectric.buildActivity(LiveActivity.class).setup();
        screens.add(c.get());
        return c;
    }

    public static LiveActivity live() { return liveScreen().get(); }

    /** Catch-up of "World Report" (101/5002) from the channel's archive. */
    public static CatchUpPlayerActivity catchUp() {
        CatchUpPlayerActivity a = Robolectric.buildActivity(CatchUpPlayerActivity.class, new Intent()
                .putExtra("stream_id", "101").putExtra("epg_model", "5002")).setup().get();
        screens.add(a);
        return a;
    }

    public static ExoPlayer player(Activity a) { return (ExoPlayer) Keep.readField(a, "player"); }

    /** A remote key through the window callback; Robolectric's activity is told where focus is. */
    public static boolean key(Activity a, int code, int repeat) {
        shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
        return a.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, repeat));
    }
}
