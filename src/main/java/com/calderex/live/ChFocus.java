/*
 * A Runnable that moves focus from a LiveActivity's category list to its channel list, but only
 * while the category list holds focus.
 */
package com.calderex.live;

import android.view.View;

import com.milerix.ultra.activities.LiveActivity;

public class ChFocus implements Runnable {
    public ChFocus(LiveActivity activity) { this.activity = activity; }
    final LiveActivity activity;
    @Override public void run() {
        try {
            // move focus to the channel list while the category list has focus
            if (activity == null) return;
            View cr = activity.recycler_category;
            if (cr != null && cr.hasFocus()) {
                View chr = activity.recycler_channel;
                // A missing channel view leaves focus where it is, and the outer catch swallows
                // any thrown error.
                if (chr != null) chr.requestFocus();
            }
        } catch (Throwable ignored) {}
    }
}
