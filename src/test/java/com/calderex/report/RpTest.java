/*
 * Tests problem reports against the Portal from Host.portal(), which records each report it
 * receives as a map of fields. Reports start from a player's own button, from a floating button
 * added to live screens without one, or from a run of Rp.Kick. The tests cover both a reachable
 * portal and one switched off with setUp(false). pick() runs the dialog and waits for the outcome
 * toast, because the result appears only after the main looper has run again.
 */
package com.calderex.report;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.milerix.ultra.activities.CatchUpPlayerActivity;
import com.milerix.ultra.activities.LiveActivity;
import com.milerix.ultra.activities.MainActivity;
import com.milerix.ultra.activities.mobile.LiveMobileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import standin.Portal;
import testhost.Host;
import testhost.HostTest;

public class RpTest extends HostTest {

    /** Opens the dialog from button, picks a problem row and waits for the toast (the player's own toasts may come between). */
    static void pick(View button, String problem, String toast) throws Exception {
        assertTrue(button.performClick());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Report a problem", shadowOf(d).getTitle().toString());
        ArrayList<View> rows = new ArrayList<>();
        // findViewsWithText matches rows whose text contains the problem, ignoring case, and the
        // first match is clicked.
        d.getWindow().getDecorView().findViewsWithText(rows, problem, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(rows.get(0).performClick());
        // Choosing a problem closes the dialog before anything is sent.
        assertFalse(d.isShowing());
        // Real sleeps give time to work running off the main thread, and idle() then runs what it
        // posted. The loop allows at most 100 rounds of 50 ms, about 5 s, before the assertion
        // fails.
        for (int i = 0; i < 100 && !ShadowToast.showedToast(toast); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(toast, ShadowToast.showedToast(toast));
    }

    static View floating(Activity a) {
        // The floating button is found by its "mv_report" tag, and null means the screen has none.
        return a.getWindow().getDecorView().findViewWithTag("mv_report");
    }

    /** The player's own report button sends a report with its fields (ch: the programme's channel); no floating button there. */
    @Test public void playerReportButtonSendsReport() throws Exception {
        Portal portal = Host.portal();
        Intent i = new Intent().putExtra("stream_id", "101").putExtra("epg_model", "5001");
        CatchUpPlayerActivity a = Robolectric.buildActivity(CatchUpPlayerActivity.class, i).setup().get();
        // The player has its own report button, so no floating one is added.
        assertNull(floating(a));
        // Resolves the button's id by name at runtime; a missing name gives 0 and a null view,
        // which fails at the click.
        int id = a.getResources().getIdentifier("btn_mvreport", "id", a.getPackageName());
        pick(a.findViewById(id), "No sound", "✅ Report sent — thank you");
        Map<String, String> r = portal.reports().get(0);
        assertEquals("00:1A:79:12:34:56", r.get("mac"));
        // ch holds the channel name, here Nova News for stream 101, rather than the programme
        // title.
        assertEquals("Nova News", r.get("ch"));
        assertEquals("No sound", r.get("p"));
        // The speed field carries one decimal and the unit, e.g. "4.2 Mbps".
        assertTrue(r.get("sp"), r.get("sp").matches("\\d+\\.\\d Mbps"));
    }

    /** A live screen without its own button gets one floating button; with the portal down the report fails. */
    @Test public void floatingButtonOnceAndFailureToast() throws Exception {
        Portal portal = Host.portal();
        // LiveActivity gets no floating button.
        assertNull(floating(Robolectric.buildActivity(LiveActivity.class).setup().get()));
        ActivityController<LiveMobileActivity> c = Robolectric.buildActivity(LiveMobileActivity.class).setup();
        // The pause and resume cycle checks that resuming again does not add a second button, as
        // the count of 1 confirms.
        c.pause().resume();
        View b = floating(c.get());
        ArrayList<View> all = new ArrayList<>();
        c.get().getWindow().getDecorView().findViewsWithText(all, "⚑ Report", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, all.size());
        // With the portal unreachable, the failure toast appears and no report is recorded.
        portal.setUp(false);
        pick(b, "Other", "Could not send the report. Check your connection.");
        assertTrue(portal.reports().isEmpty());
    }

    /** A stalled stream on the live screen sends "Stream stalled" for the channel that plays, without a toast. */
    @Test public void kickSendsAutomaticReport() {
        Portal portal = Host.portal();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the loading screen's delayed steps run before the live screen opens, so a channel
        // is playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        ActivityController<LiveActivity> live = Robolectric.buildActivity(LiveActivity.class).setup();
        // Runs the stall check directly on the test thread instead of waiting for a schedule.
        new Rp.Kick().run();
        live.pause().stop().destroy();
        Map<String, String> r = portal.reports().get(0);
        assertEquals("Stream stalled", r.get("p"));
        assertEquals("Nova News", r.get("ch"));
        assertEquals("00:1A:79:12:34:56", r.get("mac"));
        // The automatic report shows no thank-you toast, unlike one picked by the user.
        assertFalse(ShadowToast.showedToast("✅ Report sent — thank you"));
    }

    /** speed(): the rate of a served download in Mbps, "" when it fails. */
    @Test public void speedServedAndFailed() {
        Portal portal = Host.portal();
        portal.setDownRate(700_000);
        String s = Rp.speed();
        assertTrue(s, s.matches("\\d+\\.\\d Mbps"));
        double mbps = Double.parseDouble(s.split(" ")[0]);
        // The bounds are loose because the measured rate depends on real timing of the served
        // download.
        assertTrue(s, mbps > 2 && mbps < 6);
        portal.setUp(false);
        // A failed download gives an empty string, not an error.
        assertEquals("", Rp.speed());
    }
}
