/*
 * Overlays an empty-state placeholder on the foreground activity's main list while that list has
 * no items. start posts a P runnable, which calls tick every 1300 ms until the activity finishes.
 * Each tick looks for a large visible RecyclerView. When there is none, or it has items, the
 * placeholder is hidden and the shared counter reset. Otherwise show builds the placeholder once
 * and lays it over the list's bounds inside the content view.
 */
package com.calderex.rem;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class Em {

    /**
     * Counts consecutive empty ticks. Being static, one count is shared by every polled activity,
     * so a reset from any of them restarts the wait for all.
     */
    static int emptyTicks = 0;

    /**
     * Bold labels get white text and others a pale tint; both are centered with 16 dp side
     * padding.
     */
    static TextView label(Context c, String t, boolean bold, float sp) {
        TextView v = new TextView(c);
        v.setText(t); v.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        v.setGravity(Gravity.CENTER);
        if (bold) { v.setTypeface(null, Typeface.BOLD); v.setTextColor(0xFFFFFFFF); }
        else v.setTextColor(0xFFFFD9DC);
        int p = Cd.dp(c, 16); v.setPadding(p, 0, p, 0);
        return v;
    }

    /**
     * Children go in as image, title, hint, and show relies on the title and hint sitting at
     * indices 1 and 2. tick finds the box again through its tag.
     */
    static LinearLayout build(Activity a) {
        LinearLayout box = new LinearLayout(a);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setTag("mv_empty");
        ImageView img = new ImageView(a);
        img.setImageResource(Cue.resourceId(a, "ic_empty_box", "drawable"));
        int size = Cd.dp(a, 100);
        box.addView(img, new LinearLayout.LayoutParams(size, size));
        TextView title = label(a, "", true, 20);
        TextView hint = label(a, "", false, 13);
        int m = Cd.dp(a, 8); title.setPadding(0, m, 0, m);
        box.addView(title); box.addView(hint);
        return box;
    }

    // First shown RecyclerView that is at least a third of the screen in width and height.
    static View find(View v, int sw, int sh) {
        // A RecyclerView that fails these checks ends the search in its branch, so lists nested
        // inside it are never examined.
        if (v instanceof RecyclerView) {
            if (!v.isShown()) return null;
            // Multiplying by 3 avoids division. On a 1080 by 2340 screen, a list 360 wide and 780
            // tall qualifies; one 359 wide does not.
            return (v.getWidth() * 3 >= sw && v.getHeight() * 3 >= sh) ? v : null;
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0, n = vg.getChildCount(); i < n; i++) {
                View r = find(vg.getChildAt(i), sw, sh);
                if (r != null) return r;
            }
        }
        return null;
    }

    static void hide(View b) {
        if (b != null && b.getVisibility() != View.GONE) b.setVisibility(View.GONE);
    }

    /**
     * which 0 yields the title and any other value the hint, matched by substring of the
     * activity's simple name in this order. A name containing both Search and Live gets the search
     * text.
     */
    static String txt(String cls, int which) {
        if (which == 0) {
            if (cls.contains("Search")) return "No results found";
            if (cls.contains("CatchUp")) return "No catch-up programmes";
            if (cls.contains("Live")) return "No channels here yet";
            if (cls.contains("Movie")) return "No movies here yet";
            if (cls.contains("Series") || cls.contains("Season")) return "No series here yet";
            return "Nothing here yet";
        }
        if (cls.contains("Search")) return "Try a different word or check the spelling.";
        if (cls.contains("CatchUp")) return "This channel has no recorded programmes yet.";
        return "Pick another category, refresh the playlist, or add favourites with the heart button.";
    }

    static void show(Activity a, ViewGroup dv, View found, View box) {
        // A null box means this content view has no placeholder yet. It is added full size, then
        // resized below, and both texts are rewritten on every call.
        if (box == null) { box = build(a); dv.addView(box, new FrameLayout.LayoutParams(-1, -1)); }
        LinearLayout b = (LinearLayout) box;
        String cls = a.getClass().getSimpleName();
        ((TextView) b.getChildAt(1)).setText(txt(cls, 0));
        ((TextView) b.getChildAt(2)).setText(txt(cls, 1));
        int[] foundLoc = new int[2], decorLoc = new int[2];
        found.getLocationOnScreen(foundLoc); dv.getLocationOnScreen(decorLoc);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) b.getLayoutParams();
        lp.width = found.getWidth(); lp.height = found.getHeight();
        // Margins are the list's screen position minus the content view's. A list at y 300 under
        // content starting at y 80 gets a top margin of 220.
        lp.leftMargin = foundLoc[0] - decorLoc[0]; lp.topMargin = foundLoc[1] - decorLoc[1];
        lp.gravity = Gravity.TOP | Gravity.LEFT; b.setLayoutParams(lp);
        b.setVisibility(View.VISIBLE);
    }

    public static void tick(Activity a) {
        try {
            // Losing focus skips the tick without touching the counter, so a dialog over the list
            // pauses the count rather than restarting it.
            if (!a.hasWindowFocus()) return;
            DisplayMetrics dm = a.getResources().getDisplayMetrics();
            int sw = dm.widthPixels, sh = dm.heightPixels;
            View found = find(a.getWindow().getDecorView(), sw, sh);
            View content = a.findViewById(android.R.id.content);
            if (!(content instanceof ViewGroup)) return;
            ViewGroup dv = (ViewGroup) content;
            View box = dv.findViewWithTag("mv_empty");
            if (found == null) { hide(box); emptyTicks = 0; return; }
            int n = ((RecyclerView) found).getAdapter() != null ?
                ((RecyclerView) found).getAdapter().getItemCount() : 0;
            if (n > 0) { hide(box); emptyTicks = 0; return; }
            // show the placeholder only after the list stayed empty for three ticks in a row
            if (++emptyTicks < 3) return;
            // The third empty tick comes about 2.6 s after the first. The count keeps rising while
            // the list stays empty, so show reruns each tick and follows the list's bounds.
            show(a, dv, found, box);
        } catch (Throwable t) {}
    }

    public static void start(Activity a) {
        try {
            final View dv = a.getWindow().getDecorView();
            // Any existing tag on the decor view stops here, so polling starts at most once per
            // window.
            if (dv.getTag() != null) return;
            dv.setTag("mv_poll");
            dv.postDelayed(new P(a), 1300);
        } catch (Throwable t) {}
    }

    public static class P implements Runnable {
        Activity a;
        public P(Activity a) { this.a = a; }
        public void run() {
            try {
                if (a.isFinishing()) return;
                Em.tick(a);
                a.getWindow().getDecorView().postDelayed(this, 1300);
            } catch (Throwable t) {}
        }
    }
}
