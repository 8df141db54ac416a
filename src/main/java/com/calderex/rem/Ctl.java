/*
 * Applies a control config to the running activity: a JSON object can force a blocking maintenance
 * dialog and, on the home screen, hide feature entry views. run applies the copy cached in
 * "mv_ctl" at once, then starts FetchConfigTask, which caches a newer copy and applies it again on
 * the UI thread. mark and fresh share the "ok_uid" and "ok_t" keys, so fresh can recognize a
 * recent load recorded for the same user.
 */
package com.calderex.rem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.milerix.ultra.apps.BaseActivity;
import com.milerix.ultra.models.EPGChannel;
import com.milerix.ultra.models.MovieModel;
import com.milerix.ultra.models.SeriesModel;
import com.calderex.loadbar.LoadBar;

import io.realm.Realm;

import org.json.JSONObject;

public class Ctl {

    /**
     * Keeps a second maintenance dialog from stacking while one is open; ExitClickListener clears
     * it.
     */
    public static boolean shown;

    /**
     * Posted by fresh one second after the load bar is finished; it calls doNextTask(true) and
     * ignores any error.
     */
    public static final class Go implements Runnable {
        final BaseActivity base;
        public Go(BaseActivity a) { this.base = a; }
        public void run() {
            try { base.doNextTask(true); } catch (Throwable ignored) { }
        }
    }

    public static void run(Activity a) {
        try {
            SharedPreferences p = a.getSharedPreferences("mv_ctl", Context.MODE_PRIVATE);
            String cached = p.getString("j", "");
            // An empty cache, as on a first start, makes apply return at once, so only the fetched
            // copy takes effect.
            apply(a, cached);
            new Thread(new FetchConfigTask(a)).start();
        } catch (Throwable ignored) { }
    }

    public static void apply(Activity a, String s) {
        try {
            if (s == null || s.length() == 0) return;
            JSONObject j = new JSONObject(s);
            // Any nonzero "maint" shows the dialog on any activity, because this check comes
            // before the home-screen check.
            if (j.optInt("maint", 0) != 0) {
                maint(a, j.optString("maint_msg", "Nova TV is being updated. Please try again soon."));
            }
            // The check matches a substring of the class name, so any class whose name contains
            // HomeActivity qualifies.
            if (!a.getClass().getName().contains("HomeActivity")) return;
            hid(a, j, "live", "ly_live");
            hid(a, j, "movies", "ly_movie");
            hid(a, j, "series", "ly_series");
            hid(a, j, "catchup", "mv_catch");
            hid(a, j, "sports", "mv_sport");
        } catch (Throwable ignored) { }
    }

    public static void maint(Activity a, String msg) {
        try {
            if (!shown) {
                shown = true;
                AlertDialog.Builder b = new AlertDialog.Builder(a);
                b.setTitle("Maintenance");
                b.setMessage(msg);
                b.setCancelable(false);
                b.setPositiveButton("Exit", new ExitClickListener(a));
                b.show();
            }
        } catch (Throwable ignored) { }
    }

    public static void hid(Activity a, JSONObject j, String feature, String id) {
        try {
            // Features stay visible unless "f_<feature>" is exactly 0. For example, {"f_movies":0}
            // hides "ly_movie", while a missing key or the value 1 leaves the view alone.
            if (j.optInt("f_" + feature, 1) != 0) return;
            View v;
            // Ids with the "mv_" prefix are view tags; the others are resource ids in the app
            // package, and an unknown name gives 0, so nothing is hidden.
            if (id.startsWith("mv_")) {
                v = a.getWindow().getDecorView().findViewWithTag(id);
            } else {
                int rid = a.getResources().getIdentifier(id, "id", a.getPackageName());
                if (rid == 0) return;
                v = a.findViewById(rid);
            }
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        } catch (Throwable ignored) { }
    }

    public static boolean fresh(BaseActivity a) {
        try {
            if (!a.getClass().getName().contains("MainActivity")) return false;
            SharedPreferences p = a.getSharedPreferences("mv_ctl", Context.MODE_PRIVATE);
            String u = p.getString("ok_uid", "");
            if (a.user_id == null || !u.equals(a.user_id)) return false;
            long t = p.getLong("ok_t", 0L);
            long age = System.currentTimeMillis() - t;
            // Accepts only a mark at most six hours old (21,600,000 ms); a negative age, as after
            // the clock moved back, is also rejected.
            if (age < 0 || age >= 21600000L) return false;

            Realm r = a.realm;
            if (r == null) return false;

            long movies = r.where(MovieModel.class).count();
            long series = r.where(SeriesModel.class).count();
            long epg = r.where(EPGChannel.class).count();

            // All three Realm tables must hold at least one row, so a partly loaded database
            // returns false.
            if (movies <= 0 || series <= 0 || epg <= 0) return false;

            // Returning true tells the caller that the load bar is finished and that
            // doNextTask(true) is scheduled on the main thread.
            LoadBar.finish(a);
            new Handler(Looper.getMainLooper()).postDelayed(new Go(a), 1000);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Records the current user and time; a null user_id stores nothing, and fresh rejects a null
     * user_id anyway.
     */
    public static void mark(BaseActivity a) {
        try {
            String u = a.user_id;
            if (u != null) {
                a.getSharedPreferences("mv_ctl", Context.MODE_PRIVATE).edit()
                  .putString("ok_uid", u)
                  .putLong("ok_t", System.currentTimeMillis())
                  .apply();
            }
        } catch (Throwable ignored) { }
    }
}
