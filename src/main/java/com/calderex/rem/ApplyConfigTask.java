/*
 * Defers Ctl.apply with a held activity and config string; FetchConfigTask posts it to the UI
 * thread.
 */
package com.calderex.rem;

import android.app.Activity;

public class ApplyConfigTask implements Runnable {
    Activity a;
    String s;

    public ApplyConfigTask(Activity a, String s) {
        this.a = a;
        this.s = s;
    }

    public void run() {
        Ctl.apply(a, s);
    }
}
