package com.calderex.rem;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps a label visible while its button has focus, and for 2 seconds after each touch.
 */
public final class Dp$Tl implements View.OnFocusChangeListener, View.OnTouchListener, Runnable {
    View view;
    public Dp$Tl(View view) { this.view = view; }
    @Override
    public void onFocusChange(View v, boolean has) { view.setVisibility(has?View.VISIBLE:View.GONE); }
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        View lab = view;
        lab.setVisibility(View.VISIBLE);
        // Each touch restarts the 2 second timer.
        lab.removeCallbacks(this);
        lab.postDelayed(this, 2000);
        // False lets the click still reach the button.
        return false;
    }
    @Override
    public void run() { view.setVisibility(View.GONE); }
}
