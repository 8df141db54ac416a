/*
 * Shows a small centered overlay on a player screen that reports what the player is doing and the
 * current download rate, and nudges a stalled player back into motion. attach builds the TextView
 * once per window, stores a starting TrafficStats byte count and time in the shared statics, and
 * posts a Tick to the main looper one second later. Each Tick reruns every second on the main
 * thread: it computes the rate from the shared counters, passes the player to watchdog if one is
 * found, then shows or hides the overlay depending on whether the player is playing. watchdog
 * keeps its own byte counter and two streak counters across calls, so its thresholds count ticks
 * of about one second.
 */
package com.calderex.netspeed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.calderex.net.Wd;
import com.calderex.report.Rp.Kick;

public class NetSpeed {

    /**
     * Total received bytes and wall-clock time at the previous sample; attach seeds them and each
     * Tick replaces them, so every attached overlay shares one sampling window.
     */
    static long lastRxBytes = 0;
    static long lastTime = 0;

    public static void attach(final Activity activity) {
        try {
            Window window = activity.getWindow();
            if (window == null) return;
            View decor = window.getDecorView();
            if (!(decor instanceof ViewGroup)) return;
            ViewGroup root = (ViewGroup) decor;
            // The tag search walks the whole decor tree, which includes the player view, so
            // resuming the same window again adds neither a second overlay nor a second Tick loop.
            if (root.findViewWithTag("mv_netspeed") != null) return;

            float d = activity.getResources().getDisplayMetrics().density;

            // ── Find StyledPlayerView ────────────────────────────
            View playerView = null;
            // The player is looked up by the resource name player_view in the app's own package;
            // getIdentifier returns 0 when no such id exists, which leaves pv null and puts the
            // overlay on the decor root.
            int pvId = activity.getResources().getIdentifier(
                "player_view", "id", activity.getPackageName());
            if (pvId != 0) playerView = activity.findViewById(pvId);

            final View pv = playerView;

            // ── Overlay TextView, centered ───────────────────────
            final TextView tv = new TextView(activity);
            tv.setTag("mv_netspeed");
            tv.setGravity(Gravity.CENTER);
            tv.setText("⬇ …");
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setLineSpacing(3, 1.0f);

            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xA60A1220);                    // translucent dark blue
            bg.setCornerRadius(14 * d);
            bg.setStroke((int) (1 * d), 0x99028BF8);
            tv.setBackground(bg);

            int px = (int) (14 * d);
            int py = (int) (6 * d);
            tv.setPadding(px, py, px, py);
            // Starts hidden; the first Tick decides whether it appears.
            tv.setVisibility(View.GONE);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;                // centered in the parent

            // Inside the player's FrameLayout the overlay is centered over the video; any other
            // kind of view, or none, falls back to the window's decor root.
            ViewGroup attachTo = (pv != null && pv instanceof FrameLayout)
                ? (ViewGroup) pv : root;
            attachTo.addView(tv, lp);

            // Reseeding here means the first Tick measures only the second after attach, not
            // traffic left over from an earlier overlay.
            lastRxBytes = TrafficStats.getTotalRxBytes();
            lastTime    = System.currentTimeMillis();

            final Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(new Tick(h, tv, pv), 1000);

        } catch (Throwable ignored) {}
    }

    /**
     * One-second polling loop for a single overlay; it reschedules itself only at the end of run,
     * so any early return or exception stops the loop for good.
     */
    public static final class Tick implements Runnable {
        final Handler handler;
        final TextView textView;
        final View playerView;

        public Tick(Handler handler, TextView textView, View playerView) {
            this.handler = handler;
            this.textView = textView;
            this.playerView = playerView;
        }

        @Override
        public void run() {
            try {
                // Stops once the overlay is detached or its Activity destroyed; the cast relies on
                // attach having built the TextView with an Activity context.
                if (textView.getParent() == null || ((Activity) textView.getContext()).isDestroyed()) {
                    return;
                }
                long totalRxBytes = TrafficStats.getTotalRxBytes();
                long currentTimeMillis = System.currentTimeMillis();
                long prevRxBytes = NetSpeed.lastRxBytes;
                long prevTime = NetSpeed.lastTime;
                NetSpeed.lastRxBytes = totalRxBytes;
                NetSpeed.lastTime = currentTimeMillis;
                long elapsedMs = currentTimeMillis - prevTime;
                long rxDelta = totalRxBytes - prevRxBytes;
                long mbpsWhole = 0;
                long mbpsTenth = 0;
                // A zero or negative interval or a negative byte delta leaves the rate at 0.0,
                // which also hides the speed line below.
                if (elapsedMs > 0 && rxDelta >= 0) {
                    // bytes per second -> tenths of a megabit per second
                    long tenthsMbps = rxDelta * 1000 / elapsedMs * 8 / 100000;
                    // Example: 1,250,000 bytes in 1000 ms gives 1,250,000 B/s, then 10,000,000
                    // bit/s, then 100 tenths, split here into 10 and 0 for 10.0 Mbps; each integer
                    // division truncates, so rates under 0.1 Mbps read as zero.
                    mbpsWhole = tenthsMbps / 10;
                    mbpsTenth = tenthsMbps % 10;
                }
                // Shown unless a player is found and actually playing
                boolean isBusyBuffering = true;

                View view = this.playerView;
                int playbackState = 0;
                if (view != null) {
                    // The cast expects player_view to be a StyledPlayerView; otherwise the
                    // exception is swallowed and the loop ends.
                    StyledPlayerView playerView = (StyledPlayerView) view;
                    Player player = playerView.getPlayer();
                    if (player != null) {
                        // watchdog runs once per tick, which is what makes its streak counters
                        // measure seconds.
                        NetSpeed.watchdog(player);
                        playbackState = player.getPlaybackState();
                        isBusyBuffering = !player.isPlaying();
                    }
                }
                if (!isBusyBuffering) {
                    textView.setVisibility(View.GONE);
                } else {
                    // READY but not playing reads as preparing, IDLE as connecting, and anything
                    // else as loading; with no player the state stays 0, which matches neither
                    // READY nor IDLE.
                    String str = playbackState == Player.STATE_READY ? "Preparing playback…" : playbackState == Player.STATE_IDLE ? "Connecting to server…" : "Loading video…";
                    int retries = Wd.n;
                    // The suffix appears only while Wd.n is positive; the total of 3 is fixed
                    // text, not read from Wd.
                    if (retries > 0) str += " · retry " + retries + " of 3";

                    StringBuilder sb = new StringBuilder();
                    sb.append("NOVA TV\n");
                    sb.append(str);
                    // The speed line is left out when the rate truncates to 0.0.
                    if (mbpsWhole != 0 || mbpsTenth != 0) {
                        sb.append("\n⬇ ");
                        sb.append(mbpsWhole);
                        sb.append(".");
                        sb.append(mbpsTenth);
                        sb.append(" Mbps");
                    }
                    textView.setText(sb.toString());
                    textView.setVisibility(View.VISIBLE);
                }
                // Reached only after a full pass without an exception.
                this.handler.postDelayed(this, 1000);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * watchdogRxBytes starts at 0, so the first call's delta is the whole received total and
     * cannot count as a quiet tick; stuckCount and lowRxCount are consecutive-tick streaks,
     * cleared whenever the player leaves the matching condition.
     */
    static long watchdogRxBytes = 0;
    static int stuckCount = 0;
    static int lowRxCount = 0;

    static void watchdog(Player player) {
        if (player == null) return;
        try {
            long now = TrafficStats.getTotalRxBytes();
            long delta = now - watchdogRxBytes;
            watchdogRxBytes = now;
            int state = player.getPlaybackState();

            if (state == Player.STATE_READY) {
                if (!player.isPlaying() && player.getPlayerError() == null) {
                    // A known positive duration or a paused player counts as a normal pause and
                    // clears both streaks; only a READY, play-requested, not-playing player
                    // without a positive duration keeps counting.
                    if (player.getDuration() > 0 || !player.getPlayWhenReady()) {
                        stuckCount = 0;
                        lowRxCount = 0;
                        return;
                    }
                    stuckCount++;
                    // On the fifth such tick in a row the streak resets and the player is stopped
                    // and prepared again to restart loading.
                    if (stuckCount >= 5) {
                        stuckCount = 0;
                        if (player.getPlayWhenReady()) {
                            player.stop();
                            player.prepare();
                        } else {
                            player.play();
                        }
                    }
                    return;
                }
                stuckCount = 0;
                lowRxCount = 0;
            } else {
                if (player.getPlayWhenReady() && player.getPlayerError() == null) {
                    if (state == Player.STATE_BUFFERING || state == Player.STATE_IDLE) {
                        // Fewer than 2048 bytes received device-wide since the previous call
                        // counts as a quiet tick; more traffic falls through and clears both
                        // streaks.
                        if (delta < 2048) {
                            lowRxCount++;
                            // On the fourth quiet tick in a row the streak resets and a Kick runs
                            // on its own thread; if media is loaded, an IDLE player is simply
                            // prepared again, while a buffering one is stopped, prepared and sent
                            // back to its old position.
                            if (lowRxCount >= 4) {
                                lowRxCount = 0;
                                new Thread(new Kick()).start();
                                if (player.getMediaItemCount() > 0) {
                                    if (player.getPlaybackState() == Player.STATE_IDLE) {
                                        player.prepare();
                                    } else {
                                        // The position is read before stop so the reload can seek
                                        // back to it; a position of 0 skips the seek.
                                        long prevPos = player.getCurrentPosition();
                                        player.stop();
                                        player.prepare();
                                        if (prevPos > 0) {
                                            player.seekTo(prevPos);
                                        }
                                    }
                                }
                            }
                            return;
                        }
                    }
                }
                // A player error, a paused request, ENDED state or healthy traffic all land here
                // and clear both streaks.
                stuckCount = 0;
                lowRxCount = 0;
            }
        } catch (Throwable ignored) {
        }
    }
}
