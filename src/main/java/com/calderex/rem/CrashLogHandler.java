/*
 * Uncaught-exception handler that writes the thread name and stack trace to last_crash.txt in app
 * storage, replacing any earlier file, for Crash.show to read on a later start.
 */
package com.calderex.rem;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class CrashLogHandler implements Thread.UncaughtExceptionHandler {

    Thread.UncaughtExceptionHandler d;
    Context c;

    public CrashLogHandler(Thread.UncaughtExceptionHandler prev, Context context) {
        this.d = prev;
        this.c = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            String summary = t.getName() + "\n" + Log.getStackTraceString(e);
            File f = new File(c.getFilesDir(), "last_crash.txt");
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(summary.getBytes("UTF-8"));
            fos.close();
        } catch (Throwable ignored) {
            // swallow silently
        }
        // Write errors are ignored, so the previous handler, if there is one, always gets the
        // exception afterwards.
        if (d != null) {
            d.uncaughtException(t, e);
        }
    }
}
