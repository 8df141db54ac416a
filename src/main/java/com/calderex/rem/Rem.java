package com.calderex.rem;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reminder store and scheduler.
 *
 * Holds a JSON array of saved reminders in SharedPreferences (key "rem_list"),
 * each {name, title, start, stop, added}. Three jobs:
 *
 *   1. list()/add()/remove():   read and change the saved list
 *   2. due(ctx):                which reminder is "now"
 *   3. schedule(ctx):           (re)arm the one exact AlarmManager alarm that wakes
 *                               RemReceiver at the next reminder's trigger time.
 *
 * A reminder fires at (start - lead minutes); lead is stored under "rem_lead".
 */
public final class Rem {

    public static final String P    = "marvel_prefs";
    static final String KEY         = "rem_list";

    public static final class Item {
        public String name  = "";
        public String title = "";
        /**
         * Epoch seconds. 0 means no stop was given, and end() then falls back to start plus two
         * hours.
         */
        public long   start = 0;   // epoch seconds
        public long   stop  = 0;
        public long   added = 0;   // epoch seconds the reminder was set (0 = unknown)
    }

    // In-memory copy of rem_list, loaded once by list() and written back by save().
    private static ArrayList<Item> cache;

    static SharedPreferences sp(Context ctx) {

        return ctx.getSharedPreferences(P, Context.MODE_PRIVATE);

    }

    public static long nowSec() { return System.currentTimeMillis() / 1000L; }

    /** Reminder lead time in minutes (default 0 = fire at show start). */
    public static int lead(Context ctx) {
        // Any failure reading the setting counts as no lead.
        try { return sp(ctx).getInt("rem_lead", 0); } catch (Throwable ignore) { return 0; }
    }

    /** Sets the reminder lead time in minutes and re-arms the timer. */
    public static void setLead(Context ctx, int minutes) {
        sp(ctx).edit().putInt("rem_lead", minutes).apply();
        // Every trigger time depends on the lead, so the alarm must be recomputed.
        schedule(ctx);
    }

    /** Epoch seconds at which a reminder should fire (lead before start). A reminder set
     *  when its lead time had already passed fires at start instead. */
    public static long trig(Context c, Item it) {
        // Example: start 10,000 and lead 5 give 10,000 - 300 = 9,700.
        long t = it.start - lead(c) * 60L;
        // Example: added at 9,800, the computed 9,700 is already past, so it fires at 10,000.
        return (it.added > 0 && t <= it.added) ? it.start : t;
    }

    /** A reminder ends at its stop, or two hours after start when stop isn't after start. */
    static long end(Item it) { return (it.stop > it.start) ? it.stop : it.start + 2 * 3600L; }

    /** Null-safe string equality. */
    static boolean eq(String x, String y) {
        return (x == null) ? (y == null) : x.equals(y);
    }

    /** All saved reminders (cached). Callers must not mutate the returned list in
     *  place — use add()/remove() so changes persist. */
    public static synchronized ArrayList<Item> list(Context ctx) {

        // Loaded once per process. Later changes to rem_list that don't go through this class are
        // not seen.
        if (cache == null) {
            cache = new ArrayList<Item>();
            try {
                SharedPreferences p = sp(ctx);
                String json = p.getString(KEY, "");
                if (json != null && json.length() > 0) {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.optJSONObject(i);
                        if (o == null) continue;
                        Item it = new Item();
                        it.name  = o.optString("n", "");
                        it.title = o.optString("t", "");
                        it.start = o.optLong("s", 0);
                        it.stop  = o.optLong("e", 0);
                        it.added = o.optLong("a", 0);
                        // Entries without a positive start are dropped on load.
                        if (it.start > 0) cache.add(it);
                    }
                }

                // One-shot migration of the old single-slot epg_alarm_* store into the list.
                if (p.getInt("epg_alarm_on", 0) != 0) {
                    Item it = new Item();
                    it.name  = p.getString("epg_alarm_name", "");
                    it.title = p.getString("epg_alarm_title", "");
                    it.start = p.getLong("epg_alarm_start", 0);
                    // The flag is cleared even when the old start is 0, so the migration never
                    // runs twice.
                    p.edit().putInt("epg_alarm_on", 0).apply();
                    // Skipped if the same name and start is already in the list.
                    if (it.start > 0 && find(cache, it.name, it.start) < 0) cache.add(it);
                    save(ctx);
                }
            } catch (Throwable ignore) {}
        }
        // Runs on every call, so callers never see reminders that had ended by this moment.
        prune(ctx);
        return cache;
    }

    /** Sorts the cache by start and writes it to rem_list. */
    static synchronized void save(Context ctx) {
        try {
            // Ascending start order. due() relies on this to return the earliest show. The
            // comparator compares values instead of subtracting them, so large longs cannot
            // overflow.
            Collections.sort(cache, new Comparator<Item>() {

                public int compare(Item left, Item right) { return left.start < right.start ? -1 : (left.start == right.start ? 0 : 1); }

            });

            JSONArray array = new JSONArray();
            for (int i = 0; i < cache.size(); i++) {
                Item it = cache.get(i);
                JSONObject o = new JSONObject();
                o.put("n", it.name);
                o.put("t", it.title);
                o.put("s", it.start);
                o.put("e", it.stop);
                o.put("a", it.added);
                array.put(o);
            }
            // apply() writes asynchronously. The cache is already up to date.
            sp(ctx).edit().putString(KEY, array.toString()).apply();
        } catch (Throwable ignore) {}
    }

    /**
     * A reminder's identity is name plus start. The title takes no part.
     */
    static int find(ArrayList<Item> l, String name, long start) {
        for (int i = 0; i < l.size(); i++) {
            Item it = l.get(i);
            if (it.start == start && eq(it.name, name)) return i;
        }
        return -1;
    }

    /** Drops reminders that have ended and persists the list if anything changed. */
    private static void prune(Context ctx) {
        long now = nowSec();
        boolean changed = false;
        // Iterating backwards keeps indexes valid while removing.
        for (int i = cache.size() - 1; i >= 0; i--) {
            if (end(cache.get(i)) <= now) {
                cache.remove(i);
                changed = true;
            }
        }
        if (changed) save(ctx);
    }

    public static boolean has(Context ctx, String name, long start) {
        ArrayList<Item> l = list(ctx);
        return find(l, name, start) >= 0;
    }

    /** Is there a reminder with this title at this start? */
    public static boolean hasTitle(Context ctx, String title, long start) {

        ArrayList<Item> l = list(ctx);
        for (int i = 0; i < l.size(); i++) {
            Item it = l.get(i);
            if (it.start == start && eq(it.title, title)) return true;
        }
        return false;
    }

    /** Add a reminder. No-op if one with the same name and start is already set. Re-arms the timer. */
    public static synchronized boolean add(Context ctx, String name, String title,
                                           long start, long stop) {

        ArrayList<Item> l = list(ctx);
        // A duplicate changes nothing and does not re-arm the alarm.
        if (find(l, name, start) >= 0) return false;   // duplicate

        Item it  = new Item();
        // Nulls are stored as "". A later find() with a null name will not match them.
        it.name  = name  != null ? name  : "";
        it.title = title != null ? title : "";
        it.start = start;
        it.stop  = stop;
        // Recorded so trig() can detect a reminder set after its lead time had passed.
        it.added = nowSec();
        l.add(it);
        save(ctx);
        schedule(ctx);
        return true;
    }

    /** Remove one reminder (identified by name+start). Re-arms the timer. */
    public static synchronized void remove(Context ctx, String name, long start) {

        ArrayList<Item> l = list(ctx);
        int i = find(l, name, start);
        if (i >= 0) {
            l.remove(i);
            save(ctx);
        }
        // Re-arms even when nothing matched.
        schedule(ctx);
    }

    /** Remove all reminders. Re-arms (cancels) the timer. */
    public static synchronized void clear(Context ctx) {
        ArrayList<Item> l = list(ctx);
        l.clear();
        save(ctx);
        schedule(ctx);
    }

    /** The first reminder whose trigger time has arrived and that hasn't ended. */
    public static Item due(Context ctx) {

        long now = nowSec();
        ArrayList<Item> l = list(ctx);
        for (int i = 0; i < l.size(); i++) {
            Item it = l.get(i);
            // Returns only reminders between their trigger and their end. Because the list is
            // sorted, this is the earliest start.
            if (now >= trig(ctx, it) && now < end(it)) return it;
        }
        return null;
    }

    /** (Re)arm the wake alarm for the next strictly-future trigger, or cancel it when
     *  there is none. */
    public static void schedule(Context ctx) {

        AlarmManager am = null;
        PendingIntent intent = null;
        long when = 0;
        try {
            am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            if (am == null) return;

            intent = pi(ctx);
            long now = nowSec();

            long next = Long.MAX_VALUE;
            ArrayList<Item> l = list(ctx);
            for (int i = 0; i < l.size(); i++) {
                long t = trig(ctx, l.get(i));
                // A trigger equal to now is not armed. due() already reports it.
                if (t > now && t < next) next = t;   // only future triggers
            }

            // No future trigger, so any pending alarm is cancelled.
            if (next == Long.MAX_VALUE) {
                am.cancel(intent);
                return;
            }

            // AlarmManager takes milliseconds.
            when = next * 1000L;
            // From API 31, exact alarms need permission. Without it an inexact alarm is used
            // instead of throwing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, intent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, intent);
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, when, intent);
            }
        } catch (Throwable t) {
            // Exact alarm refused: fall back to an inexact one.
            try {
                // when is 0 if the failure came before the trigger was computed. In that case the
                // existing alarm is left as it is.
                if (am != null && intent != null && when > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, intent);
                    } else {
                        am.set(AlarmManager.RTC_WAKEUP, when, intent);
                    }
                }
            } catch (Throwable ignore) {}
        }
    }

    static PendingIntent pi(Context ctx) {

        Intent i = new Intent(ctx, RemReceiver.class);
        i.setAction("com.calderex.rem.FIRE");
        // The same intent and request code give the same PendingIntent on every call, so each set
        // replaces the single alarm. From API 31 a mutability flag is required.
        return PendingIntent.getBroadcast(ctx, 7730, i,
            PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
    }
}
