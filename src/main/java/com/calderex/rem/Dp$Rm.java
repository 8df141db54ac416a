package com.calderex.rem;

import android.view.View;
import android.view.ViewGroup;

public final class Dp$Rm implements Runnable {
    View view;

    public Dp$Rm(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        try {
            View v = view;
            // The parent check skips a view already detached, as sync does with old pills.
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        } catch (Throwable t) {}
    }
}
