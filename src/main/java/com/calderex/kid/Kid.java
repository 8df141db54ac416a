package com.calderex.kid;

import android.app.Activity;
import android.widget.Toast;

/** Small UI helpers for the player screens. */
public class Kid {

    /** Shows a short toast. */
    public static void toast(Activity activity, String msg) {
        try {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {}
    }
}
