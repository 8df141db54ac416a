package com.calderex.rem;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.milerix.ultra.apps.Constants;
import com.milerix.ultra.apps.LTVApp;
import com.milerix.ultra.helper.PreferenceHelper;
import com.milerix.ultra.helper.RealmController;
import com.milerix.ultra.models.CategoryModel;
import com.milerix.ultra.models.EPGChannel;

import io.realm.RealmResults;

import java.util.List;

/**
 * Runs the reminders and the sleep timer while the app is in front: tracks the resumed activity
 * and ticks on the main looper (every second near the sleep time, otherwise every 30 s). A
 * reminder that comes due switches to its channel; one that fires with no screen in front posts a
 * notification that opens the app, whose first tick after the loading screen then switches.
 */
public final class RemLife implements Application.ActivityLifecycleCallbacks {

    /** The activity in front, or null when none is resumed. */
    static Activity resumed;
    static Application app;
    static Handler h;
    static final Tick TICK = new Tick();

    /** Registers the callbacks once per application and drops a sleep timer left from an earlier run. */
    public static void install(Application a) {
        try {
            if (app == a) return;
            app = a;
            resumed = null;
            h = new Handler(Looper.getMainLooper());
            Sleep.dropStale(a);
            a.registerActivityLifecycleCallbacks(new RemLife());
        } catch (Throwable ignore) {}
    }

    /** The reminder alarm went off: switch now with a screen in front, else notify. */
    public static void fired(Context ctx) {
        try {
            Rem.Item it = Rem.due(ctx);
            if (it == null) return;
            Activity a = resumed;
            if (a != null && !a.isFinishing()) { go(a, it); return; }
            note(ctx, it);
        } catch (Throwable ignore) {}
    }

    /**
     * Switches to the reminder's channel and removes the reminder, so it fires once. The loading
     * screen leaves it for the screen after it: its own chain opens Home over anything it starts.
     */
    static void go(Activity a, Rem.Item it) {
        try {
            if (a.getClass().getName().contains("MainActivity")) return;
            Rem.remove(a, it.name, it.start);
            String[] f = find(a, it.name);
            if (f == null) {
                Ui.toast(a, "\u23F0 " + it.title + " \u2014 channel \u201C" + it.name + "\u201D was not found");
                return;
            }
            // The resumed activity starts the live screen, so no NEW_TASK flag is needed.
            new Gox(a, f[0], f[1]).run();
            Ui.toast(a, "\u23F0 " + it.title + " \u2014 switching now");
        } catch (Throwable ignore) {}
    }

    /** Category id and stream id of the first live channel with this name, or null. */
    static String[] find(Context c, String name) {
        PreferenceHelper pf = new PreferenceHelper(c);
        // Same category list as Gox builds.
        Constants.getLiveGroupModels(pf.getSharedPreferenceInvisibleLiveCategories(), c);
        List<CategoryModel> cats = LTVApp.live_categories_filter;
        for (CategoryModel m : cats) {
            RealmResults<EPGChannel> r = RealmController.with()
                .getLiveChannelsByCategory(m, "",
                    pf.getSharedPreferenceISM3U(), pf.getSharedPreferenceLiveOrder());
            for (int i = 0, n = r.size(); i < n; i++) {
                EPGChannel ch = r.get(i);
                if (name.equals(ch.getName())) return new String[] { m.getId(), ch.getStream_id() };
            }
        }
        return null;
    }

    /** Posts "⏰ title / Starts now on channel"; a tap opens the app. */
    static void note(Context c, Rem.Item it) {
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(
                    "mv_rem", "Channel reminders", NotificationManager.IMPORTANCE_HIGH));
            b = new Notification.Builder(c, "mv_rem");
        } else {
            b = new Notification.Builder(c);
        }
        b.setContentTitle("\u23F0 " + it.title);
        b.setContentText("Starts now on " + it.name);
        b.setSmallIcon(c.getApplicationInfo().icon);
        b.setAutoCancel(true);
        Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        if (launch != null) {
            b.setContentIntent(PendingIntent.getActivity(c, 7731, launch,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        nm.notify(7731, b.build());
    }

    /** (Re)posts the tick for the resumed activity; none is posted when no activity is resumed. */
    static void arm(long delayMs) {
        try {
            if (h == null || h.getLooper() != Looper.getMainLooper()) h = new Handler(Looper.getMainLooper());
            h.removeCallbacks(TICK);
            if (resumed != null) h.postDelayed(TICK, delayMs);
        } catch (Throwable ignore) {}
    }

    static final class Tick implements Runnable {
        @Override public void run() {
            Activity a = resumed;
            if (a == null || a.isFinishing()) return;
            try {
                Sleep.check(a, a);
                Rem.Item it = Rem.due(a);
                if (it != null) go(a, it);
            } catch (Throwable ignore) {}
            // Only while the same activity is still in front; a pause has already stopped it.
            if (resumed == a) arm(Sleep.near(a) ? 1000 : 30_000);
        }
    }

    @Override public void onActivityResumed(Activity a) {
        resumed = a;
        // The first tick runs at once, so a reminder or sleep time that came due meanwhile acts.
        arm(0);
    }

    @Override public void onActivityPaused(Activity a) {
        try { Sleep.ownerPaused(a); } catch (Throwable ignore) {}
        if (resumed == a) { resumed = null; arm(0); }
    }

    @Override public void onActivityCreated(Activity a, Bundle b) {}
    @Override public void onActivityStarted(Activity a) {}
    @Override public void onActivityStopped(Activity a) {}
    @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
    @Override public void onActivityDestroyed(Activity a) {}
}
