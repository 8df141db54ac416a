package com.calderex.rem;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Guard implements Runnable {
    public static void on() {
        try { new Handler(Looper.getMainLooper()).post(new Guard()); } catch (Throwable t) {}
    }
    public void run() {
        while (true) {
            try { Looper.loop(); return; }
            catch (Throwable t) {
                // keep the main looper running after crashes from com.rtx.niceibo; rethrow anything else
                if (!Log.getStackTraceString(t).contains("com.rtx.niceibo")) throw t;
            }
        }
    }
}
