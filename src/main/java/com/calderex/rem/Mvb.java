/*
 * Bridges a WebView page to the app through the JavaScript object MV. The page can schedule
 * notification alarms, open catch-up playback, search or a live channel, and read the saved server
 * login. It can also keep strings in a private preferences file, fetch URLs and ask whether the
 * device is a TV. Later results, from fetches or failed channel lookups, come back as JavaScript
 * calls run on the page's UI thread.
 */
package com.calderex.rem;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.milerix.ultra.activities.CatchUpPlayerActivity;
import com.milerix.ultra.activities.SearchActivity;
import com.milerix.ultra.apps.LTVApp;
import com.milerix.ultra.helper.PreferenceHelper;
import com.calderex.hero.Hero;
import com.calderex.report.Rp;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Mvb {

    WebView wv;
    public Mvb(WebView w) { wv = w; }

    // exposes this bridge to the page's JavaScript as "MV"
    public static void hook(WebView w) {
        try { w.addJavascriptInterface(new Mvb(w), "MV"); } catch (Throwable t) {}
    }

    /**
     * The request code is the alarm id and the target is always Mvr, so cancel(id) rebuilds a
     * matching PendingIntent whatever the extras. FLAG_UPDATE_CURRENT makes a rescheduled id carry
     * the new title and text.
     */
    private PendingIntent pending(int id, String title, String text) {
        Context c = wv.getContext();
        Intent i = new Intent(c, Mvr.class);
        i.putExtra("t", title);
        i.putExtra("x", text);
        i.putExtra("i", id);
        return PendingIntent.getBroadcast(c, id, i,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @JavascriptInterface
    public void alarm(String when, String title, String text, int id) {
        try {
            AlarmManager am = (AlarmManager) wv.getContext().getSystemService(Context.ALARM_SERVICE);
            // when is epoch milliseconds as a decimal string, and an unparsable value throws so
            // nothing is scheduled. The alarm fires even in Doze.
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, Long.parseLong(when), pending(id, title, text));
        } catch (Throwable t) {}
    }

    @JavascriptInterface
    public void cancel(int id) {
        try {
            AlarmManager am = (AlarmManager) wv.getContext().getSystemService(Context.ALARM_SERVICE);
            am.cancel(pending(id, "", ""));
        } catch (Throwable t) {}
    }

    @JavascriptInterface
    public void catchup(String sid, String eid, int edays, String name) {
        Rp.ctx = name;
        try {
            Context c = wv.getContext();
            LTVApp.channelName = name;
            Intent i = new Intent(c, CatchUpPlayerActivity.class);
            i.putExtra("position", Integer.valueOf(edays));
            i.putExtra("stream_id", sid);
            i.putExtra("epg_model", eid);
            // NEW_TASK lets the launch work when the WebView's context is not an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(i);
        } catch (Throwable t) {}
    }

    // closes the hub when the page lives in a CatchHub
    @JavascriptInterface
    public void closeHub() {
        try {
            Context c = wv.getContext();
            if (c instanceof CatchHub) ((CatchHub) c).closeHub();
        } catch (Throwable t) {}
    }

    @JavascriptInterface
    public void nsearch(String k, boolean live) {
        try {
            Context c = wv.getContext();
            Intent i = new Intent(c, SearchActivity.class);
            i.putExtra("search_key", k);
            i.putExtra("is_live", live);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(i);
        } catch (Throwable t) {}
    }

    // play a live channel in the app's own player: resolve the category's index
    // in live_categories_filter and the channel's slot in that category
    @JavascriptInterface
    public void play(String cat, String id) {
        // Bridge methods run on a background thread, so the lookup and launch are posted to the
        // WebView's UI thread.
        wv.post(new Gox(wv, cat, id));
    }

    @JavascriptInterface
    public void perm() {
        try {
            // The request uses request code 77 and happens only on Android 13 and later, where
            // notification posting is a runtime permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Context c = wv.getContext();
                if (c instanceof Activity)
                    ((Activity) c).requestPermissions(
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 77);
            }
        } catch (Throwable t) {}
    }

    // server URL, username and password, one per line
    @JavascriptInterface
    public String c() {
        try {
            PreferenceHelper pf = new PreferenceHelper(wv.getContext());
            return pf.getSharedPreferenceServerUrl() + "\n"
                + pf.getSharedPreferenceUsername() + "\n"
                + pf.getSharedPreferencePassword();
        } catch (Throwable t) { return ""; }
    }

    @JavascriptInterface
    public String pget(String k) {
        try {
            // pget and pset share the mv_sport preferences file. A missing key reads as an empty
            // string, and writes are applied asynchronously.
            return wv.getContext().getSharedPreferences("mv_sport", Context.MODE_PRIVATE).getString(k, "");
        } catch (Throwable t) { return ""; }
    }

    @JavascriptInterface
    public void pset(String k, String v) {
        try {
            wv.getContext().getSharedPreferences("mv_sport", Context.MODE_PRIVATE).edit().putString(k, v).apply();
        } catch (Throwable t) {}
    }

    // fetches a URL off the main thread; the body comes back through MVc in
    // chunks of at most 200000 chars, a failure through MVe
    @JavascriptInterface
    public void req(String url, String cb) {
        // Each request gets its own new thread.
        new Thread(new T(wv, url, cb)).start();
    }

    @JavascriptInterface
    public boolean tv() {
        try {
            return wv.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        } catch (Throwable t) { return false; }
    }

    public static class R implements Runnable {
        WebView wv; String s;
        public R(WebView w, String s) { wv = w; this.s = s; }
        public void run() {
            // evaluateJavascript must run on the UI thread, which is why callers post this
            // runnable.
            try { wv.evaluateJavascript(s, null); } catch (Throwable t) {}

        }
    }

    public static class T implements Runnable {
        WebView wv; String u, cb;
        public T(WebView w, String u, String cb) { wv = w; this.u = u; this.cb = cb; }

        private void send(String j) {
            wv.post(new R(wv, j));
        }

        public void run() {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
                c.setConnectTimeout(20000); c.setReadTimeout(30000);
                String body = Hero.slurp(c.getInputStream());
                // n is the chunk count rounded up. A 450000-char body gives 449999 / 200000 + 1 =
                // 3 chunks ending at 200000, 400000 and 450000. An empty body gives 0 + 1 = 1
                // empty chunk, because Java division truncates toward zero.
                int step = 200000, n = (body.length() - 1) / step + 1;
                for (int i = 0; i < n; i++) {
                    int a = i * step, b = Math.min(a + step, body.length());
                    // Each call passes the chunk as a quoted JSON string, its index, the total and
                    // the callback name, so the page can reassemble the body.
                    send("MVc(" + JSONObject.quote(body.substring(a, b)) + "," + i + "," + n + ",'" + cb + "')");
                }

            } catch (Throwable t) {
                // Timeouts, bad URLs and HTTP error statuses thrown by getInputStream all end
                // here.
                send("MVe('" + cb + "')");
            }

        }
    }
}
