/*
 * Downloads up to 700000 bytes from a public speed-test endpoint, timing from connect to the last
 * read. When the rate is too low, it posts a SlowSpeedToast on the activity. All errors are
 * swallowed.
 */
package com.calderex.rem;

import android.app.Activity;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

// Measures download throughput off the UI thread and warns when it is
// below 4 Mbps.
public class SpeedTester implements Runnable {
    Activity activity;
    public SpeedTester(Activity a) { activity = a; }
    @Override
    public void run() {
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
            try {
                while ((n = in.read(b)) >= 0) {
                    total += n;
                    // Stops once 700000 bytes are counted, possibly slightly over with the last
                    // buffer.
                    if (total >= 700000) break;
                }
            } finally {
                in.close();
            }
            long elapsed = System.nanoTime() - start;
            // Skip when less than 200 kB arrived.
            if (total < 200000) return;
            // Bits per nanosecond times 1000 gives Mbps. For example, 700000 bytes in 2e9 ns gives
            // 5600000 / 2e9 * 1000 = 2.8, which is below 4, so the toast reports 2.8 Mbps.
            double mbps = total * 8.0 / elapsed * 1000.0;
            if (mbps < 4) {
                final String msg = "Slow internet detected ("
                        + ((int) (mbps * 10)) / 10.0
                        + " Mbps). Video may buffer - try a lower quality"
                        + " or check Wi-Fi.";
                activity.runOnUiThread(new SlowSpeedToast(activity, msg));
            }
        } catch (Throwable t) {}
    }
}
