/*
 * Drives the player and live screens from a remote control by reaching into the current activity
 * through reflection and runtime resource lookups instead of typed references. Private members
 * such as is_full, player, playerView, setFull and the episode methods are looked up by name, and
 * views are found by their id resource name, so a missing member or id makes a helper do nothing
 * or return false. Key handling runs through lk and pre for screen-specific moves, while post
 * moves focus by on-screen position when the framework's own search finds nothing. The mv_tips
 * preferences file is shared state: feat keeps the speed and screen-mode cycle positions there,
 * and sync and tipx keep counters that limit how often hints appear.
 */
package com.calderex.rem;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.milerix.ultra.R;
import com.calderex.kid.Kid;
import com.calderex.report.Rp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/** Static helpers that drive the player and live screens from the remote: key handling,
 * focus moves, playback features, and wiring of the player buttons and their hint labels. */
public class Dp {

    /**
     * Id resource name resolved with getIdentifier at each use, so the bar is optional in a
     * layout; a lookup result of 0 means the id does not exist.
     */
    private static final String NOW_BAR = "mv_now_bar";

    /** Sets the activity's is_full flag and calls its setFull method. */
    public static void full(Activity activity) {
        try {
            // getDeclaredField and getDeclaredMethod search only the activity's own class, not its
            // superclasses, so both members must be declared there. Any lookup or invocation
            // failure is swallowed and nothing happens. The flag is written first, so it is
            // already true while setFull runs.
            Field field_is_full = activity.getClass().getDeclaredField("is_full");
            field_is_full.setAccessible(true);
            field_is_full.setBoolean(activity, true);
            Method method = activity.getClass().getDeclaredMethod("setFull");
            method.setAccessible(true);
            method.invoke(activity);
        } catch (Throwable t) {}
    }

    /** Sets the progress of the mv_now_bar progress bar, if present. */
    public static void now(Activity activity, int time) {
        try {
            int tid = activity.getResources().getIdentifier(NOW_BAR, "id", activity.getPackageName());
            if (tid==0) return;
            ProgressBar bar = activity.findViewById(tid);
            if (bar!=null) {
                bar.setProgress(time);
            }
        } catch (Throwable t) {}
    }

    /** Calls the activity's next episode method for 4, its previous episode method otherwise. */
    public static void ep(Activity activity, int direction) {
        try {
            // Only 4 selects the next episode; 5 and every other value select the previous one,
            // which matches feat forwarding each action of 4 or more.
            String name = direction==4?"playNextEpisode":"playPreviousEpisode";
            Method method = activity.getClass().getDeclaredMethod(name);
            method.setAccessible(true);
            method.invoke(activity);
        } catch (Throwable t) {}
    }

    /** Runs a player feature: 0 audio track, 1 subtitles, 2 speed, 3 screen mode, 4 and 5 next and previous episode. */
    public static void feat(Activity activity, int action) {
        // Episode actions need no player, so they are forwarded before the player field is read.
        if (action>=4) { ep(activity, action); return; }
        try {
            Field field_player = activity.getClass().getDeclaredField("player");
            field_player.setAccessible(true);
            // The field value is cast to ExoPlayer; a missing field or a value of another type
            // throws and is caught, so the feature does nothing.
            Player player = (ExoPlayer) field_player.get(activity);
            if (player==null) return;
            // Actions 0 and 1 open the track selection dialog for the audio or text tracks of this
            // player, and return without touching preferences.
            if (action<2) {
                new TrackSelectionDialogBuilder(
                        activity,
                        action==0?"Audio Track":"Subtitles",
                        player,
                        action==0?C.TRACK_TYPE_AUDIO:C.TRACK_TYPE_TEXT)
                        .build()
                        .show();
                return;
            }

            SharedPreferences prefs = activity.getSharedPreferences("mv_tips", Context.MODE_PRIVATE);
            if (action==2) {
                // The stored index advances before use and wraps over five positions: 0 gives
                // 1.25x, 1 gives 1.5x, 2 gives 2x, 3 gives 0.75x, and 4 keeps the 1x default. With
                // nothing stored, the first press reads 0, stores 1 and plays at 1.5x; later
                // presses give 2x, 0.75x, 1x, 1.25x and then 1.5x again.
                int index = (prefs.getInt("spd",0)+1)%5;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("spd", index);
                // apply updates the in-memory preferences at once, so a quick second press already
                // reads the new index.
                editor.apply();
                float speed = 1f;
                if (index==0) speed = 1.25f;
                if (index==1) speed = 1.50f;
                if (index==2) speed = 2f;
                if (index==3) speed = 0.75f;
                player.setPlaybackSpeed(speed);
                // Float.toString drops trailing zeros, so 1.50f is shown as "Speed 1.5x".
                Kid.toast(activity, "Speed "+Float.toString(speed)+"x");

            } else {
                // Modes cycle 0 Fit, 1 Stretch, 2 Zoom; the stored value advances first, so the
                // first press with nothing stored chooses Stretch.
                int mode = (prefs.getInt("scr",0)+1)%3;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("scr", mode);
                editor.apply();
                int resize = AspectRatioFrameLayout.RESIZE_MODE_FIT;
                String label = "Screen: Fit";
                if (mode==1) { resize = AspectRatioFrameLayout.RESIZE_MODE_FILL; label = "Screen: Stretch"; }
                if (mode==2) { resize = AspectRatioFrameLayout.RESIZE_MODE_ZOOM; label = "Screen: Zoom"; }
                // If playerView is null, the stored mode still advances and the toast still shows,
                // but the resize mode is unchanged.
                Field field_playerView = activity.getClass().getDeclaredField("playerView");
                field_playerView.setAccessible(true);
                StyledPlayerView playerView = (StyledPlayerView) field_playerView.get(activity);
                if (playerView!=null) {
                    playerView.setResizeMode(resize);
                }
                Kid.toast(activity, label);
            }
        } catch (Throwable t) {}
    }

    /** Finds the first view in the tree whose class name ends with _youtube. */
    static View fy(View view) {
        // Depth-first, pre-order search: the given view is tested first, then each child subtree
        // in index order, and the first match is returned; null when nothing matches.
        if (view.getClass().getSimpleName().endsWith("_youtube")) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i<count; i++) {
                View result = fy(group.getChildAt(i));
                if (result!=null) return result;
            }
        }
        return null;
    }

    /** Handles remote keys on the inline (not full screen) live player screen. */
    static boolean lk(Activity activity, KeyEvent evt) {
        try {
            Class cls = activity.getClass();
            // Only an activity whose simple name is exactly LiveActivity, and only while is_full
            // is false, is handled here; returning false leaves the key to normal dispatch.
            if (!cls.getSimpleName().equals("LiveActivity")) return false;
            Field field_is_full = cls.getDeclaredField("is_full");
            field_is_full.setAccessible(true);
            boolean is_full = field_is_full.getBoolean(activity);
            if (is_full) return false;
            View focus = activity.getCurrentFocus();
            if (focus==null) return false;
            int code = evt.getKeyCode();
            int focused = focus.getId();
            // While the player frame has focus, LEFT goes to the channel list, DOWN goes into the
            // button row, CENTER or ENTER enters full screen, and RIGHT is consumed so focus
            // cannot leave the frame to the right.
            if (focused==R.id.player_view) {
                if (code==KeyEvent.KEYCODE_DPAD_LEFT) {
                    View channelList = activity.findViewById(R.id.recycler_channel);
                    if (channelList!=null) {
                        channelList.requestFocus();
                        return true;
                    }
                    return false;
                }
                if (code==KeyEvent.KEYCODE_DPAD_DOWN) {
                    View catchUp = activity.findViewById(R.id.btn_catch_up);
                    if (catchUp!=null) {
                        // The favourite and search buttons are made focusable together with
                        // catch-up, so once focus lands on catch-up the neighbouring row buttons
                        // can be reached by the normal focus search.
                        View fav = activity.findViewById(R.id.btn_fav);
                        if (fav!=null) {
                            fav.setFocusable(true);
                        }
                        View search = activity.findViewById(R.id.btn_search);
                        if (search!=null) {
                            search.setFocusable(true);
                        }
                        catchUp.setFocusable(true);
                        catchUp.requestFocus();
                        return true;
                    }
                    return false;
                }
                if (code==KeyEvent.KEYCODE_DPAD_CENTER
                        || code==KeyEvent.KEYCODE_ENTER) {
                    // Only the first press of a held key enters full screen; repeats are still
                    // consumed so they do not reach the player.
                    if (evt.getRepeatCount()==0) {
                        full(activity);
                    }
                    return true;
                }
                if (code==KeyEvent.KEYCODE_DPAD_RIGHT) return true;
            } else if (code==KeyEvent.KEYCODE_DPAD_UP) {
                // UP from any of the three row buttons returns focus to the player frame; other
                // keys on these buttons fall through to normal dispatch.
                if (focused==R.id.btn_catch_up || focused==R.id.btn_fav || focused==R.id.btn_search) {
                    return toScreen(activity);
                }
            }
        } catch (Throwable t) {}
        return false;
    }

    /**
     * Makes the player frame focusable before asking for focus, because requestFocus fails on a
     * non-focusable view. Returns the requestFocus result, or false when the frame is absent or an
     * error occurs.
     */
    public static boolean toScreen(Activity activity) {
        try {
            View player = activity.findViewById(R.id.player_view);
            if (player!=null) {
                player.setFocusable(true);
                return player.requestFocus();
            }
        } catch (Throwable t) {}
        return false;
    }

    /** Whether the activity is a player screen or the live screen in full screen mode. */
    public static boolean lp(Activity activity) {
        try {
            Class cls = activity.getClass();
            String name = cls.getSimpleName();
            // Any activity whose simple name contains Player counts, whatever its state;
            // LiveActivity counts only while its is_full field is true.
            if (name.contains("Player")) return true;
            if (name.equals("LiveActivity")) {
                Field field_is_full = cls.getDeclaredField("is_full");
                field_is_full.setAccessible(true);
                return field_is_full.getBoolean(activity);
            }
        } catch (Throwable t) {}
        return false;
    }

    /** Opens the audio track dialog when the btn_full_search view is clicked. */
    public static boolean mclick(Activity activity, View v) {
        try {
            // Whatever its id name suggests, a click on btn_full_search opens the audio track
            // dialog (feat action 0) and is reported as handled.
            int searchId = activity.getResources().getIdentifier("btn_full_search", "id", activity.getPackageName());
            if (searchId==v.getId()) {
                feat(activity, 0);
                return true;
            }
        } catch (Throwable t) {}
        return false;
    }

    /**
     * True for the live screen, or for a screen whose simple name contains Player and whose layout
     * has a btn_mvreport view; false otherwise and on any failure.
     */
    public static boolean noFloat(Activity activity) {
        try {
            String name = activity.getClass().getSimpleName();
            if (name.equals("LiveActivity")) return true;
            return name.contains("Player") && wid(activity, "btn_mvreport")!=null;
        } catch (Throwable t) {}
        return false;
    }

    /** When the normal focus search finds nothing, moves focus to the nearest visible focusable in the key's direction. */
    public static boolean post(Activity activity, KeyEvent evt) {
        try {
            View focus = activity.getCurrentFocus();
            if (focus==null) return false;
            // Focus inside a WebView is never redirected here.
            if (focus instanceof WebView) return false;
            int code = evt.getKeyCode();
            int dir = 0;
            if (code==KeyEvent.KEYCODE_DPAD_UP) dir = View.FOCUS_UP;
            else if (code==KeyEvent.KEYCODE_DPAD_DOWN) dir = View.FOCUS_DOWN;
            else if (code==KeyEvent.KEYCODE_DPAD_LEFT) dir = View.FOCUS_LEFT;
            else if (code==KeyEvent.KEYCODE_DPAD_RIGHT) dir = View.FOCUS_RIGHT;
            else return false;
            // Takes over only when the framework's search finds nothing or returns the focused
            // view itself; otherwise returning false lets normal dispatch move focus.
            View next = focus.focusSearch(dir);
            if (next!=null && next!=focus) return false;
            Rect focusRect = new Rect();
            // Candidates are compared by their on-screen centres, so a focused view with no
            // visible area gives no starting point.
            if (!focus.getGlobalVisibleRect(focusRect)) return false;
            int cx = focusRect.centerX();
            int cy = focusRect.centerY();
            ArrayList<View> list = new ArrayList<>();
            activity.getWindow().getDecorView().addFocusables(list, dir);
            View best = null;
            int bestScore = Integer.MAX_VALUE;
            for (View candidate : list) {
                if (candidate==focus) continue;
                // The focused view itself, hidden views and views with no visible area are
                // skipped.
                if (!candidate.isShown()) continue;
                Rect candidateRect = new Rect();
                if (!candidate.getGlobalVisibleRect(candidateRect)) continue;
                int dx = candidateRect.centerX()-cx;
                int dy = candidateRect.centerY()-cy;
                boolean valid = false;
                int primary = 0;
                int secondary = 0;
                // A candidate counts only when its centre lies strictly beyond the focused centre
                // in the key's direction; primary is the distance along that direction and
                // secondary the distance across it.
                if (dir==View.FOCUS_UP) { if (dy<0) { valid = true; primary = -dy; secondary = Math.abs(dx); } }
                else if (dir==View.FOCUS_DOWN) { if (dy>0) { valid = true; primary = dy; secondary = Math.abs(dx); } }
                else if (dir==View.FOCUS_LEFT) { if (dx<0) { valid = true; primary = -dx; secondary = Math.abs(dy); } }
                else if (dir==View.FOCUS_RIGHT) { if (dx>0) { valid = true; primary = dx; secondary = Math.abs(dy); } }
                if (!valid) continue;
                // Off-axis distance weighs double
                int score = primary + secondary*2;
                // Example for UP from a centre at (500,400): a view centred at (530,300) scores
                // 100+30*2=160, and one at (420,340) scores 60+80*2=220, so the first wins
                // although it is farther up. The strict less-than keeps the earliest listed
                // candidate on a tie.
                if (score<bestScore) { bestScore = score; best = candidate; }
            }
            // Returns the requestFocus result; false when no candidate lies in that direction.
            if (best!=null) return best.requestFocus();
        } catch (Throwable t) {}
        return false;
    }

    /** Handles keys before dispatch: live screen keys, then focus moves to and from the YouTube view on the home screen. */
    public static boolean pre(Activity activity, KeyEvent evt) {
        try {
            // Live screen keys come first; a key consumed by lk is never examined for the home
            // screen.
            if (lk(activity, evt)) return true;
            Class cls = activity.getClass();
            if (!cls.getSimpleName().equals("HomeActivity")) return false;
            int code = evt.getKeyCode();
            View decor = activity.getWindow().getDecorView();
            // The whole window tree is searched again on each key.
            View youtube = fy(decor);
            if (youtube==null || !youtube.isShown()) return false;
            View focus = activity.getCurrentFocus();
            if (code==KeyEvent.KEYCODE_DPAD_UP) {
                if (focus!=null && focus!=youtube) {
                    int[] a = new int[2];
                    int[] b = new int[2];
                    focus.getLocationOnScreen(a);
                    youtube.getLocationOnScreen(b);
                    // UP jumps to the YouTube view only when the focused view's top edge is at or
                    // below the YouTube view's bottom edge. Example: YouTube top 100 and height
                    // 300 give a bottom of 400, so a view with top 420 jumps and one with top 380
                    // does not.
                    if (a[1]>=b[1]+youtube.getHeight()) return youtube.requestFocus();
                }
            } else if (code==KeyEvent.KEYCODE_DPAD_DOWN) {
                if (focus==youtube) {
                    // DOWN from the YouTube view goes to ly_live; other keys, or focus elsewhere,
                    // fall through with false.
                    View home = decor.findViewById(R.id.ly_live);
                    if (home!=null) return home.requestFocus();
                }
            }
        } catch (Throwable t) {}
        return false;
    }

    /** Styles a text view as a report option row. */
    public static void row(Activity activity, TextView row) {
        try {
            Resources resources = activity.getResources();
            // The background is optional and found by name. Sizes are dp values multiplied by the
            // display density and truncated: 24dp at density 1.5 gives 36px.
            int bg = resources.getIdentifier("mv_rp_row", "drawable", activity.getPackageName());
            if (bg!=0) row.setBackgroundResource(bg);
            float d = resources.getDisplayMetrics().density;
            int padX = (int) (24*d);
            int padY = (int) (14*d);
            row.setPadding(padX, padY, padX, padY);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // These are LinearLayout parameters, so the row's spacing works as set only inside a
            // LinearLayout parent.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int gap = (int) (4*d);
            lp.setMargins(0, gap, 0, gap);
            row.setLayoutParams(lp);
        } catch (Throwable t) {}
    }

    /** Updates the player frame and now bar for full screen or inline mode, and in full screen shows a hint pill a limited number of times. */
    public static void sync(Activity activity, boolean full) {
        try {
            // Inline mode draws the mv_focus_ring drawable over the player frame; full screen
            // clears that foreground.
            FrameLayout holder = activity.findViewById(R.id.player_view);
            if (holder!=null) {
                if (full) holder.setForeground(null);
                else {
                    Resources resources = activity.getResources();
                    int ring = resources.getIdentifier("mv_focus_ring", "drawable", activity.getPackageName());
                    if (ring!=0) holder.setForeground(resources.getDrawable(ring));
                }
            }
            int id = activity.getResources().getIdentifier(NOW_BAR, "id", activity.getPackageName());
            if (id!=0) {
                View nowBar = activity.findViewById(id);
                if (nowBar!=null) nowBar.setVisibility(full?View.GONE:View.VISIBLE);
            }
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            // Any pill left from an earlier call is removed first, so repeated calls never stack
            // pills and leaving full screen clears it.
            View old = decor.findViewWithTag("mv_more");
            if (old!=null) decor.removeView(old);
            if (!full) return;
            SharedPreferences prefs = activity.getSharedPreferences("mv_tips", Context.MODE_PRIVATE);
            int shown = prefs.getInt("fs_pill", 0);
            // The counter is raised before the pill is built, so the pill appears on at most ten
            // full-screen entries; after that, only the frame and now bar are updated.
            if (shown>=10) return;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("fs_pill", shown+1);
            editor.apply();
            float d = activity.getResources().getDisplayMetrics().density;
            TextView pill = new TextView(activity);
            pill.setTag("mv_more");
            pill.setText("▼  Press DOWN for Audio, Subtitles and Report");
            pill.setTextColor(0xFFFFFFFF);
            pill.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            pill.setTypeface(null, Typeface.BOLD);
            int padX = (int) (18*d);
            int padY = (int) (8*d);
            pill.setPadding(padX, padY, padX, padY);
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(20*d);
            gd.setColor(0xFFE5292A);
            gd.setStroke(2, 0xFFFFFFFF);
            pill.setBackground(gd);
            // Placed bottom-centred in the decor view, 120dp above the bottom edge.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
            lp.setMargins(0, 0, 0, (int) (120*d));
            decor.addView(pill, lp);
            pill.setElevation(10*d);
            // Rm removes the pill after five seconds if it is still attached; a later sync call
            // removes it sooner through its tag.
            pill.postDelayed(new Rm(pill), 5000);
        } catch (Throwable t) {}
    }

    public static void tip(Activity activity) {

    }

    /** Shows a long toast until it has been shown maxShows times, counting under prefKey in the mv_tips prefs. */
    public static void tipx(Activity activity, String prefKey, String message, int maxShows) {
        try {
            SharedPreferences prefs = activity.getSharedPreferences("mv_tips", Context.MODE_PRIVATE);
            // Each call that shows the toast raises the count: with maxShows 3 it shows on the
            // first three calls, and with 0 or less it never shows.
            int shown = prefs.getInt(prefKey, 0);
            if (shown>=maxShows) return;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(prefKey, shown+1);
            editor.apply();
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        } catch (Throwable t) {}
    }

    /** Pairs the player buttons with their mlb_ hint labels. */
    public static void tl(Activity activity) {
        // Each pair is wired independently; buttons or labels missing from the layout are skipped.
        tl1(activity, "btn_audio");
        tl1(activity, "btn_sub");
        tl1(activity, "btn_resolution");
        tl1(activity, "btn_fav");
        tl1(activity, "btn_info");
        tl1(activity, "btn_mv_prev");
        tl1(activity, "btn_mv_next");
    }

    /** Shows the button's mlb_ label while the button has focus or briefly after a touch. */
    public static void tl1(Activity activity, String buttonName) {
        try {
            // The label's id name is "mlb_" plus the button name, for example mlb_btn_audio; both
            // views must exist.
            View label = wid(activity, "mlb_"+buttonName);
            if (label==null) return;
            View button = wid(activity, buttonName);
            if (button==null) return;
            Tl toggle = new Tl(label);
            // One Tl instance serves both listeners, so focus and touch share the same label and
            // hide timer. Any listeners already set for these events are replaced.
            button.setOnFocusChangeListener(toggle);
            button.setOnTouchListener(toggle);
        } catch (Throwable t) {}
    }

    /** Moves focus to the report image, if present. */
    public static void toReport(Activity activity) {
        try {
            // Does nothing when image_mvreport is not in the layout.
            int id = activity.getResources().getIdentifier("image_mvreport", "id", activity.getPackageName());
            if (id==0) return;
            View view = activity.findViewById(id);
            if (view!=null) view.requestFocus();
        } catch (Throwable t) {}
    }

    /** Wires the hint labels, feature buttons and report button of the current screen. */
    public static void wire(Activity activity) {
        tl(activity);
        wid(activity, "image_mvreport");
        // Button-to-action mapping for feat: next 4, previous 5, audio 0, subtitles 1, speed 2,
        // screen 3; missing buttons are skipped.
        wf(activity, "btn_mv_next", 4);
        wf(activity, "btn_mv_prev", 5);
        wf(activity, "btn_cu_audio", 0);
        wf(activity, "btn_cu_sub", 1);
        wf(activity, "btn_cu_speed", 2);
        wf(activity, "btn_cu_screen", 3);
        View rp = wid(activity, "btn_mvreport");
        if (rp!=null) rp.setOnClickListener(new Rp.Click(activity));
    }

    /**
     * Attaches a Feat listener for the given action to the named button when it exists.
     */
    public static void wf(Activity activity, String buttonName, int action) {
        View view = wid(activity, buttonName);
        if (view!=null) view.setOnClickListener(new Feat(activity, action));
    }

    /** Finds a view by its id resource name. */
    public static View wid(Activity activity, String name) {
        try {
            // getIdentifier returns 0 for an unknown name, and any exception also yields null.
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            if (id==0) return null;
            View view = activity.findViewById(id);
            if (view!=null) return view;
        } catch (Throwable t) {}
        return null;
    }

    /**
     * Click listener that keeps the activity and action and forwards each click to feat.
     */
    public static final class Feat implements View.OnClickListener {
        Activity activity;
        int action;
        public Feat(Activity activity, int action) { this.activity = activity; this.action = action; }
        @Override public void onClick(View v) { Dp.feat(activity, action); }
    }

    /**
     * Runnable that removes the view from its current parent; a view that is already detached is
     * left as it is.
     */
    public static final class Rm implements Runnable {
        View view;

        public Rm(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            try {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            } catch (Throwable t) {}
        }
    }

    /**
     * Shows the label while the button has focus and hides it when focus is lost; a touch shows it
     * and starts a two-second hide timer.
     */
    public static final class Tl implements View.OnFocusChangeListener, View.OnTouchListener, Runnable {
        View view;
        public Tl(View view) { this.view = view; }
        @Override
        public void onFocusChange(View v, boolean has) { view.setVisibility(has?View.VISIBLE:View.GONE); }
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            view.setVisibility(View.VISIBLE);
            // Dropping the pending run before posting restarts the timer, so the label stays 2000
            // ms after the latest touch.
            view.removeCallbacks(this);
            view.postDelayed(this, 2000);
            // Returning false leaves the touch unconsumed, so the button still gets its normal
            // click handling.
            return false;
        }
        @Override
        public void run() { view.setVisibility(View.GONE); }
    }
}
