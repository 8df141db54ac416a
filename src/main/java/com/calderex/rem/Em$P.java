package com.calderex.rem;

import android.app.Activity;

public class Em$P implements Runnable {
    Activity a;
    public Em$P(Activity a) { this.a = a; }
    public void run() {
        try {
            Activity x = a;
            if (x.isFinishing()) return;
            Em.tick(x);
            x.getWindow().getDecorView().postDelayed(this, 1300);
        } catch (Throwable t) {}
    }
}
