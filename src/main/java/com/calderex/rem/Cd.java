/*
 * Styles dialogs and text fields in code: a rounded gradient card behind the dialog window, white
 * title and message text, pill-shaped outlined buttons and a translucent rounded field background.
 * All sizes pass through dp, so they scale with screen density.
 */
package com.calderex.rem;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Cd {

    /**
     * Converts dp to pixels by multiplying by the display density and truncating; at density 2.75,
     * 20 dp gives 55 px.
     */
    static int dp(Context c, float v) {
        return (int) (v * c.getResources().getDisplayMetrics().density);
    }

    static GradientDrawable card(Context c) {
        GradientDrawable bg = new GradientDrawable();
        int[] colors = { 0xFFC8101E, 0xFF6E0812 };
        bg.setColors(colors);
        bg.setCornerRadius(dp(c, 20));
        bg.setStroke(dp(c, 2), 0xFFFFFFFF);
        return bg;
    }

    static void pill(Button b, boolean contained) {
        if (b == null) return;
        Context c = b.getContext();
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(c, 50));
        // Only the contained (positive) button gets a translucent fill; the others stay
        // transparent and show just the white outline.
        bg.setColor(contained ? 0x33FFFFFF : 0x00000000);
        bg.setStroke(dp(c, 2), 0xFFFFFFFF);

        b.setBackground(bg);
        // Clearing the tint list keeps a theme tint from recoloring the custom drawable.
        b.setBackgroundTintList(null);

        b.setTextColor(0xFFFFFFFF);
        b.setAllCaps(false);

        b.setTextSize(17);
        b.setAllCaps(true);
    }

    static void white(Dialog d, String id) {
        // Looks up framework ids by name in the "android" package; 0 means the id does not exist,
        // and views that are not text views are skipped.
        int resId = d.getContext().getResources().getIdentifier(id, "id", "android");
        if (resId != 0) {
            View v = d.findViewById(resId);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(0xFFFFFFFF);
            }
        }
    }

    public static void skin(Dialog d) {
        // Every failure is swallowed, so skinning errors never reach the caller.
        try {
            if (d == null) return;
            Context c = d.getContext();
            Window w = d.getWindow();
            GradientDrawable g = card(c);

            if (w != null) {
                w.setBackgroundDrawable(g);
            }

            white(d, "alertTitle");
            white(d, "message");

            pill(Fx.btn(d, Dialog.BUTTON_POSITIVE), true);
            pill(Fx.btn(d, Dialog.BUTTON_NEGATIVE), false);
            pill(Fx.btn(d, Dialog.BUTTON_NEUTRAL), false);
        } catch (Throwable t) {
            // swallow silently
        }
    }

    public static void edit(EditText e) {
        if (e == null) return;
        Context c = e.getContext();
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x40000000);
        bg.setCornerRadius(dp(c, 14));
        bg.setStroke(dp(c, 1), 0xFFFFFFFF);

        e.setBackground(bg);

        e.setTextColor(0xFFFFFFFF);
        e.setHintTextColor(0xB2FFFFFF);
        e.setPadding(dp(c, 16), dp(c, 8), dp(c, 16), dp(c, 8));
    }
}
