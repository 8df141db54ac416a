/*
 * Tells the user, at most once per process, why the app last ended abnormally. CrashLogHandler,
 * installed by init, writes an uncaught exception's thread and stack trace to last_crash.txt. show
 * later reads and deletes that file and, on Android 11 and up, adds the newest system exit reason
 * not seen before. If either step yields text, a dialog shows a shortened copy.
 */
package com.calderex.rem;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.calderex.hero.Hero;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class Crash {

    /**
     * Set by the first show call, so later calls in the same process return at once, even when
     * that first call found nothing.
     */
    static boolean done;

    public static void init(Application a) {
        try {
            // The previous default handler is kept and passed on, so it still runs after the crash
            // log is written.
            Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(prev, a));
        } catch (Throwable t) {
            // swallow silently
        }
    }

    public static void show(Activity a) {
        if (done) return;
        done = true;
        try {
            StringBuilder sb = new StringBuilder();

            File f = new File(a.getFilesDir(), "last_crash.txt");
            if (f.exists()) {
                String s = Hero.slurp(new FileInputStream(f));
                // Deleting the file right after reading it keeps the same crash from being
                // reported again on a later start.
                f.delete();
                if (s.length() > 700) s = s.substring(0, 700);
                sb.append("CRASH:\n").append(s);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ActivityManager am = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
                List<ApplicationExitInfo> reasons = am.getHistoricalProcessExitReasons(null, 0, 1);
                if (!reasons.isEmpty()) {
                    ApplicationExitInfo info = reasons.get(0);
                    long ts = info.getTimestamp();
                    SharedPreferences p = Rem.sp(a);
                    // "exit_ts" remembers the newest exit already handled. It is stored even when
                    // the reason is filtered out, so each exit is considered only once.
                    if (ts > p.getLong("exit_ts", 0L)) {
                        p.edit().putLong("exit_ts", ts).apply();
                        int reason = info.getReason();
                        // Only the reasons from SIGNALED through EXCESSIVE_RESOURCE_USAGE, except
                        // PERMISSION_CHANGE, are reported.
                        if (reason >= ApplicationExitInfo.REASON_SIGNALED
                                && reason <= ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE
                                && reason != ApplicationExitInfo.REASON_PERMISSION_CHANGE) {
                            sb.append("\n\nEXIT reason=").append(reason)
                              .append(" ").append(info.getDescription());
                        }
                    }
                }
            }

            if (sb.length() == 0) return;

            AlertDialog.Builder b = new AlertDialog.Builder(a);
            b.setTitle("Nova TV was interrupted");
            String support = sb.toString();
            // The 160-character cut applies to the combined text, so a long crash log pushes the
            // exit reason line out of the dialog.
            if (support.length() > 160) support = support.substring(0, 160);
            b.setMessage("The app closed unexpectedly last time. Please open it again. If this keeps happening, send a screenshot of this message to support.\n\nSupport info:\n" + support);
            b.setPositiveButton("OK", null);
            AlertDialog d = b.create();
            Fx.b(d);
            d.show();
        } catch (Throwable t) {
            // swallow silently
        }
    }
}
