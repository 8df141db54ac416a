/*
 * Puts the activity in sticky immersive mode: status and navigation bars hide, content lays out
 * behind them, and the bars return only briefly after a swipe.
 */
package com.calderex.rem;

import android.app.Activity;
import android.view.View;

public class Imm {
    public static void go(Activity a) {
        try {
            a.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } catch (Throwable t) {}

    }
}
