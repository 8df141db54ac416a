package com.calderex.portal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.milerix.ultra.activities.CatchUpPlayerActivity;
import com.milerix.ultra.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.Portal;
import testhost.Host;
import testhost.HostTest;

public class SpeedWarningTest extends HostTest {
    static boolean toast(String start) {
        return ShadowToast.shownToastCount() > 0 && ShadowToast.getTextOfLatestToast().startsWith(start);
    }

    /** A player screen's background test of a slow download warns; at most once in 30 minutes. */
    @Test public void playerScreenWarnsOfSlowDownloadOncePerHalfHour() throws Exception {
        Host.portal().setDownRate(300_000); // 2.4 Mbps
        ActivityController<CatchUpPlayerActivity> c = Robolectric.buildActivity(CatchUpPlayerActivity.class).setup();
        assertTrue(Nj.until(() -> toast("Slow internet detected ("), 10_000));
        SharedPreferences p = c.get().getSharedPreferences("mv_sport", 0);
        long t = p.getLong("net_t", 0);
        c.pause().resume();
        assertEquals(t, p.getLong("net_t", 0)); // no second test started
    }

    /** Home warns of a slow download, and of no network when the speed test gets nothing. */
    @Test public void homeWarnsOfSlowOrNoInternet() throws Exception {
        Portal p = Host.portal();
        p.setUp(false); // the portal is down
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(Nj.until(() -> toast("⚠️ No internet connection."), 5000));
        p.setUp(true);
        p.setDownRate(110_000); // 0.88 Mbps
        Host.freshProcess(); // SlowNet checks at most every 2 minutes
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(Nj.until(() -> toast("⚠️ Slow internet: 0."), 12_000));
    }
}
