package com.calderex.rem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calderex.loadbar.Cnt;
import com.calderex.loadbar.LoadBar;
import com.milerix.ultra.R;
import com.milerix.ultra.activities.HomeActivity;
import com.milerix.ultra.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import standin.Catalogue;
import testhost.Host;
import testhost.HostTest;

public class LoadingTest extends HostTest {
    static final String HOME = HomeActivity.class.getName();
    MainActivity main;

    /** Frames only as the clock moves (else one idle() runs LoadBar's 50 s animator, and the stages). */
    @Before public void pauseFrames() { ShadowChoreographer.setPaused(true); }

    void launch() { main = Robolectric.buildActivity(MainActivity.class).setup().get(); }

    /** Clock ms on, in steps (one idleFor runs one link of a delay chain); the screen started, or null. */
    Intent after(long ms) {
        Intent i = null;
        for (long t = 0; t < ms && i == null; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            i = shadowOf(main).getNextStartedActivity();
        }
        return i;
    }

    String text() { return ((TextView) main.findViewById(R.id.mv_prog_txt)).getText().toString(); }
    int bar() { return ((ProgressBar) main.findViewById(R.id.mv_prog)).getProgress(); }

    /** The bar moves with its stage text; once a count is known the counts line replaces it. */
    @Test public void barShowsStageTextThenCounts() {
        launch();
        assertNull(after(1000));
        assertEquals("Connecting to NovaStream…", text());
        assertNull(after(600));
        assertTrue(bar() > 0);
        assertEquals("Live TV " + Catalogue.get().liveStreams().size() + "  •  Movies …  •  Series …", text());
        assertNull(after(3000));
        assertTrue(text().endsWith("Series " + Catalogue.get().series().size()));
        assertEquals(HOME, after(1500).getComponent().getClassName());
        assertEquals(100, bar());
    }

    /** Each band of the progress has its message; counts show grouped, unknown ones as "…". */
    @Test public void stageTextsAndCountsLine() {
        TextView t = new TextView(RuntimeEnvironment.getApplication());
        LoadBar.Upd u = new LoadBar.Upd(new ProgressBar(t.getContext()), t);
        ValueAnimator v = ValueAnimator.ofInt(0, 100);
        v.setInterpolator(null);
        String[] want = {"Connecting to NovaStream…", "Checking your account…", "Checking subscription…",
                "Setting up NovaStream – first time only", "Loading channels…", "Loading movies & series…",
                "Please wait – don't touch the screen"};
        int[] edges = {0, 16, 17, 33, 34, 50, 51, 67, 68, 83, 84, 95, 96, 100};
        for (int i = 0; i < edges.length; i++) {
            v.setCurrentFraction(edges[i] / 100f);
            u.onAnimationUpdate(v);
            assertEquals(edges[i] + "%", want[i / 2], t.getText().toString());
        }
        Cnt.seriesCount = 1234;
        u.onAnimationUpdate(v);
        assertEquals("Live TV …  •  Movies …  •  Series 1,234", t.getText().toString());
    }

    /** A marked user with a full catalogue younger than 6 h skips loading; the bar runs to 100, Home follows after 1 s. */
    @Test public void freshCatalogueSkipsLoading() {
        launch();
        assertNotNull(after(6000));
        Host.freshProcess();
        launch();
        assertNull(after(900));
        assertEquals(100, bar());
        assertEquals(HOME, after(100).getComponent().getClassName());
        assertEquals(-1, Cnt.liveCount);
    }

    /** It loads again for a mark 6 h old or from the future, or of another user. */
    @Test public void staleForeignOrEmptyLoadsAgain() {
        launch();
        after(6000);
        SharedPreferences p = main.getSharedPreferences("mv_ctl", 0);
        long now = System.currentTimeMillis();
        for (long age : new long[] {21_540_000, 21_600_000, -60_000}) {
            p.edit().putLong("ok_t", now - age).commit();
            assertEquals("age " + age, age == 21_540_000, Ctl.fresh(main));
        }
        p.edit().putLong("ok_t", now).putString("ok_uid", "other").commit();
        assertFalse(Ctl.fresh(main));
    }
}
