package com.calderex.rem;

import android.app.Activity;

public class Imm {
    public static void go(Activity a) {
        try {
            a.getWindow().getDecorView().setSystemUiVisibility(0x1706);
        } catch (Throwable t) {}

    }
}
