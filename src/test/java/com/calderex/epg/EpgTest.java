/*
 * Robolectric tests for the catch-up guide screen opened with Screen.catchUp for stream 101: how
 * the EPG time offset, the ended-programme filter, time and duration formatting, and the per-row
 * cue and card states show up. Several tests bind rows by hand with CatchUpEpg values built around
 * Rem.nowSec(), so the expectations stay relative to the current clock. The offset is chosen
 * through the real SettingActivity and its dialogs, and the stored value is read back from the
 * Rem.P preferences.
 */
package com.calderex.epg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calderex.rem.Cue;
import com.calderex.rem.ProgCard;
import com.calderex.rem.Rem;
import com.calderex.rem.Screen;
import com.calderex.rem.Ui;
import com.milerix.ultra.R;
import com.milerix.ultra.activities.SettingActivity;
import com.milerix.ultra.models.CatchUpEpg;
import com.milerix.ultra.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalTime;
import java.util.Arrays;
import java.util.List;

import testhost.HostTest;

public class EpgTest extends HostTest {
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Start time of the first row on the screen: findViewById returns the first txt_time in the
     * hierarchy, and its first five characters are the HH:mm part.
     */
    static String firstStart(Activity a) {
        return ((TextView) a.findViewById(R.id.txt_time)).getText().toString().substring(0, 5);
    }

    /** An offset picked in Settings shifts the catch-up times; the plain picker stores its choice too. */
    @Test public void offsetShiftsShownTimes() {
        // Captured before any offset is chosen, as the baseline for the shifted time.
        String before = firstStart(Screen.catchUp("101", "Nova News"));
        Activity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Screen.tap(Screen.root(s), "EPG time offset");
        Screen.tap(Screen.dialog(), "+2 hours");
        // Comparing through LocalTime lets the shift wrap past midnight, so 23:15 becomes 01:15,
        // and toString gives HH:mm again when the seconds are zero.
        assertEquals(LocalTime.parse(before).plusHours(2).toString(), firstStart(Screen.catchUp("101", "Nova News")));
        // The plain picker is checked on its own: choosing list item 2 must store -120 minutes
        // under epg_offset_min.
        EpgOffset.pick(s);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(-120, app.getSharedPreferences(Rem.P, 0).getInt("epg_offset_min", 0));
    }

    /**
     * Only the stop time matters here; the start and the other fields are left at zero or empty.
     */
    static CatchUpEpg ending(long stop) { return new CatchUpEpg("1", "", 0, stop, 0); }

    /** Ended programmes are hidden (stops in s or ms); an empty or unreadable result keeps the list. */
    @Test public void filterHidesEndedProgrammes() {
        ViewGroup rows = Screen.catchUp("101", "Nova News").findViewById(R.id.catchup_rows);
        assertEquals(3, rows.getChildCount());   // Live Desk (on now), Evening News, Late Edition
        long now = Rem.nowSec();
        CatchUpEpg on = ending(now + 60);
        // A stop a minute ago counts as ended whether it is given in seconds or in milliseconds;
        // only the programme ending a minute from now survives.
        assertEquals(Arrays.asList(on), EpgFilter.f(Arrays.asList(ending(now - 60), ending((now - 60) * 1000), on)));
        List<CatchUpEpg> ended = Arrays.asList(ending(now - 60));
        // When every programme has ended, the filter hands back the input list itself rather than
        // an empty one.
        assertSame(ended, EpgFilter.f(ended));
        List<?> odd = Arrays.asList("x");
        // A list of items that are not CatchUpEpg is also returned untouched instead of failing.
        assertSame(odd, EpgFilter.f(odd));
    }

    /** Coloured time spans with the duration, and the relative start wording. */
    @Test public void spansAndRelativeTimes() {
        // Utils.Offset takes milliseconds while timeSpan takes seconds, so 5,400,000 ms and 5400 s
        // mark the same end, 1h 30m after the start.
        String a = Utils.Offset(0, app), b = Utils.Offset(5_400_000, app);
        assertEquals(a + "  \u2013  " + b + "   \u00B7  1h 30m", EpgUi.timeSpan(app, 0, 5400).toString());
        // Whole hours drop the minutes (7200 s gives 2h), and under an hour drops the hours (2700
        // s gives 45m).
        assertTrue(EpgUi.timeSpan(app, 0, 7200).toString().endsWith(" 2h") && EpgUi.timeSpan(app, 0, 2700).toString().endsWith(" 45m"));
        Spanned s = (Spanned) Ui.shortSpan(app, 0, 5400);
        assertEquals(a + " \u2013 " + b, s.toString());
        // The first character of the short span carries Ui.GREEN.
        assertEquals(Ui.GREEN, s.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        long n = Rem.nowSec();
        assertEquals("starting now", Ui.rel(n + 30));
        // Minutes round up: 61 s ahead reads as 2 min, and 3700 s (1 h 1 min 40 s) as 1 h 2 min;
        // 90,000 s (25 h) falls under tomorrow.
        assertEquals("in 2 min", Ui.rel(n + 61));
        assertEquals("in 1 h 2 min", Ui.rel(n + 3700));
        assertEquals("in 2 h", Ui.rel(n + 7200));
        assertEquals("tomorrow", Ui.rel(n + 90_000));
        assertEquals("in 3 days", Ui.rel(n + 3 * 86_400));
    }

    /**
     * The cue text, or "hidden" when the cue view is GONE or INVISIBLE.
     */
    static String cue(View row) {
        TextView t = row.findViewById(R.id.mv_cue);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "hidden";
    }

    /** PLAY on the archived programme on now, NOTIFY on an upcoming one; LIVE label, focus. */
    @Test public void rowsShowCuesAndCardStates() {
        Activity cu = Screen.catchUp("101", "Nova News");
        View live = Screen.row(cu, "Live Desk"), next = Screen.row(cu, "Evening News");
        assertEquals("PLAY", cue(live));
        assertEquals("NOTIFY", cue(next));
        assertEquals(View.VISIBLE, live.findViewById(R.id.txt_live).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.txt_live).getVisibility());
        // Focus on the upcoming row must reach its ProgCard background through the focused flag.
        assertTrue(next.requestFocus());
        assertTrue(((ProgCard) next.getBackground()).focused);
    }

    /** A reused row: a past programme without archive hides the cue and dims the labels; flags disable
     *  the card and force the LIVE label. */
    @Test public void pastAndFlaggedCards() {
        Activity cu = Screen.catchUp("101", "Nova News");
        // A row inflated without a parent and bound more than once, as a reused row would be, to
        // check that each bind resets the earlier state.
        View v = LayoutInflater.from(cu).inflate(R.layout.item_catchup, null);
        long now = Rem.nowSec();
        CatchUpEpg past = new CatchUpEpg("1", "", now - 7200, now - 3600, 0), later = new CatchUpEpg("2", "", now + 3600, now + 7200, 0);
        Cue.bind(v, later);
        assertEquals("NOTIFY", cue(v));
        Cue.bind(v, past);
        // Binding the past programme after the upcoming one must clear the NOTIFY cue set above.
        ProgCard.bind(v, past, 0);
        assertEquals("hidden", cue(v));
        assertEquals(0.6f, v.findViewById(R.id.txt_program).getAlpha(), 0f);
        // Flags 3 on the same view override the dimming: the time label is back at full alpha, and
        // LIVE shows even though the programme starts later.
        ProgCard.bind(v, later, 3);
        assertTrue(((ProgCard) v.getBackground()).disabled);
        assertEquals(1f, v.findViewById(R.id.txt_time).getAlpha(), 0f);
        assertEquals(View.VISIBLE, v.findViewById(R.id.txt_live).getVisibility());
    }
}
