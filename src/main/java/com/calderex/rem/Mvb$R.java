package com.calderex.rem;

import android.webkit.WebView;

public class Mvb$R implements Runnable {
    WebView wv; String s;
    public Mvb$R(WebView w, String s) { wv = w; this.s = s; }
    public void run() {
        try { wv.evaluateJavascript(s, null); } catch (Throwable t) {}

    }
}
