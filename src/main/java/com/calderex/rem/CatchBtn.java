/*
 * Finds the view tagged "mv_catch" by tag rather than by resource id and makes its clicks open
 * CatchHub; a missing view or any error leaves it unchanged.
 */
package com.calderex.rem;

import android.app.Activity;
import android.view.View;

public class CatchBtn {
    public static void attach(Activity a) {
        try {
            View btn = a.getWindow().getDecorView().findViewWithTag("mv_catch");
            if (btn != null) {
                btn.setOnClickListener(new CatchClickListener(a));
            }
        } catch (Throwable t) {
            // swallow silently
        }
    }
}
