package com.calderex.lock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import com.milerix.ultra.helper.PreferenceHelper;
import com.milerix.ultra.models.CategoryModel;
import com.calderex.rem.Cd;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

public class Lock {

    // cached hide decision, set by apply(); read by strip()
    public static volatile boolean sHide;

    /**
     * Removes adult categories by category name from any loaded list.
     * @param list      the loaded category list
     * @param myContext any Context (used to read the lock state)
     * @return the original list when unlocked, otherwise a filtered copy
     */
    public static List filter(List list, Context myContext) {
        try {
            if (list == null) return list;
            // unlocked -> return the list untouched
            if (!hide(myContext)) return list;

            // locked -> drop any category whose name contains a naughty keyword
            ArrayList kept = new ArrayList();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Object o = it.next();
                boolean naughty = false;
                if (o instanceof CategoryModel) {
                    CategoryModel c = (CategoryModel) o;
                    naughty = isAdult(c.getName());
                }
                // if not naughty, add it to the new list (remove effect)
                if (!naughty) kept.add(o);
            }
            return kept;
        } catch (Throwable ignored) {
            return list; // on error, return the list unchanged
        }
    }

    /** Caches the current hide decision in sHide. */
    public static void apply(Context myContext) {
        try { sHide = hide(myContext); } catch (Throwable ignored) {}
    }

    /** Removes adult categories in place from the list while sHide is set. */
    public static void strip(List list) {
        try {
            if (list == null || !sHide) return;
            // Walking backwards keeps earlier indices valid after each remove(i).
            for (int i = list.size() - 1; i >= 0; i--) {
                Object o = list.get(i);
                if (o instanceof CategoryModel) {
                    if (isAdult(((CategoryModel) o).getName())) list.remove(i);
                }
            }
        } catch (Throwable ignored) {}
    }

    /** True when the lock is on and not unlocked. */
    public static boolean hide(Context myContext) {
        try {
            SharedPreferences sp = myContext.getSharedPreferences(
                    "marvel_prefs", Context.MODE_PRIVATE);
            // The lock defaults to on, so content stays hidden until a sync or an unlock says
            // otherwise.
            boolean lock     = sp.getBoolean("parental_lock", true);
            boolean unlocked = sp.getBoolean("parental_unlocked", false);
            return lock && !unlocked;
        } catch (Throwable ignored) {
            // A failed read hides content instead of showing it.
            return true; // on error, default to hidden
        }
    }

    /** Applies the stored lock state and starts a background sync. */
    public static void init(Context myContext) {
        try { apply(myContext); } catch (Throwable ignored) {}
        // sync() only starts a thread; sHide reflects the stored state until that thread finishes.
        try { sync(myContext); } catch (Throwable ignored) {}
    }

    /** Call from a gesture/button: shows key prompt, or re-locks if currently unlocked */
    public static void openGate(final Context myContext) {
        try {
            if (isUnlocked(myContext)) {
                // already unlocked -> lock again
                setUnlocked(myContext, false);
                try { apply(myContext); } catch (Throwable ignored) {}
                toast(myContext, "Adult content locked again. Reopen the section to apply.");
                return;
            }
            // The key is read once, so a sync that finishes while the dialog is open does not
            // change the key it checks against.
            final String realKey = key(myContext);
            final EditText inp = new EditText(myContext);
            Cd.edit(inp);
            inp.setHint("Enter parental key");
            Cd.skin(new AlertDialog.Builder(myContext).setTitle("Parental Lock")
                    .setMessage("Enter the key to show adult content.")
                    .setView(inp)
                    .setPositiveButton("Unlock", new Gate(myContext, inp, realKey))
                    .setNegativeButton("Cancel", null)
                    .show());
        } catch (Throwable ignored) {}
    }
    // keywords we consider "adult" (case-insensitive match on category name)
    /** True if the category name matches an adult keyword. */
    public static boolean isAdult(String sName) {
        if (sName == null) return false;
        try {
            // Matching is by substring, so any name that only contains a keyword is caught too.
            String n = sName.toLowerCase();
            return n.contains("xxx") || n.contains("adult") || n.contains("porn")
                    || n.contains("18+") || n.contains("+18");
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean isUnlocked(Context myContext) {
        try { return myContext.getSharedPreferences("marvel_prefs", Context.MODE_PRIVATE).getBoolean("parental_unlocked", false); }
        catch (Throwable x) { return false; }
    }

    public static String key(Context myContext) {
        // A missing key reads as an empty string, which Gate treats as "no key set".
        try { return myContext.getSharedPreferences("marvel_prefs", Context.MODE_PRIVATE).getString("parental_key", ""); }
        catch (Throwable x) { return ""; }
    }

    public static void setUnlocked(Context myContext, boolean v) {
        try { myContext.getSharedPreferences("marvel_prefs", Context.MODE_PRIVATE).edit().putBoolean("parental_unlocked", v).apply(); }
        catch (Throwable ignored) {}
    }

    // fetch lock+key from the api on a background thread
    public static final class Sync implements Runnable {
        public Sync(Context myContext) { this.context = myContext; }
        public final Context context;
        @Override public void run() {
            try {
                Context ctx = context;
                PreferenceHelper ph = new PreferenceHelper(ctx);
                String mac = ph.getSharedPreferenceMacAddress();
                // A missing MAC is sent as an empty parameter rather than skipping the request.
                URL url = new URL("https://portal.novastream.example/api/parental.php?mac=" + URLEncoder.encode(mac == null ? "" : mac, "UTF-8"));
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setConnectTimeout(8000); c.setReadTimeout(8000);
                c.setRequestProperty("User-Agent", "NovaStream-App");
                String body;
                try {
                    InputStream in = c.getInputStream();
                    Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
                    body = s.hasNext() ? s.next() : "";
                    s.close();
                } finally { c.disconnect(); }
                JSONObject j = new JSONObject(body);
                // A reply without "lock" keeps the lock on, and one without "key" stores an empty
                // key that blocks unlocking.
                boolean lock = j.optBoolean("lock", true);
                String key  = j.optString("key", "");
                ctx.getSharedPreferences("marvel_prefs", Context.MODE_PRIVATE).edit()
                        .putBoolean("parental_lock", lock).putString("parental_key", key).apply();
                // re-apply so the hide flag matches the freshly-fetched lock state
                apply(ctx);
            } catch (Throwable ignored) {
                // keep last-known state
            }
        }
    }

    public static void sync(Context myContext) {
        try {
            new Thread(new Sync(myContext)).start();
        } catch (Throwable ignored) {}
    }

    public static final class Gate implements DialogInterface.OnClickListener {
        public Gate(Context context, android.widget.EditText inp, String realKey) {
            this.context = context;
            this.inp = inp;
            this.realKey = realKey;
        }
        final Context context;
        final android.widget.EditText inp;
        final String realKey;
        /**
         * An empty key always refuses, a null key counts as a wrong entry, and only an exact match
         * after trimming unlocks.
         */
        @Override public void onClick(DialogInterface d, int w) {
            try {
                Context ctx = context;
                String t = String.valueOf(inp.getText()).trim();
                if (realKey != null && realKey.length() == 0) {
                    toast(ctx, "No key set in the panel yet.");
                } else if (realKey != null && t.equals(realKey)) {
                    setUnlocked(ctx, true);
                    try { apply(ctx); } catch (Throwable ignored2) {}
                    toast(ctx, "✓ Unlocked. Restart the app (or reopen the section) to see all content.");
                } else toast(ctx, "✗ Wrong key.");
            } catch (Throwable ignored) {}
        }
    }

    public static void toast(Context myContext, String s) { try { Toast.makeText(myContext, s, Toast.LENGTH_LONG).show(); } catch (Throwable ignored) {} }
}
