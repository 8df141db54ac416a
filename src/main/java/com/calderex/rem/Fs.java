/*
 * Lets the activity's window draw into the display cutout area on Android 9 and later. It uses the
 * always mode from Android 11 and the short-edges mode on 9 and 10.
 */
package com.calderex.rem;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class Fs {

    public static void cut(Activity a) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Window w = a.getWindow();
                if (w == null) return;
                WindowManager.LayoutParams lp = w.getAttributes();
                int m = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                        : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                // Attributes are written back only when the mode differs, so repeat calls leave
                // the window untouched.
                if (lp.layoutInDisplayCutoutMode != m) {
                    lp.layoutInDisplayCutoutMode = m;
                    w.setAttributes(lp);
                }
            }
        } catch (Throwable t) {}
    }
}
