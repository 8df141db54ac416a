/*
 * Runs off the UI thread to download the control config, store it in "mv_ctl" under "j" and post
 * it to Ctl.apply through ApplyConfigTask.
 */
package com.calderex.rem;

import android.app.Activity;
import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class FetchConfigTask implements Runnable {
    Activity a;

    public FetchConfigTask(Activity a) {
        this.a = a;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://portal.iptv.example/api/mv_control.php").openConnection();
            c.setConnectTimeout(8000);
            c.setReadTimeout(8000);
            c.setRequestProperty("User-Agent", "NovaTV-App");
            try {
                InputStream is = c.getInputStream();
                // The "\A" delimiter makes the whole body one token; an empty body has no token,
                // so nothing is saved.
                Scanner sc = new Scanner(is, "UTF-8").useDelimiter("\\A");
                if (sc.hasNext()) {
                    String s = sc.next();
                    // The string is parsed only to validate it: invalid JSON throws, so it is
                    // neither cached nor applied.
                    new JSONObject(s);
                    a.getSharedPreferences("mv_ctl", Context.MODE_PRIVATE).edit().putString("j", s).apply();
                    a.runOnUiThread(new ApplyConfigTask(a, s));
                }
            } finally {
                // Runs whether or not reading succeeded; a connection error or an 8-second timeout
                // then ends in the outer catch.
                c.disconnect();
            }
        } catch (Throwable ignored) {
            // swallow silently
        }
    }
}
