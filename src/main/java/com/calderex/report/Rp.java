package com.calderex.report;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milerix.ultra.helper.PreferenceHelper;
import com.calderex.rem.Dp;
import com.calderex.rem.Fx;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Report a problem: a floating "⚑ Report" button on player screens, the problem dialog
 * (Click), and the report sent to the portal with the MAC, what is being watched, the problem
 * and a measured download speed.
 */
public class Rp {

    /** What is being watched (channel or title); set by the host and the catch-up hub. */
    public static String ctx;

    /** The last screen attached, used for the MAC of automatic reports. */
    static Activity screen;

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

            btn.setOnClickListener(new Click(activity));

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

    /** Sends a report off the main thread, then toasts the result on the screen. */
    static void report(final Activity activity, final String problem) {
        new Thread(new Runnable() {
            @Override public void run() {
                final boolean ok = send(activity, problem);
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        Toast.makeText(activity, ok
                                ? "✅ Report sent — thank you"
                                : "Could not send the report. Check your connection.",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    /** Automatic report of a stalled stream for what is being watched; no toast. */
    public static final class Kick implements Runnable {
        @Override public void run() {
            send(screen, "Stream stalled");
        }
    }

    /**
     * Opens the "Report a problem" dialog: one row per problem, each sending the report.
     */
    public static class Click implements View.OnClickListener {

        Activity activity;

        public Click(Activity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            try {
                float d = activity.getResources().getDisplayMetrics().density;
                LinearLayout box = new LinearLayout(activity);
                box.setOrientation(LinearLayout.VERTICAL);
                int pad = (int) (16 * d);
                box.setPadding(pad, (int) (8 * d), pad, (int) (8 * d));
                final AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle("Report a problem")
                        .setView(box)
                        .create();
                for (final String p : new String[]{"Channel not working", "Buffering or freezing",
                        "No sound", "Wrong programme guide", "Other"}) {
                    TextView row = new TextView(activity);
                    row.setText(p);
                    row.setTextColor(0xFFFFFFFF);
                    row.setFocusable(true);
                    row.setClickable(true);
                    Dp.row(activity, row);
                    row.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) { dialog.dismiss(); Rp.report(activity, p); }
                    });
                    box.addView(row);
                }
                Fx.b(dialog);
                dialog.show();
            } catch (Throwable t) {}
        }
    }
}
