package com.calderex.hub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calderex.rem.*;
import com.calderex.report.Rp;
import com.milerix.ultra.activities.*;
import com.milerix.ultra.helper.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.Catalogue;
import standin.DeviceNet;
import standin.Portal;
import testhost.Host;
import testhost.HostTest;

public class HubTest extends HostTest {
    CatchHub hub; WebView wv; Mvb mv;

    void open(Intent i) {
        hub = Robolectric.buildActivity(CatchHub.class, i).setup().get();
        wv = (WebView) ((ViewGroup) hub.findViewById(android.R.id.content)).getChildAt(0);
        mv = (Mvb) shadowOf(wv).getJavascriptInterface("MV");
    }

    static void idle(long s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    String js(String end) throws Exception {
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            idle(0);
            String s = shadowOf(wv).getLastEvaluatedJavascript();
            if (s != null && s.endsWith(end)) return s;
        }
        return null;
    }

    /** Home's catch-up button and the catchup key open the hub page with MV; Back goes to mvBack. */
    @Test public void catchButtonAndKeyOpenHub() {
        Host.portal();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.getWindow().getDecorView().findViewWithTag("mv_catch").performClick();
        Intent click = shadowOf(home).getNextStartedActivity();
        home.getSharedPreferences("mv_sport", 0).edit().putString("qk_" + KeyEvent.KEYCODE_PROG_RED, "catchup").commit();
        assertTrue(home.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED)));
        Intent key = shadowOf(home).getNextStartedActivity();
        assertEquals(click.getComponent(), key.getComponent());
        assertFalse(key.hasExtra("u") || click.hasExtra("u"));
        open(key);
        assertEquals("file:///android_asset/mv_catchup.html", shadowOf(wv).getLastLoadedUrl());
        assertNotNull(mv);
        hub.onBackPressed();
        assertEquals("javascript:(window.mvBack&&window.mvBack())", shadowOf(wv).getLastLoadedUrl());
    }

    /** MV.req answers in MVc parts of at most 200000 chars, MVe on failure. */
    @Test public void reqAnswersInPartsOrFails() throws Exception {
        Portal p = Host.portal();
        open(null);
        String u = DeviceNet.serverUrl();
        mv.req(u + "/player_api.php?username=demo&password=demo123&action=get_live_streams", "a");
        String body = new JSONArray(Catalogue.get().liveStreams()).toString();
        assertEquals("MVc(" + JSONObject.quote(body) + ",0,1,'a')", js("'a')"));
        mv.req(u + "/__down?bytes=200001", "b");
        assertEquals("MVc(\"\\u0000\",1,2,'b')", js("'b')"));
        p.setUp(false);
        mv.req(u + "/player_api.php", "c");
        assertEquals("MVe('c')", js("'c')"));
    }

    /** MV.catchup, play and nsearch open the host's screens; an unknown or hidden channel fails. */
    @Test public void bridgeOpensHostScreens() throws Exception {
        Host.portal();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(2);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        open(null);
        mv.catchup("101", "5001", 3, "Nova News");
        Intent i = shadowOf(hub).getNextStartedActivity();
        assertEquals(CatchUpPlayerActivity.class.getName() + " 3 101 5001 Nova News", i.getComponent().getClassName() + " "
                + i.getIntExtra("position", 0) + " " + i.getStringExtra("stream_id") + " " + i.getStringExtra("epg_model") + " " + Rp.ctx);
        mv.play("2", "201");
        idle(0);
        assertEquals(LiveActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        PreferenceHelper pf = new PreferenceHelper(hub);
        assertEquals("1 0", pf.getSharedPreferenceCategoryPos() + " " + pf.getSharedPreferenceChannelPos());
        mv.play("9", "901");
        assertEquals("MVplayFail()", js("()"));
        assertNull(shadowOf(hub).getNextStartedActivity());
        mv.nsearch("goal", false);
        i = shadowOf(hub).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName() + " goal false", i.getComponent().getClassName() + " "
                + i.getStringExtra("search_key") + " " + i.getBooleanExtra("is_live", true));
    }

    /** MV.alarm sets an alarm whose broadcast makes Mvr post the reminder; MV.cancel removes it. */
    @Test public void matchReminderAlarm() throws Exception {
        Host.portal();
        open(null);
        ShadowAlarmManager am = shadowOf(hub.getSystemService(AlarmManager.class));
        long t = System.currentTimeMillis() + 60000;
        mv.alarm(String.valueOf(t), "⚽ Derby", "Kick-off now", 42);
        ShadowAlarmManager.ScheduledAlarm a = am.peekNextScheduledAlarm();
        assertEquals(t, a.getTriggerAtMs());
        a.operation.send();
        idle(0);
        Notification n = shadowOf(hub.getSystemService(NotificationManager.class)).getNotification(42);
        assertEquals("⚽ Derby/Kick-off now", n.extras.getString(Notification.EXTRA_TITLE) + "/" + n.extras.getString(Notification.EXTRA_TEXT));
        int k = am.getScheduledAlarms().size();
        mv.cancel(42);
        assertEquals(k - 1, am.getScheduledAlarms().size());
    }

    WebView watched() {
        Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; m != null; m = ReflectionHelpers.getField(m, "next"))
            if (m.getCallback() instanceof WebViewDestroyer) return ReflectionHelpers.getField(m.getCallback(), "webView");
        return null;
    }

    /** With favourites and alerts the watch page runs for 28 s; with alerts off nothing loads. */
    @Test public void watchRunsPageFor28s() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = app.getSharedPreferences("mv_sport", 0);
        String p = "{\"fav\":{\"k1\":{\"n\":\"A v B\",\"t\":" + (System.currentTimeMillis() + 3600000) + "}},\"al\":";
        sp.edit().putString("p", p + "0}").commit();
        new WatchRcv().onReceive(app, new Intent());
        assertNull(watched());
        sp.edit().putString("p", p + "1}").commit();
        new WatchRcv().onReceive(app, new Intent());
        WebView w = watched();
        assertEquals("file:///android_asset/mv_watch.html", shadowOf(w).getLastLoadedUrl());
        assertNotNull(shadowOf(w).getJavascriptInterface("MV"));
        idle(27);
        assertFalse(shadowOf(w).wasDestroyCalled());
        idle(1);
        assertTrue(shadowOf(w).wasDestroyCalled());
    }
}
