/*
 * Warns the user with a long toast when the connection looks slow or absent, at most once every
 * two minutes. check throttles by a shared static timestamp and starts a background thread running
 * Run, which reads a speed string from Rp and, when that is empty, falls back to hasNet. Any
 * warning reaches Toast on the UI thread. Every step swallows its exceptions, so a failure just
 * means no message.
 */
package com.calderex.slownet;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calderex.report.Rp;

public class SlowNet {

    static long last = 0;

    public static void check(Activity activity) {
        try {
            long now = System.currentTimeMillis();
            if (now - last < 2 * 60 * 1000) return; // at most once every 2 minutes
            // The timestamp is stored before the thread starts, so a run that fails still uses up
            // the two-minute window.
            last = now;
            new Thread(new Run(activity)).start();
        } catch (Throwable t) {
            // ignore
        }
    }

    public static final class Run implements Runnable {
        final Activity activity;
        public Run(Activity activity) { this.activity = activity; }

        @Override
        public void run() {
            try {
                String speed = Rp.speed();
                String warn = null;

                if (speed != null && speed.length() != 0) {
                    // Only the text before the first space is parsed, so "0.5 Mbps" gives 0.5,
                    // which is below 1.0 and triggers the warning; a non-numeric prefix throws and
                    // is silently caught.
                    int spaceIndex = speed.indexOf(' ');
                    if (spaceIndex > 0) {
                        float value = Float.parseFloat(speed.substring(0, spaceIndex));
                        if (value < 1.0f) {
                            warn = "⚠️ Slow internet: " + speed
                                    + ". Streams may buffer or freeze.";
                        }
                    }
                } else if (!hasNet(activity)) {
                    warn = "⚠️ No internet connection. Please check your network and try again.";
                }

                // Toasts must be shown from the UI thread, so the message is posted there rather
                // than shown from this worker.
                if (warn != null) activity.runOnUiThread(new Toast(activity, warn));
            } catch (Throwable t) {
                // ignore
            }
        }
    }

    public static final class Toast implements Runnable {
        final Activity activity;
        final String message;
        public Toast(Activity activity, String message) {
            this.activity = activity;
            this.message = message;
        }
        @Override
        public void run() {
            try {
                android.widget.Toast.makeText(activity, message,
                        android.widget.Toast.LENGTH_LONG).show();
            } catch (Throwable t) {
                // ignore
            }
        }
    }

    public static boolean hasNet(Context context) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable t) {
            // Returning true here means an unreadable network state never produces the "no
            // internet" warning.
            return true; // assume yes when unknown
        }
    }
}
