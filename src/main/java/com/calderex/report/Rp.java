package com.calderex.report;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milerix.ultra.helper.PreferenceHelper;
import com.calderex.rem.Dp;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Report a problem: a floating "⚑ Report" button on player screens, the problem dialog
 * (Rp$Click), and the report sent to the portal with the MAC, what is being watched, the problem
 * and a measured download speed.
 */
public class Rp {

    /** What is being watched (channel or title); set by the host and the catch-up hub. */
    public static String ctx;

    /** The last screen attached, used for the MAC of automatic reports. */
    static Activity screen;

    static final String[] PROBLEMS = {
        "Channel not working", "Buffering or freezing", "No sound", "Wrong programme guide", "Other"
    };

    public static void attach(Activity activity) {
        try {
            screen = activity;
            // Screens that have their own report button get no floating one.
            if (Dp.noFloat(activity)) return;
            ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            // The tag makes a second attach on the same activity a no-op.
            if (root.findViewWithTag("mv_report") != null) return;
            float dp = activity.getResources().getDisplayMetrics().density;

            TextView btn = new TextView(activity);
            btn.setTag("mv_report");
            btn.setText("⚑ Report");
            btn.setTextColor(Color.WHITE);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            btn.setTypeface(null, Typeface.BOLD);
            btn.setGravity(Gravity.CENTER);
            btn.setPadding((int) (12 * dp), (int) (6 * dp), (int) (12 * dp), (int) (6 * dp));
            btn.setFocusable(true);
            btn.setClickable(true);

            GradientDrawable normal = new GradientDrawable();
            normal.setCornerRadius(10 * dp);
            normal.setColor(0xCC1D0B0E);              // dark, slightly see-through
            normal.setStroke((int) dp, 0xFF5C1318);

            GradientDrawable focused = new GradientDrawable();
            focused.setCornerRadius(10 * dp);
            focused.setColor(0xFFE5292A);             // red when focused
            focused.setStroke((int) (2 * dp), 0xFFFFFFFF);

            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{android.R.attr.state_focused}, focused);
            bg.addState(new int[]{}, normal);
            btn.setBackground(bg);

            btn.setOnClickListener(new Rp$Click(activity));

            // Top right corner
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END
            );
            lp.setMargins(0, (int) (12 * dp), (int) (12 * dp), 0);
            root.addView(btn, lp);
        } catch (Throwable t) {}
    }

    /**
     * Blocking: downloads at most 700000 bytes from the speed test address and returns the rate
     * as "x.y Mbps", or "" when the download fails.
     */
    public static String speed() {
        try {
            URLConnection u = new URL(
                    "https://speed.cloudflare.com/__down?bytes=700000")
                    .openConnection();
            u.setConnectTimeout(5000);
            u.setReadTimeout(5000);
            long start = System.nanoTime();
            InputStream in = u.getInputStream();
            byte[] b = new byte[16384];
            long total = 0;
            int n;
            while (total < 700000
                    && (n = in.read(b, 0, (int) Math.min(b.length, 700000 - total))) >= 0) {
                total += n;
            }
            in.close();
            long elapsed = System.nanoTime() - start;
            if (total <= 0) return "";
            // Bits per nanosecond times 1000 gives Mbps.
            double mbps = total * 8.0 / elapsed * 1000.0;
            return String.format(Locale.US, "%.1f Mbps", mbps);
        } catch (Throwable t) {
            return "";
        }
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    /** Sends one report; true when the portal answered with a 2xx status. Blocking. */
    static boolean send(Context c, String problem) {
        try {
            String mac = c == null ? null : new PreferenceHelper(c).getSharedPreferenceMacAddress();
            String sp = speed();
            String url = "https://portal.iptv.example/api/mv_report.php?mac=" + enc(mac)
                    + "&ch=" + enc(ctx) + "&p=" + enc(problem) + "&sp=" + enc(sp);
            HttpURLConnection h = (HttpURLConnection) new URL(url).openConnection();
            h.setConnectTimeout(8000);
            h.setReadTimeout(8000);
            h.setRequestProperty("User-Agent", "NovaTV-App");
            int code = h.getResponseCode();
            h.disconnect();
            return code >= 200 && code < 300;
        } catch (Throwable t) {
            return false;
        }
    }

    /** A problem row of the dialog: closes the dialog and sends the report off the main thread. */
    public static final class Row implements View.OnClickListener {
        final Activity activity; final Dialog dialog; final String problem;
        public Row(Activity activity, Dialog dialog, String problem) {
            this.activity = activity; this.dialog = dialog; this.problem = problem;
        }
        @Override public void onClick(View v) {
            try { dialog.dismiss(); } catch (Throwable t) {}
            try { new Thread(new Send(activity, problem)).start(); } catch (Throwable t) {}
        }
    }

    /** Sends a report from a row, then toasts the result on the UI thread. */
    public static final class Send implements Runnable {
        final Activity activity; final String problem;
        public Send(Activity activity, String problem) { this.activity = activity; this.problem = problem; }
        @Override public void run() {
            try {
                boolean ok = send(activity, problem);
                activity.runOnUiThread(new Say(activity, ok
                        ? "✅ Report sent — thank you"
                        : "Could not send the report. Check your connection."));
            } catch (Throwable t) {}
        }
    }

    public static final class Say implements Runnable {
        final Activity activity; final String message;
        public Say(Activity activity, String message) { this.activity = activity; this.message = message; }
        @Override public void run() {
            try { Toast.makeText(activity, message, Toast.LENGTH_LONG).show(); } catch (Throwable t) {}
        }
    }

    /** Automatic report of a stalled stream for what is being watched; no toast. */
    public static final class Kick implements Runnable {
        @Override public void run() {
            send(screen, "Stream stalled");
        }
    }
}
