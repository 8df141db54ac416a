package com.calderex.rem;

import android.webkit.WebView;

import com.calderex.hero.Hero;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Mvb$T implements Runnable {
    WebView wv; String u, cb;
    public Mvb$T(WebView w, String u, String cb) { wv = w; this.u = u; this.cb = cb; }

    private void send(String j) {
        wv.post(new Mvb$R(wv, j));
    }

    public void run() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
            c.setConnectTimeout(20000); c.setReadTimeout(30000);
            String body = Hero.slurp(c.getInputStream());
            int step = 200000, n = (body.length() - 1) / step + 1;
            for (int i = 0; i < n; i++) {
                int a = i * step, b = Math.min(a + step, body.length());
                send("MVc(" + JSONObject.quote(body.substring(a, b)) + "," + i + "," + n + ",'" + cb + "')");
            }

        } catch (Throwable t) {
            send("MVe('" + cb + "')");
        }

    }
}
