/*
 * Tests the trial button that PlaylistActivity gains and the page it opens. A click starts
 * CatchHub with the trial URL in the "u" extra. CatchHub loads that URL in a WebView whose
 * ContactClient keeps the trial host's pages inside and sends other addresses to an ACTION_VIEW
 * intent. A second test checks D-pad focus between the playlist grid and the button, dispatching
 * keys through the window callback as a remote would.
 */
package com.calderex.trial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calderex.rem.CatchHub;
import com.calderex.rem.ContactClient;
import com.milerix.ultra.R;
import com.milerix.ultra.activities.PlaylistActivity;
import com.milerix.ultra.view.LiveVerticalGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import testhost.HostTest;

public class TrialBtnTest extends HostTest {

    /**
     * The device MAC goes into the mac query parameter with its colons percent-encoded as %3A.
     */
    static final String TRIAL = "https://portal.iptv.example/trial.php?mac=00%3A1A%3A79%3A12%3A34%3A56";

    /** The Playlist screen gets one trial button; it opens the trial page in the hub with ContactClient. */
    @Test public void playlistTrialButtonOpensTrialPage() {
        ActivityController<PlaylistActivity> c = Robolectric.buildActivity(PlaylistActivity.class).setup();
        // A pause and resume cycle before counting shows the button is not added again on resume.
        c.pause().resume();
        ViewGroup decor = (ViewGroup) c.get().getWindow().getDecorView();
        int n = 0;
        // Counts only direct children of the decor view with the button's id.
        for (int i = 0; i < decor.getChildCount(); i++) if (decor.getChildAt(i).getId() == R.id.btn_trial) n++;
        assertEquals(1, n);
        assertTrue(decor.findViewById(R.id.btn_trial).performClick());
        Intent hub = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(CatchHub.class.getName(), hub.getComponent().getClassName());
        assertEquals(TRIAL, hub.getStringExtra("u"));

        CatchHub h = Robolectric.buildActivity(CatchHub.class, hub).setup().get();
        WebView web = (WebView) ((ViewGroup) h.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(TRIAL, shadowOf(web).getLastLoadedUrl());
        // The hub's WebView refuses mixed content, so plain-HTTP resources on the HTTPS trial page
        // are not loaded.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client instanceof ContactClient);
        // false lets the WebView itself load another page on the trial host.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://portal.iptv.example/trial.php?step=2"));
        // true means the client handled the link itself by starting an ACTION_VIEW intent for it,
        // checked next.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://wa.me/15550100"));
        Intent view = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://wa.me/15550100", view.getDataString());
        // A host that only begins with the trial host's name still counts as another site and
        // leaves the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://portal.iptv.example.other.test/x"));
        assertEquals("https://portal.iptv.example.other.test/x", shadowOf(h).getNextStartedActivity().getDataString());
    }

    static void key(Activity a, int code) {
        // Both down and up events go through the window callback, and idle() then runs any posted
        // focus or selection changes.
        a.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The grid: LEFT on the first and RIGHT on the last item focus the trial button; UP and DOWN wrap. */
    @Test public void gridHandsFocusToTrialAndWraps() {
        PlaylistActivity a = Robolectric.buildActivity(PlaylistActivity.class).setup().get();
        LiveVerticalGridView grid = a.findViewById(R.id.list_playlist);
        View trial = a.findViewById(R.id.btn_trial);
        assertTrue(grid.requestFocus());
        // The grid starts on its first item, so LEFT hands focus to the trial button.
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(trial.isFocused());
        assertTrue(grid.requestFocus());
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        // UP from the first item wraps to the last, so the list holds three rows.
        assertEquals(2, grid.getSelectedPosition());
        // Selection stays on the last item, so RIGHT also hands focus to the trial button.
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(trial.isFocused());
        assertTrue(grid.requestFocus());
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        // DOWN from the last item wraps back to 0.
        assertEquals(0, grid.getSelectedPosition());
    }
}
