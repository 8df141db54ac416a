package com.calderex.rem;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class Fx {

    // styles the title and buttons once the dialog is shown
    public static void b(final Dialog d) {
        if (d == null) return;
        d.setOnShowListener(new Fx$S(0));
    }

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
        if (d != null) d.setOnShowListener(new Fx$S(1));
        return d;
    }

    public static void sty(Button b, float den, boolean p) {
        if (b == null) return;
        GradientDrawable g = new GradientDrawable();
        g.setCornerRadius(12 * den);
        int col;
        if (p) { g.setColor(0xFFE5292A); col = 0xFFFFFFFF; }
        else { g.setColor(0xFF1D0B0E); g.setStroke((int) den, 0xFF5C1318); col = 0xFFE5292A; }
        b.setBackground(g);
        b.setBackgroundTintList(null);
        b.setTextColor(col);
        b.setMinWidth((int) (80 * den)); b.setMinimumWidth((int) (80 * den));
        b.setMinHeight((int) (40 * den)); b.setMinimumHeight((int) (40 * den));
        ViewGroup.LayoutParams lp = b.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
            int g2 = (int) (5 * den); m.setMargins(g2, 0, g2, 0); b.setLayoutParams(m);
        }
    }

    public static void walk(View v) {
        if (v instanceof Button) return;
        if (v instanceof TextView) { ((TextView) v).setTextColor(0xFFFFFFFF); return; }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0, n = vg.getChildCount(); i < n; i++) walk(vg.getChildAt(i));
        }
    }
}
