package com.calderex.rem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.milerix.ultra.activities.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import testhost.HostTest;

/** The add-on's clock (System.currentTimeMillis) is the main looper's here, so idling advances it. */
@Config(instrumentedPackages = "com.calderex.rem")
public class SleepTest extends HostTest {
    static void pass(long seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds)); }

    static String warning() { return Sleep.count == null ? null : Sleep.count.getText().toString(); }

    /** 15 min picked in Settings; a counting warning in the last minute; Keep watching gives
     *  30 more minutes; at the end the app closes. */
    @Test public void pickWarnKeepWatchingThenClose() {
        Activity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Screen.tap(Screen.root(s), "Sleep timer");
        Screen.tap(Screen.dialog(), "15 minutes");
        pass(14 * 60 - 1);
        assertNull(warning());
        pass(6);
        int left = Integer.parseInt(warning().replaceAll("\\D", ""));
        assertTrue(left > 50 && left <= 60);
        pass(10);
        assertEquals("Playback will stop in " + (left - 10) + " seconds.", warning());
        Screen.tap(Screen.dialog(), "Keep watching");
        assertNull(warning());
        assertTrue(Sleep.leftMs(s) > 29 * 60_000L);
        pass(30 * 60 + 1);
        assertTrue(s.isFinishing());
        assertEquals(0, Sleep.at(s));
    }

    /** A timer expired before start is dropped; pausing hides the warning; Stop now closes the app. */
    @Test public void staleTimerPauseAndStopNow() {
        Application app = RuntimeEnvironment.getApplication();
        Sleep.set(app, 1);
        pass(90);
        RemLife.app = null;
        RemLife.install(app);
        assertEquals(0, Sleep.at(app));
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        assertFalse(c.get().isFinishing());
        Sleep.set(app, 1);
        c.pause().resume();
        Screen.idle();
        assertEquals("Playback will stop in 60 seconds.", warning());
        c.pause();
        assertNull(warning());
        c.resume();
        Screen.idle();
        Screen.tap(Screen.dialog(), "Stop now");
        assertTrue(c.get().isFinishing());
        assertEquals(0, Sleep.at(app));
    }
}
