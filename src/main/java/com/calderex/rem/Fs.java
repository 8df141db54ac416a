package com.calderex.rem;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class Fs {

    public static void cut(Activity a) {
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                Window w = a.getWindow();
                if (w == null) return;
                WindowManager.LayoutParams lp = w.getAttributes();
                int m = Build.VERSION.SDK_INT >= 30 ? 3 : 1; // 1 = SHORT_EDGES, 3 = ALWAYS
                if (lp.layoutInDisplayCutoutMode != m) {
                    lp.layoutInDisplayCutoutMode = m;
                    w.setAttributes(lp);
                }
            }
        } catch (Throwable t) {}
    }
}
