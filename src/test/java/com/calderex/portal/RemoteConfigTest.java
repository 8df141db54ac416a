/*
 * Checks Home's remote config. Flags cached in mv_ctl under "j" apply during setup, before any
 * fetch. The portal's config is then fetched, replaces the cache and hides the live, series,
 * catch-up and sports entries. A later resume fetches again, and a config with maint set shows an
 * alert with maint_msg whose positive button finishes Home.
 */
package com.calderex.portal;

import static android.view.View.GONE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.milerix.ultra.R;
import com.milerix.ultra.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Portal;
import testhost.Host;
import testhost.HostTest;

public class RemoteConfigTest extends HostTest {
    /** Home applies the cached config at once, stores and applies the fetched one; maint's Exit ends the task. */
    @Test public void homeAppliesCachedThenFetchedConfig() throws Exception {
        Portal p = Host.portal();
        String cfg = "{\"f_live\":0,\"f_series\":0,\"f_catchup\":0,\"f_sports\":0}";
        p.setConfig(cfg);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class);
        SharedPreferences ctl = c.get().getSharedPreferences("mv_ctl", 0);
        // The cache is written before setup, and the portal config never mentions movies, so only
        // the cache can hide the movies tile.
        ctl.edit().putString("j", "{\"f_movies\":0}").commit();
        HomeActivity h = c.setup().get();
        View root = h.getWindow().getDecorView();
        assertEquals(GONE, h.findViewById(R.id.ly_movie).getVisibility()); // only the cached config hides it
        // The sports and catch-up tiles are found by tag rather than id; waiting for sports to
        // hide marks the fetched config as applied.
        assertTrue(Nj.until(() -> root.findViewWithTag("mv_sport").getVisibility() == GONE, 5000));
        // The fetched JSON is stored verbatim, replacing the cached string.
        assertEquals(cfg, ctl.getString("j", ""));
        for (int id : new int[]{R.id.ly_live, R.id.ly_series}) assertEquals(GONE, h.findViewById(id).getVisibility());
        assertEquals(GONE, root.findViewWithTag("mv_catch").getVisibility());

        p.setConfig("{\"maint\":1,\"maint_msg\":\"Back soon\"}");
        c.pause().resume();
        assertTrue(Nj.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Back soon", shadowOf(d).getMessage().toString());
        // The click handler runs only once the main looper is idled, after which Home is
        // finishing.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(h.isFinishing());
    }
}
