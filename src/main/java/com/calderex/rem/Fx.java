/*
 * Restyles alert dialogs as they appear by installing an S show listener. b uses mode 0, which
 * tints the title and styles the positive and negative buttons. fix uses mode 1, which also
 * whitens other text and, off TV devices, swaps the negative button for a round close button. Both
 * AndroidX and platform AlertDialogs are handled, and any failure is swallowed so the dialog still
 * shows.
 */
package com.calderex.rem;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class Fx {

    // styles the title and buttons once the dialog is shown
    public static void b(final Dialog d) {
        if (d == null) return;
        d.setOnShowListener(new S(0));
    }

    /**
     * Returns null for dialogs that are not AlertDialogs, and sty ignores null, so such dialogs
     * keep their buttons as they are.
     */
    public static Button btn(Dialog d, int w) {
        if (d instanceof AlertDialog)
            return ((AlertDialog) d).getButton(w);
        if (d instanceof android.app.AlertDialog)
            return ((android.app.AlertDialog) d).getButton(w);
        return null;
    }

    // like b, but also whitens the dialog text and, off TV, swaps the
    // negative button for a round close button in the top-right corner
    public static Dialog fix(Dialog d) {
        if (d != null) d.setOnShowListener(new S(1));
        return d;
    }

    /**
     * Sizes scale by den, the display density. At 2.0 the corner radius is 24 px, the minimum size
     * 160 by 80 px and each side margin 10 px. p selects the filled red style, otherwise a dark
     * outlined one with red text.
     */
    public static void sty(Button b, float den, boolean p) {
        if (b == null) return;
        GradientDrawable g = new GradientDrawable();
        g.setCornerRadius(12 * den);
        int col;
        if (p) { g.setColor(0xFFE5292A); col = 0xFFFFFFFF; }
        else { g.setColor(0xFF1D0B0E); g.setStroke((int) den, 0xFF5C1318); col = 0xFFE5292A; }
        b.setBackground(g);
        // Clearing the tint keeps a theme tint from recoloring the new background.
        b.setBackgroundTintList(null);
        b.setTextColor(col);
        b.setMinWidth((int) (80 * den)); b.setMinimumWidth((int) (80 * den));
        b.setMinHeight((int) (40 * den)); b.setMinimumHeight((int) (40 * den));
        ViewGroup.LayoutParams lp = b.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
            int gap = (int) (5 * den); m.setMargins(gap, 0, gap, 0); b.setLayoutParams(m);
        }
    }

    public static void walk(View v) {
        // Buttons are skipped so their colors stay as sty sets them.
        if (v instanceof Button) return;
        if (v instanceof TextView) { ((TextView) v).setTextColor(0xFFFFFFFF); return; }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0, n = vg.getChildCount(); i < n; i++) walk(vg.getChildAt(i));
        }
    }

    public static class C implements View.OnClickListener {
        Dialog d;
        public C(Dialog d) { this.d = d; }
        /**
         * cancel runs the dialog's cancel handling, as the back key would, and then dismisses it.
         */
        public void onClick(View v) { d.cancel(); }
    }

    public static class S implements DialogInterface.OnShowListener {
        int mode;
        public S(int mode) { this.mode = mode; }
        public void onShow(DialogInterface i) {
            try {
                final Dialog d = (Dialog) i;
                Context c = d.getContext();
                float den = c.getResources().getDisplayMetrics().density;
                boolean tv = c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
                View content = d.getWindow().getDecorView();
                // walk runs before the title tint, so the title ends up yellow rather than white.
                if (mode != 0)
                    Fx.walk(content);
                // use the app's solid dialog background when it exists
                Window w = d.getWindow();
                Resources rs = c.getResources();
                int bg = rs.getIdentifier("mv_dlg_solid", "drawable", c.getPackageName());
                // getIdentifier returns 0 when no such drawable is packaged, which leaves the
                // theme background in place.
                if (bg != 0) w.setBackgroundDrawableResource(bg);
                // tint the title, then style both buttons
                int tid = rs.getIdentifier("alertTitle", "id", "android");
                if (tid != 0) {
                    View title = d.findViewById(tid);
                    if (title instanceof TextView) ((TextView) title).setTextColor(0xFFFFC83D);
                }
                Button p = Fx.btn(d, AlertDialog.BUTTON_POSITIVE);
                Fx.sty(p, den, true);
                Button n = Fx.btn(d, AlertDialog.BUTTON_NEGATIVE);
                Fx.sty(n, den, false);
                // off TV, replace the negative button with a round close button
                // in the top-right corner
                if (mode != 0 && !tv && n != null) {
                    // The negative button is hidden rather than removed, and the close button
                    // cancels the dialog directly instead of clicking it.
                    n.setVisibility(View.GONE);
                    TextView x = new TextView(c);
                    x.setText("\u2716");
                    x.setTextColor(0xFFFFFFFF);
                    x.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    x.setGravity(Gravity.CENTER);
                    GradientDrawable cg = new GradientDrawable();
                    cg.setShape(GradientDrawable.OVAL);
                    cg.setColor(0xFF1D0B0E);
                    cg.setStroke((int) den, 0xFF5C1318);
                    x.setBackground(cg);
                    x.setOnClickListener(new C(d));
                    // The close button is a 34 dp circle 8 dp from the top and end edges of the
                    // decor view, e.g. 68 px and 16 px at density 2.0.
                    int s = (int) (34 * den);
                    FrameLayout.LayoutParams xp = new FrameLayout.LayoutParams(s, s, Gravity.TOP | Gravity.END);
                    int mg = (int) (8 * den);
                    xp.setMargins(0, mg, mg, 0);
                    ((ViewGroup) content).addView(x, xp);
                }
            } catch (Throwable t) {}
        }
    }
}
