/*
 * Clicks the view whose id resource name is target when posted to run on the UI thread.
 */
package com.calderex.rem;

import android.app.Activity;

public class ClickRunnable implements Runnable {
    Activity activity;
    String target;
    public ClickRunnable(Activity a, String t) { activity = a; target = t; }
    @Override
    public void run() {
        Qk.click(activity, target);
    }
}
