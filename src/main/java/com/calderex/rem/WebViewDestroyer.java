package com.calderex.rem;

import android.webkit.WebView;

/** Destroys the watch WebView when its time is up. */
public class WebViewDestroyer implements Runnable {

    WebView webView;

    public WebViewDestroyer(WebView wv) {
        this.webView = wv;
    }

    @Override
    public void run() {
        // Errors from destroy are swallowed, so the tick never throws.
        try { webView.destroy(); } catch (Throwable ignored) {}
    }
}
