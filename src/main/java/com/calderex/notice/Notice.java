package com.calderex.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.milerix.ultra.helper.PreferenceHelper;
import com.calderex.loadbar.LoadBar;
import com.calderex.netspeed.NetSpeed;
import com.calderex.rem.CatchBtn;
import com.calderex.rem.Crash;
import com.calderex.rem.Gox;
import com.calderex.rem.Guard;
import com.calderex.rem.Imm;
import com.calderex.rem.Mvp;
import com.calderex.rem.Qk;
import com.calderex.rem.RemLife;
import com.calderex.report.Rp;
import com.calderex.slownet.SlowNet;
import com.calderex.trial.TrialBtn;
import com.rtx.niceibo.activity.aaaaaaaaaaSportList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Remote-controlled notice popup fetched from the portal and shown on the
 * Home screen, once per notice id unless the notice asks to repeat.
 *
 * Also hooks per-screen helpers through activity lifecycle callbacks.
 * Everything is wrapped in Throwable try/catch; the network request runs on
 * a background thread and the popup on the UI thread.
 */
public class Notice {

    /**
     * Set before the fetch starts, so a failed or empty fetch is not retried until the process
     * restarts.
     */
    public static boolean shown = false;

    /**
     * The three helper calls sit outside the try, so a throw from any of them escapes install and
     * Life is never registered.
     */
    public static void install(Application a) {
        Crash.init(a);
        Guard.on();
        RemLife.install(a);
        try {
            a.registerActivityLifecycleCallbacks(new Life());
        } catch (Throwable ignored) {}
    }

    /**
     * Only resume does work, so each helper below is called again every time a matching screen
     * returns to the foreground.
     */
    public static final class Life implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity act, Bundle b) {}
        @Override public void onActivityResumed(Activity act) {
            try {
                Crash.show(act);
                Qk.resume(act);
                // An intent may carry an "mvl" marker; take it off the
                // intent and keep it app-wide until Home handles it.
                Intent pi = act.getIntent();
                if (pi != null) {
                    String mvl = pi.getStringExtra("mvl");
                    if (mvl != null) {
                        // Removing the extra stops a later resume of the same Activity from
                        // picking the marker up again; an empty marker is consumed but not kept.
                        pi.removeExtra("mvl");
                        if (!mvl.isEmpty()) Mvp.pend = mvl;
                    }
                }
                // Matching is by substring of the simple class name, so one screen can match
                // several branches, and renaming an Activity changes which helpers it gets.
                String n = act.getClass().getSimpleName();
                if (n.contains("Sport")) Imm.go(act);
                if (n.contains("Main")) LoadBar.attach(act);
                if (n.contains("Home")) {
                    SlowNet.check(act);
                    Mvp.ask(act);
                    CatchBtn.attach(act);
                    // Replay a pending marker on Home.
                    String pend = Mvp.pend;
                    if (pend != null) {
                        Mvp.pend = null;
                        // Open ignores its dialog arguments, so it can be driven directly with
                        // null; clearing pend first stops a replay on the next Home resume.
                        new Open(act, pend).onClick(null, 0);
                    }
                }
                if (n.contains("Login") || n.contains("Playlist")) TrialBtn.attach(act);
                // NetSpeed and Rp use the same match, so both attach to every Player or Live
                // screen.
                if (n.contains("Player") || n.contains("Live")) NetSpeed.attach(act);
                if (n.contains("Player") || n.contains("Live")) Rp.attach(act);
                // Notice popup: only on Home, once per process.
                if (!shown && n.contains("Home")) {
                    shown = true;
                    check(act);
                }
            } catch (Throwable ignored) {}
        }
        @Override public void onActivityStarted(Activity a) {}
        @Override public void onActivityPaused(Activity a) {}
        @Override public void onActivityStopped(Activity a) {}
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        @Override public void onActivityDestroyed(Activity a) {}
    }

    // ── fetch ──────────────────────────────────────────────────────────
    public static void check(Activity activity) {
        try {
            new Thread(new Fetch(activity)).start();
        } catch (Throwable ignored) {}
    }

    /**
     * The default 0 can never equal a real notice id, since Fetch drops ids of 0 or below.
     */
    public static int lastId(Context c) {
        try { return c.getSharedPreferences("marvel_prefs", Context.MODE_PRIVATE).getInt("notice_last_id", 0); }
        catch (Throwable t) { return 0; }
    }
    public static void setLastId(Context c, int id) {
        try { c.getSharedPreferences("marvel_prefs", Context.MODE_PRIVATE)
                .edit().putInt("notice_last_id", id).apply(); }
        catch (Throwable ignored) {}
    }

    /**
     * Both return 0 when the name is absent, as getIdentifier does, or on any error; Show treats a
     * 0 layout as absent.
     */
    public static int lid(Context c, String n) {
        try { return c.getResources().getIdentifier(n, "layout", c.getPackageName()); } catch (Throwable t) { return 0; }
    }
    public static int vid(Context c, String n) {
        try { return c.getResources().getIdentifier(n, "id", c.getPackageName()); } catch (Throwable t) { return 0; }
    }

    public static final class Fetch implements Runnable {
        public final Activity a;
        public Fetch(Activity a) { this.a = a; }
        public void run() {
            try {
                // A null value from PreferenceHelper is sent as an empty parameter rather than
                // failing the request.
                String device = new PreferenceHelper(a).getSharedPreferenceMacAddress();
                String url = "https://portal.notice.example/api/appnotice.php?v=1106&mac=" + URLEncoder.encode(device == null ? "" : device, "UTF-8");
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                // Connect and read each give up after 8 seconds; a timeout is swallowed by the
                // outer catch and no popup appears.
                c.setConnectTimeout(8000); 
                c.setReadTimeout(8000); 
                c.setRequestProperty("User-Agent", "NovaTV-App");
                String body;
                try {
                    InputStream is = c.getInputStream();
                    // The \A delimiter makes the whole stream one token; an empty response yields
                    // "", which JSONObject rejects, ending the fetch silently.
                    Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
                    body = s.hasNext() ? s.next() : "";
                    s.close();
                } finally {
                    c.disconnect();
                }

                JSONObject j = new JSONObject(body);
                int repeat = j.optInt("repeat", 0);   // 0 = once per id, otherwise every time
                int id = j.optInt("id", 0);
                // A missing, zero or negative id means there is no notice.
                if (id <= 0) return;
                if (repeat == 0 && id == lastId(a)) return; // this notice was already shown
                // Only the raw body crosses threads; Show parses it again on the UI thread.
                a.runOnUiThread(new Show(a, body, id, repeat));
            } catch (Throwable ignored) {}
        }
    }

    public static final class Show implements Runnable {
        final Activity activity;
        final String json;
        final int id;
        final int repeatMode;
        public Show(Activity activity, String json, int id, int repeatMode) {
            this.activity = activity; this.json = json; this.id = id; this.repeatMode = repeatMode;
        }
        public void run() {
            try {
                // The Activity may have finished while the fetch was running, and a dialog cannot
                // be shown on it then.
                if (activity.isFinishing()) return;
                JSONObject j = new JSONObject(json);
                String title = j.optString("title", "");
                String msg = j.optString("message", "");
                String icon = j.optString("icon", "");
                String btnTxt = j.optString("btn_text", "");
                String btnLink = j.optString("btn_link", "");
                String image = j.optString("image", "");
                String amount = j.optString("amount", "");
                String curr = j.optString("currency", "");

                // An amount, if present, is shown as a price line.
                String stats = "";
                // Example: amount "5" with currency "USD" gives "💰 5 USD"; an empty currency
                // leaves a trailing space, and an empty amount hides the price line.
                if (amount.length() != 0) stats = "💰 " + amount + " " + curr;
                // With no icon the header keeps a leading space.
                String header = icon + " " + title;
                Spanned msgHtml = Html.fromHtml(msg);

                // Use the custom "marvel_notice" layout if the app ships it;
                // otherwise fall back to a plain standard pop-up.
                int lay = lid(activity, "marvel_notice");
                // Each lookup below expects the layout to define that id; a missing one leads to
                // an exception that the catch swallows, so no dialog appears and the id is not
                // saved.
                if (lay != 0) {
                    View v = LayoutInflater.from(activity).inflate(lay, null);
                    ((TextView) v.findViewById(vid(activity, "marvel_n_title"))).setText(header);
                    ((TextView) v.findViewById(vid(activity, "marvel_n_msg"))).setText(msgHtml);

                    TextView pr = v.findViewById(vid(activity, "marvel_n_price"));
                    if (stats.length() != 0) { pr.setText(stats); pr.setVisibility(View.VISIBLE); }
                    else pr.setVisibility(View.GONE);

                    final ImageView img = v.findViewById(vid(activity, "marvel_n_img"));
                    if (image.length() != 0) {
                        img.setVisibility(View.VISIBLE);
                        // Glide is given the Activity so the load follows its lifecycle; tapping
                        // the image opens its URL through ViewImage.
                        Glide.with((Context) activity).load(image).into(img);
                        img.setOnClickListener(new ViewImage(activity, image));
                        v.findViewById(vid(activity, "marvel_n_imghint")).setVisibility(View.VISIBLE);
                    } else img.setVisibility(View.GONE);

                    // build dialog with our transparent custom background
                    final Dialog dlg = new AlertDialog.Builder(activity)
                            .setView(v).setCancelable(true).create();
                    
                    if (dlg.getWindow() != null) {
                        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    }
                    
                    // Continue only dismisses; the action button appears only when both its text
                    // and link are present.
                    v.findViewById(vid(activity, "marvel_n_continue")).setOnClickListener(new Dismiss(dlg));
                    
                    if (btnTxt.length() != 0 && btnLink.length() != 0) {
                        TextView action = v.findViewById(vid(activity, "marvel_n_action"));
                        action.setText(btnTxt); action.setVisibility(View.VISIBLE);
                        action.setOnClickListener(new Act(activity, btnLink, dlg));
                    }
                    // The size is set after show because AlertDialog applies its own window layout
                    // while showing, which would overwrite an earlier setLayout.
                    dlg.show();
                    
                    if (dlg.getWindow() != null) {
                        DisplayMetrics m = activity.getResources().getDisplayMetrics();
                        int wPx = m.widthPixels;
                        int maxPx = (int) (560 * m.density);
                        int targetW = (int) (wPx * 0.9f);
                        // Example: a 1080 px wide screen at density 3 gives 972 against a cap of
                        // 1680, so 972; a 2560 px screen at density 2 gives 2304, capped to 1120.
                        if (targetW > maxPx) targetW = maxPx;
                        dlg.getWindow().setLayout(targetW, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    
                    View cont = dlg.findViewById(vid(activity, "marvel_n_continue"));
                    // Focus goes to Continue so key navigation starts on it.
                    if (cont != null) cont.requestFocus();
                    
                    // The id is stored only after show returns, so a notice that failed to appear
                    // is offered again on the next process start.
                    if (repeatMode == 0) setLastId(activity, id);
                    return;
                }

                // Fallback: plain standard dialog
                AlertDialog.Builder b = new AlertDialog.Builder(activity)
                        .setTitle(header).setMessage(msgHtml)
                        .setCancelable(true).setPositiveButton("Continue", null);
                // Continue needs no listener because AlertDialog closes itself on a button press;
                // Open is a DialogInterface listener, so it plugs straight into the neutral
                // button.
                if (btnTxt.length() != 0 && btnLink.length() != 0) {
                    b.setNeutralButton(btnTxt, new Open(activity, btnLink));
                }
                b.show();
                if (repeatMode == 0) setLastId(activity, id);
            } catch (Throwable ignored) {}
        }
    }

    public static final class Open implements DialogInterface.OnClickListener {
        final Context c; final String url;
        public Open(Context c, String url) { this.c = c; this.url = url; }
        public void onClick(DialogInterface d, int w) {
            try {
                if (url.startsWith("mv://sports")) {
                    Intent open = new Intent(c, aaaaaaaaaaSportList.class);
                    open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    c.startActivity(open);
                    return;
                }
                // mv://play/<first>/<second> — both path parts are passed to Gox.
                if (url.startsWith("mv://play/")) {
                    String rest = url.substring("mv://play/".length());
                    String[] parts = rest.split("/");
                    new Gox(c, parts[0], parts[1]).run();
                    return;
                }
            } catch (Throwable ignored) { return; }
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); c.startActivity(i);
            } catch (Throwable ignored) {}
        }
    }

    // ──────────────── custom-layout click helpers ────────────────
    public static final class ViewImage implements View.OnClickListener {
        final Context ctx; final String url;
        public ViewImage(Context ctx, String url) { this.ctx = ctx; this.url = url; }
        /**
         * Opens the popup image's URL in an external viewer and leaves the popup open.
         */
        public void onClick(View v) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); ctx.startActivity(i);
            } catch (Throwable ignored) {}
        }
    }
    /**
     * Closes the custom popup; only Continue uses it.
     */
    public static final class Dismiss implements View.OnClickListener {
        final Dialog d;
        public Dismiss(Dialog d) { this.d = d; }
        public void onClick(View v) { try { d.dismiss(); } catch (Throwable ignored) {} }
    }
    public static final class Act implements View.OnClickListener {
        final Context c; final String link; final Dialog d;
        public Act(Context c, String l, Dialog d) { this.c = c; this.link = l; this.d = d; }
        public void onClick(View v) {
            try {
                // Open swallows its own errors, so the dialog is dismissed after every tap.
                new Open(c, link).onClick(null, 0);
                d.dismiss();
            } catch (Throwable ignored) {}
        }
    }
}
