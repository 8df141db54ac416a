/*
 * Polls a remote inbox for push messages and shows each new one as a notification. sch arms a
 * wakeup alarm 15 minutes ahead that targets this receiver. onReceive re-arms it and hands fetch
 * and parse to a background thread via InboxFetcher. parse keeps the highest posted item id under
 * "last" in the mv_push preferences, fetch sends it as since, and items whose id is not above it
 * are skipped. ask also arms the alarm and prompts the user on its first two calls.
 */
package com.calderex.rem;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.milerix.ultra.helper.PreferenceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mvp extends BroadcastReceiver {

    public static String pend;

    /**
     * The "ask" counter picks the prompt: 0 requests the notification permission on Android 13+, 1
     * opens the battery-optimization exemption screen if the app is not exempt, and 2 or more asks
     * nothing. It is bumped before prompting, so each prompt is tried once.
     */
    public static void ask(Activity a) {
        try {
            sch(a);
            SharedPreferences p = a.getSharedPreferences("mv_push", Context.MODE_PRIVATE);
            int n = p.getInt("ask", 0);
            if (n >= 2) return;
            p.edit().putInt("ask", n + 1).apply();
            if (n == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    a.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 7001);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager pm = (PowerManager) a.getSystemService(
                        Context.POWER_SERVICE);
                String pkg = a.getPackageName();
                if (!pm.isIgnoringBatteryOptimizations(pkg)) {
                    Intent bi = new Intent(
                            Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                            Uri.parse("package:" + pkg));
                    a.startActivity(bi);
                }
            }
        } catch (Throwable t) {}
    }

    /**
     * Returns the whole body, or an empty string when the body is empty; the stored MAC (empty if
     * null) and the last seen id go in the query.
     */
    public static String fetch(Context c) throws IOException {
        String mac = new PreferenceHelper(c).getSharedPreferenceMacAddress();
        if (mac == null) mac = "";
        long last = c.getSharedPreferences("mv_push", Context.MODE_PRIVATE).getLong("last", 0L);
        HttpURLConnection conn = (HttpURLConnection) new URL(
                "https://portal.push-inbox.example/api/mv_inbox.php?mac="
                + URLEncoder.encode(mac, "UTF-8") + "&since=" + last).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            InputStream in = conn.getInputStream();
            // The \A delimiter matches only at input start, so the single token is the entire
            // stream.
            Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
            if (s.hasNext()) return s.next();
            return "";
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Example: last is 5 and items have ids 4, 7, 6; 4 is skipped, 7 and 6 are posted, and last
     * becomes 7.
     */
    public static void parse(Context c, String body) throws JSONException {
        JSONArray a = new JSONObject(body).getJSONArray("items");
        int n = a.length();
        SharedPreferences p = c.getSharedPreferences("mv_push", Context.MODE_PRIVATE);
        long last = p.getLong("last", 0L);
        long newest = last;
        for (int i = 0; i < n; i++) {
            JSONObject it = a.getJSONObject(i);
            long id = it.getLong("id");
            if (id <= last) continue;
            post(c, it);
            if (id > newest) newest = id;
        }
        // Saved only after the loop, so a JSON error midway leaves last unchanged and already
        // posted items may be posted again next poll.
        if (newest > last) p.edit().putLong("last", newest).apply();
    }

    /**
     * The item id doubles as notification id and PendingIntent request code, so a repeated id
     * replaces the earlier notification.
     */
    public static void post(Context c, JSONObject it) throws JSONException {
        int id = it.getInt("id");
        NotificationManager nm = (NotificationManager)
                c.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(
                    "mv_push", "Nova TV news and offers",
                    NotificationManager.IMPORTANCE_HIGH));
            b = new Notification.Builder(c, "mv_push");
        } else {
            b = new Notification.Builder(c);
        }
        b.setContentTitle(it.optString("title", ""));
        String msg = it.optString("msg", "");
        b.setContentText(msg);
        b.setStyle(new Notification.BigTextStyle().bigText(msg));
        b.setColor(0xFFE5252A);
        b.setSmallIcon(c.getApplicationInfo().icon);
        b.setAutoCancel(true);
        b.setDefaults(Notification.DEFAULT_ALL);
        Intent launch = c.getPackageManager()
                .getLaunchIntentForPackage(c.getPackageName());
        if (launch != null) {
            // Tapping reopens the app in a fresh task, carrying the item's link (empty if absent)
            // as the mvl extra.
            launch.putExtra("mvl", it.optString("link", ""));
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pi = PendingIntent.getActivity(c, id, launch,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            b.setContentIntent(pi);
        }
        nm.notify(id, b.build());
    }

    /**
     * The same request code and intent with FLAG_UPDATE_CURRENT replace any pending alarm, so one
     * wakeup is outstanding; failures are swallowed.
     */
    public static void sch(Context c) {
        try {
            AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pi = PendingIntent.getBroadcast(c, 7001,
                    new Intent(c, Mvp.class),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + 15 * 60 * 1000L, pi);
        } catch (Throwable t) {}
    }

    @Override
    public void onReceive(final Context ctx, Intent intent) {
        try {
            sch(ctx);
            // goAsync keeps the broadcast alive after onReceive returns; InboxFetcher calls finish
            // when done.
            final PendingResult pr = goAsync();
            new Thread(new InboxFetcher(ctx, pr)).start();
        } catch (Throwable t) {}
    }
}
