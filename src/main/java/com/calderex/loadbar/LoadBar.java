/*
 * Drives a loading progress bar that it looks up by the resource name "mv_prog" in an activity.
 * attach() starts a 50-second decelerating animator from 0 to 99, keeps it in the shared static
 * field, and its listener sets the bar's progress and a status text in "mv_prog_txt". finish()
 * cancels that animator and animates the bar from its current progress to 100 over 700 ms. The
 * bar's tag marks it as attached, so attach() starts at most one animator per bar, and every
 * failure is swallowed.
 */
package com.calderex.loadbar;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadBar {
    public static ValueAnimator anim;

    public static void attach(final Activity activity) {
        try {
            Resources res = activity.getResources();
            String pkg = activity.getPackageName();

            int barId = res.getIdentifier("mv_prog", "id", pkg);
            // getIdentifier returns 0 when no such id exists, so screens without the bar are
            // skipped.
            if (barId == 0) return;

            View barView = activity.findViewById(barId);
            if (barView == null || !(barView instanceof ProgressBar)) return;

            final ProgressBar bar = (ProgressBar) barView;
            // A non-null tag means attach() already ran or finish() was called, so a repeated call
            // does nothing.
            if (bar.getTag() != null) return;
            bar.setTag("on");

            int txtId = res.getIdentifier("mv_prog_txt", "id", pkg);
            View txtView = (txtId != 0) ? activity.findViewById(txtId) : null;

            // The animator stops at 99, so the bar only reaches 100 when finish() runs. The
            // decelerating curve moves quickly at first and slows near the end.
            ValueAnimator a = ValueAnimator.ofInt(0, 99);
            a.setDuration(50000);
            a.setInterpolator(new DecelerateInterpolator());
            a.addUpdateListener(new Upd(bar, (TextView) txtView));
            anim = a;
            a.start();
        } catch (Throwable t) { /* never crash the main app */ }
    }

    public static void finish(Activity activity) {
        try {
            if (anim != null) anim.cancel();

            int barId = activity.getResources().getIdentifier("mv_prog", "id", activity.getPackageName());
            if (barId == 0) return;

            View barView = activity.findViewById(barId);
            if (barView instanceof ProgressBar) {
                final ProgressBar bar = (ProgressBar) barView;
                // Marks the bar as attached, so a later attach() starts no animator over the final run.
                bar.setTag("on");
                ObjectAnimator o = ObjectAnimator.ofInt(bar, "progress", bar.getProgress(), 100);
                o.setDuration(700);
                o.start();
            }
        } catch (Throwable t) {
        }
    }

    public static final class Upd implements ValueAnimator.AnimatorUpdateListener {

        public Upd(ProgressBar progressBar, TextView textView) {
            this.progressBar = progressBar;
            this.statusText = textView;
        }

        final ProgressBar progressBar;
        final TextView statusText;

        @Override // android.animation.ValueAnimator.AnimatorUpdateListener
        public void onAnimationUpdate(ValueAnimator animation) {
            try {
                int value = (int) animation.getAnimatedValue();
                long t = animation.getCurrentPlayTime();
                if (t >= 120_000) {
                    animation.cancel();
                    return;
                }
                progressBar.setProgress(value);
                if (statusText != null) {
                    String msg;
                    // Messages follow the animated value in bands of roughly 17 points; for
                    // example, 40 falls in 34–50 and shows "Checking subscription…". Once
                    // Cnt.text() has a known count, the count line replaces the message.
                    if (value <= 16)      msg = "Connecting to NovaStream…";
                    else if (value <= 33) msg = "Checking your account…";
                    else if (value <= 50) msg = "Checking subscription…";
                    else if (value <= 67) msg = "Setting up NovaStream – first time only";
                    else if (value <= 83) msg = "Loading channels…";
                    else if (value <= 95) msg = "Loading movies & series…";
                    else                  msg = "Please wait – don't touch the screen";
                    String c = Cnt.text();
                    statusText.setText(c != null ? c : msg);
                }
            } catch (Throwable ignored) {}
        }
    }
}
