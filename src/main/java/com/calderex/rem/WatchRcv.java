package com.calderex.rem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** Periodic favourite-watch tick: re-arms the alarm and, when favourites with alerts
 *  are stored, runs the watch page in a short-lived background WebView. */
public class WatchRcv extends BroadcastReceiver {
    @Override
    public void onReceive(Context c, Intent i) {
        try {
            // Re-armed before any early return or failure, so ticks continue even when nothing is
            // run.
            Watch.arm(c); // keep the chain alive
            android.content.SharedPreferences sp =
                    c.getSharedPreferences("mv_sport", Context.MODE_PRIVATE);
            String pr = sp.getString("p", "");
            // The stored text is checked as raw text for these fragments, not parsed.
            if (!pr.contains("\"fav\":{\"")) return;          // nothing pinned
            if (pr.contains("\"al\":0")) return;              // alerts turned off
            Context app = c.getApplicationContext();
            // The application context is used because the receiver's context is only valid during
            // onReceive.
            WebView wv = new WebView(app);
            WebSettings s = wv.getSettings();
            s.setJavaScriptEnabled(true);
            s.setDomStorageEnabled(true);
            Mvb.hook(wv);
            wv.loadUrl("file:///android_asset/mv_watch.html");
            // The WebView gets 28 s to run the page before it is destroyed. It is never attached to a
            // window, so the delay goes to the main looper (a detached view only queues it).
            new Handler(Looper.getMainLooper()).postDelayed(new WebViewDestroyer(wv), 28000L); // bound the WebView lifetime
        } catch (Throwable ignored) {}
    }
}
