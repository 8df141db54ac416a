/*
 * Builds the app's dialogs in code around a Card: a rounded dark panel with a title, an optional
 * subtitle, a height-capped scrolling list of focusable rows and a right-aligned button row, shown
 * through an AlertDialog. A generic single-choice dialog built on Card backs the reminder
 * lead-time, sleep-timer and EPG-offset pickers. Each picker saves the chosen value and confirms
 * it with a toast. The reminder manager lists stored reminders and chains into remove or clear
 * confirmations, reopening the list after Keep, Cancel and Remove. Small helpers convert dp to
 * pixels, build state-dependent backgrounds and format clock and relative times from epoch
 * seconds.
 */
package com.calderex.rem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.milerix.ultra.R;
import com.milerix.ultra.activities.CatchUpActivity;
import com.milerix.ultra.utils.Utils;
import com.calderex.epg.EpgUi;

import java.util.ArrayList;

/** Shared dialog UI helpers for reminders, the sleep timer and the EPG time offset. */
public final class Ui {

    public static final int BG    = 0xFF0C0607; // deep background
    public static final int ROW   = 0xFF5A1219; // row
    public static final int ROW_F = 0xFF8A1620; // row when focused
    public static final int ACC   = 0xFFE5252A; // red accent (selection / primary)
    public static final int ACC_F = 0xFFFF4D52; // focused accent
    public static final int TXT   = 0xFFFFFFFF; // primary text
    public static final int SUB   = 0xFFB9A3A5; // secondary text
    public static final int BG_LINE   = 0xFF5C1318; // hairline border
    public static final int GREEN = 0xFF4ADE80; // start-of-programme accent

    static final int S_FOCUSED = android.R.attr.state_focused;
    static final int S_PRESSED = android.R.attr.state_pressed;

    /**
     * One dialog under construction. Rows, text and buttons must be added before show(), which
     * creates the AlertDialog, sizes its window and moves focus to the remembered view.
     */
    public static final class Card {
        public final Activity a;
        final LinearLayout root, list, btns;
        final TextView sub;
        AlertDialog dlg;
        /**
         * View that receives focus once the dialog is shown. By default this is the first row; if
         * no row exists it is the last primary button added, and focusOn() can override either.
         */
        View focus;
        /**
         * Set by the first row only. It adds the 8dp gap above later rows and stops primary
         * buttons from taking focus; text() never sets it.
         */
        boolean hasList;

        Card(Activity a, String title, CharSequence subtitle) {
            this.a = a;

            root = new LinearLayout(a); root.setOrientation(LinearLayout.VERTICAL);
            root.setBackground(rr(BG, dp(a, 16), dp(a, 1), BG_LINE));
            root.setPadding(dp(a, 24), dp(a, 22), dp(a, 24), dp(a, 18));

            TextView t = new TextView(a); t.setText(title); t.setTextColor(TXT);
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19); t.setTypeface(Typeface.DEFAULT_BOLD);
            root.addView(t);

            sub = new TextView(a); sub.setTextColor(SUB); sub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(-1, -2);
            sp.setMargins(0, dp(a, 6), 0, 0); sub.setLayoutParams(sp);
            if (subtitle == null) sub.setVisibility(View.GONE); else sub.setText(subtitle);
            root.addView(sub);

            // Caps the list height at 40% of the screen height in pixels, e.g. 432 on a
            // 1080-pixel-tall screen. The cap is 600 pixels if reading the display metrics throws.
            int maxH = 600;
            try { maxH = (int) (a.getResources().getDisplayMetrics().heightPixels * 0.40f); } catch (Throwable ignored) {}
            MaxScroll scroll = new MaxScroll(a, maxH);
            LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(-1, -2);
            slp.setMargins(0, dp(a, 12), 0, 0); scroll.setLayoutParams(slp);
            list = new LinearLayout(a); list.setOrientation(LinearLayout.VERTICAL);
            scroll.addView(list, new ViewGroup.LayoutParams(-1, -2));
            root.addView(scroll);

            btns = new LinearLayout(a); btns.setOrientation(LinearLayout.HORIZONTAL); btns.setGravity(Gravity.END);
            LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(-1, -2);
            bp.setMargins(0, dp(a, 18), 0, 0); btns.setLayoutParams(bp);
            root.addView(btns);
        }

        /**
         * Adds a focusable, clickable list row and returns it, so callers such as choice() can
         * hand it to focusOn().
         */
        public TextView row(CharSequence content, View.OnClickListener onClick) {
            TextView tv = new TextView(a); tv.setText(content); tv.setTextColor(TXT);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15); tv.setLineSpacing(0, 1.15f);
            tv.setFocusable(true); tv.setClickable(true);
            tv.setPadding(dp(a, 16), dp(a, 12), dp(a, 16), dp(a, 12));
            tv.setBackground(sel(a, ROW, ROW_F, ACC, 10));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.setMargins(0, hasList ? dp(a, 8) : 0, 0, 0); tv.setLayoutParams(lp);
            tv.setOnClickListener(onClick);
            list.addView(tv);
            // Only the first row can become the default focus, and only when no primary button has
            // already claimed it.
            if (!hasList && focus == null) focus = tv;
            hasList = true;
            return tv;
        }

        public void setSub(CharSequence s) {
            if (s == null) sub.setVisibility(View.GONE);
            else { sub.setText(s); sub.setVisibility(View.VISIBLE); }
        }

        /**
         * Adds non-focusable text that changes neither hasList nor focus, so a card holding only
         * text still lets a primary button take focus, as in confirmRemove.
         */
        public TextView text(CharSequence content, float sp, int colour) {
            TextView tv = new TextView(a); tv.setText(content); tv.setTextColor(colour);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp); tv.setLineSpacing(0, 1.15f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.setMargins(0, dp(a, 4), 0, dp(a, 4)); tv.setLayoutParams(lp);
            list.addView(tv);
            return tv;
        }

        public TextView button(String label, boolean primary, View.OnClickListener onClick) {
            TextView b = new TextView(a); b.setText(label); b.setTextColor(TXT);
            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            if (primary) b.setTypeface(Typeface.DEFAULT_BOLD);
            b.setGravity(Gravity.CENTER); b.setFocusable(true); b.setClickable(true);
            b.setMinWidth(dp(a, 88));
            b.setPadding(dp(a, 20), dp(a, 11), dp(a, 20), dp(a, 11));
            // Primary buttons use the red accent; the others use the border colour. Both get a
            // white ring when focused.
            b.setBackground(sel(a, primary ? ACC : BG_LINE, primary ? ACC_F : 0xFF3A3F4A, TXT, 12));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.setMargins(dp(a, 12), 0, 0, 0); b.setLayoutParams(lp);
            b.setOnClickListener(onClick); btns.addView(b);
            // A primary button takes focus only while the list is empty, replacing any earlier
            // primary button.
            if (primary && !hasList) focus = b;
            return b;
        }

        public void focusOn(View v) { focus = v; }

        /**
         * Does nothing before show() because dlg is still null, and any error while dismissing is
         * swallowed.
         */
        public void dismiss() { try { if (dlg != null) dlg.dismiss(); } catch (Throwable ignored) {} }

        public AlertDialog show() {
            dlg = new AlertDialog.Builder(a, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setView(root).create();
            dlg.show();
            // The window is adjusted only after show(). The transparent background lets the root's
            // rounded corners show, and the width is 92% of the screen capped at 500dp, e.g. 1000
            // pixels at density 2 on a 1920-pixel-wide screen.
            try {
                Window w = dlg.getWindow();
                if (w != null) {
                    w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    DisplayMetrics dm = a.getResources().getDisplayMetrics();
                    int width = Math.min(dp(a, 500), (int) (dm.widthPixels * 0.92f));
                    w.setLayout(width, -2);
                }
            } catch (Throwable ignored) {}
            // Focus is requested in a posted Runnable so it runs after the dialog's views are
            // attached. The local copy fixes the view chosen at show time.
            final View f = focus;
            if (f != null) f.post(new Runnable() { public void run() { try { f.requestFocus(); } catch (Throwable ignored) {} } });
            return dlg;
        }
    }

    /**
     * Receives the index of the chosen entry in the options array given to choice().
     */
    public interface Pick { void on(int index); }

    /** ScrollView whose height never exceeds maxH pixels. */
    static final class MaxScroll extends ScrollView {
        final int maxH;
        MaxScroll(Context c, int maxH) { super(c); this.maxH = maxH; }
        /**
         * Replaces the incoming height spec with AT_MOST maxH, so the list grows with its content
         * up to maxH and scrolls beyond that.
         */
        @Override protected void onMeasure(int w, int h) {
            super.onMeasure(w, MeasureSpec.makeMeasureSpec(maxH, MeasureSpec.AT_MOST));
        }
    }

    public static Card card(Activity a, String title, CharSequence subtitle) { return new Card(a, title, subtitle); }

    /**
     * Rounded rectangle with the given fill; a stroke is drawn only when strokePx is positive.
     */
    static GradientDrawable rr(int fill, float radiusPx, int strokePx, int strokeColor) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(fill); g.setCornerRadius(radiusPx);
        if (strokePx > 0) g.setStroke(strokePx, strokeColor);
        return g;
    }

    /**
     * StateListDrawable uses the first state set that matches, so focused wins over pressed, and
     * the empty set, which matches everything, must come last. Focused and pressed share the
     * pressed fill; only focus adds the 2dp ring in focusStroke.
     */
    static Drawable sel(Context c, int normal, int pressed, int focusStroke, float radiusDp) {
        float r = dp(c, radiusDp);
        StateListDrawable sl = new StateListDrawable();
        sl.addState(new int[] { S_FOCUSED },
                rr(pressed, r, dp(c, 2), focusStroke));
        sl.addState(new int[] { S_PRESSED }, rr(pressed, r, 0, 0));
        sl.addState(new int[] {}, rr(normal, r, 0, 0));
        return sl;
    }

    /**
     * Rounds to the nearest pixel, e.g. 3dp at density 1.5 gives 4.5 + 0.5 = 5. If resources can't
     * be read, the value comes back truncated and unscaled.
     */
    public static int dp(Context c, float v) {
        try {
            float d = c.getResources().getDisplayMetrics().density;
            return (int) (v * d + 0.5f);
        } catch (Throwable t) { return (int) v; }
    }

    /** Resolves a drawable by name, falling back to ic_delete when it does not exist. */
    public static int icon(Context c, String baseName) {
        return res(c, baseName, "drawable", R.drawable.ic_delete);
    }

    /**
     * getIdentifier returns 0 when no resource matches, which maps to the fallback, as does any
     * exception.
     */
    public static int res(Context c, String name, String type, int fallback) {
        try {
            int id = c.getResources().getIdentifier(name, type, c.getPackageName());
            return id != 0 ? id : fallback;
        } catch (Throwable t) { return fallback; }
    }

    /* -------- Reminder lead-time setting (global) -------- */

    static final int[] LEADS = { 0, 1, 2, 5, 10 };

    /**
     * Zero or negative minutes mean switching at the start time; 1 takes the singular wording.
     */
    public static String leadLabel(int min) {
        if (min <= 0) return "At start time";
        return min == 1 ? "1 minute before" : min + " minutes before";
    }

    /**
     * Marks the stored lead time. If the stored value is not in LEADS, the first option stays
     * marked.
     */
    public static void leadPicker(final Activity a) {
        int cur = Rem.lead(a);
        String[] labels = new String[LEADS.length];
        int sel = 0;
        for (int i = 0; i < LEADS.length; i++) {
            labels[i] = leadLabel(LEADS[i]);
            if (LEADS[i] == cur) sel = i;
        }
        choice(a, "\u23F1  Reminder Lead Time",
                "When should the app switch to a programme you set a reminder for?",
                labels, sel, new Pick() {
                    public void on(int i) {
                        Rem.setLead(a, LEADS[i]);
                        toast(a, "\u2705 Reminders will switch: " + leadLabel(LEADS[i]).toLowerCase());
                    }
                });
    }

    /** Generic single-select dialog styled like the reminder list card. */
    public static void choice(final Activity a, String title, CharSequence subtitle,
                              String[] options, int checked, final Pick pick) {
        // Any exception while building or showing is swallowed, so the dialog simply does not
        // appear.
        try {
            final Card c = card(a, title, subtitle);
            for (int i = 0; i < options.length; i++) {
                SpannableStringBuilder sb = new SpannableStringBuilder();
                // A checked index outside the options, such as -1, leaves every bullet hollow and
                // no label bold.
                String bullet = (i == checked) ? "\u25CF   " : "\u25CB   ";
                sb.append(bullet);
                sb.setSpan(new ForegroundColorSpan(i == checked ? ACC : SUB), 0, bullet.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int s = sb.length(); sb.append(options[i]);
                if (i == checked) sb.setSpan(new StyleSpan(Typeface.BOLD), s, sb.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                final int idx = i;
                TextView row = c.row(sb, new View.OnClickListener() {
                    // Dismisses before calling pick, so a callback that opens another dialog does
                    // not stack it on this one. Exceptions from pick are swallowed.
                    public void onClick(View v) { c.dismiss(); try { pick.on(idx); } catch (Throwable ignored) {} }
                });
                // The checked row takes focus instead of the default first row.
                if (i == checked) c.focusOn(row);
            }
            // Close is not primary, so it never takes focus from the rows.
            c.button("Close", false, new View.OnClickListener() {
                public void onClick(View v) { c.dismiss(); }
            });
            c.show();
        } catch (Throwable ignored) {}
    }

    /* -------- reminders manager dialog --------
     * Built on Card (root + scrollable list + button row): long lists scroll
     * inside the card, so the buttons stay visible. */

    public static void reminders(final Activity a) {
        try {
            final Card c = card(a, "\u23F0  My Reminders", null);
            // Works on a local copy of the stored list.
            ArrayList<Rem.Item> items = new ArrayList<Rem.Item>(Rem.list(a));
            if (items.isEmpty()) {
                c.text("No reminders yet.\n\nOpen Catch-Up on any channel, pick an upcoming programme and choose \u201CYes, Remind Me\u201D. The app will switch to it automatically.", 14, SUB);
            } else {
                // Produces, e.g., "3 reminders  ·  switch: 5 minutes before" followed by the
                // removal hint.
                c.setSub(items.size() + (items.size() == 1 ? " reminder" : " reminders")
                        + "  \u00B7  switch: " + leadLabel(Rem.lead(a)).toLowerCase()
                        + "\nSelect one to remove it.");
                for (int i = 0; i < items.size(); i++) {
                    final Rem.Item it = items.get(i);
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    sb.append("\u23F0  ");
                    int s = sb.length();
                    // An empty title is shown as "Programme".
                    sb.append(it.title.length() > 0 ? it.title : "Programme");
                    sb.setSpan(new StyleSpan(Typeface.BOLD), s, sb.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.append("\n");
                    CharSequence time = "";
                    // Start and stop are epoch seconds scaled to milliseconds. When stop is not
                    // after start, only the start time is shown; a formatting failure leaves the
                    // line blank.
                    try { time = it.stop > it.start ? EpgUi.timeSpan(a, it.start, it.stop) : Utils.Offset(it.start * 1000L, a); } catch (Throwable ignored) {}
                    sb.append(time);
                    int s2 = sb.length();
                    sb.append("\n\uD83D\uDCFA  " + it.name + "   \u00B7   " + rel(it.start));
                    // The channel-and-countdown line is drawn smaller and in the secondary colour.
                    sb.setSpan(new ForegroundColorSpan(SUB), s2, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.setSpan(new RelativeSizeSpan(0.87f), s2, sb.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    c.row(sb, new View.OnClickListener() {
                        public void onClick(View v) { c.dismiss(); confirmRemove(a, it); }
                    });
                }
                // Shown only when reminders exist. It leads to a confirmation rather than clearing
                // at once.
                c.button("Clear all", false, new View.OnClickListener() {
                    public void onClick(View v) { c.dismiss(); confirmClear(a); }
                });
            }
            // Close is primary, so it gets focus only when the list is empty; otherwise the first
            // reminder row already holds it.
            c.button("Close", true, new View.OnClickListener() {
                public void onClick(View v) { c.dismiss(); }
            });
            c.show();
        } catch (Throwable ignored) {}
    }

    /**
     * Since text() adds no row, the primary Remove button gets focus. Keep reopens the manager
     * unchanged.
     */
    static void confirmRemove(final Activity a, final Rem.Item it) {
        final Card c = card(a, "Remove reminder?", null);
        c.text(it.title + "\n\uD83D\uDCFA  " + it.name + "   \u00B7   " + rel(it.start),
                14, 0xFFD6DBE2);
        c.button("Keep", false, new View.OnClickListener() {
            public void onClick(View v) { c.dismiss(); reminders(a); }
        });
        c.button("Remove", true, new View.OnClickListener() {
            public void onClick(View v) {
                c.dismiss();
                // The reminder is identified by channel name and start time in seconds.
                Rem.remove(a, it.name, it.start);
                toast(a, "\uD83D\uDDD1  Reminder removed");
                refreshCatchUp(a);
                reminders(a);            // back to the refreshed list
            }
        });
        c.show();
    }

    /**
     * Cancel returns to the manager. Clear all only closes, since the list would be empty.
     */
    static void confirmClear(final Activity a) {
        final Card c = card(a, "Clear all reminders?", "This removes every reminder you have set.");
        c.button("Cancel", false, new View.OnClickListener() {
            public void onClick(View v) { c.dismiss(); reminders(a); }
        });
        c.button("Clear all", true, new View.OnClickListener() {
            public void onClick(View v) {
                c.dismiss();
                Rem.clear(a);
                toast(a, "\uD83D\uDDD1  All reminders cleared");
                refreshCatchUp(a);
            }
        });
        c.show();
    }

    /**
     * Only a CatchUpActivity host is refreshed; other contexts are ignored.
     */
    static void refreshCatchUp(Context c) {
        try { if (c instanceof CatchUpActivity) ((CatchUpActivity) c).refreshAfterAlarm(); }
        catch (Throwable ignored) {}
    }

    /**
     * Counts from Rem.nowSec(); up to 30 seconds ahead, or any time in the past, reads "starting
     * now".
     */
    public static String rel(long startSec) {
        long diff = startSec - Rem.nowSec();
        if (diff <= 30) return "starting now";
        // Rounds partial minutes up, e.g. 61 seconds gives 2 min.
        long mins = (diff + 59) / 60;
        if (mins < 60) return "in " + mins + " min";
        long h = mins / 60, m = mins % 60;
        // E.g. 3700 s gives 62 min, so "in 1 h 2 min". 90000 s gives 25 h, so d = 1 and
        // "tomorrow"; 48 h gives "in 2 days".
        if (h < 24) return "in " + h + " h" + (m > 0 ? " " + m + " min" : "");
        long d = h / 24;
        return d == 1 ? "tomorrow" : "in " + d + " days";
    }

    public static void toast(Context c, CharSequence msg) {
        try { Toast.makeText(c, msg, Toast.LENGTH_LONG).show(); } catch (Throwable ignored) {}
    }

    /** "09:00 – 11:30" styled in two colours. */
    public static CharSequence shortSpanR(long startSec, long stopSec, Context c) {
        // Same result as shortSpan, with the context argument moved last.
        return shortSpan(c, startSec, stopSec);
    }

    /**
     * The start is drawn in green and the stop in light red. If formatting fails, the start time
     * alone is returned, or an empty string if that also fails.
     */
    public static CharSequence shortSpan(Context c, long startSec, long stopSec) {
        try {
            String a = Utils.Offset(startSec * 1000L, c);
            String b = Utils.Offset(stopSec * 1000L, c);
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(a); sb.setSpan(new ForegroundColorSpan(GREEN), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(" \u2013 ");
            int s = sb.length(); sb.append(b);
            sb.setSpan(new ForegroundColorSpan(0xFFFF7A7A), s, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sb;
        } catch (Throwable t) {
            try { return Utils.Offset(startSec * 1000L, c); } catch (Throwable tt) { return ""; }
        }
    }

    /* -------- timed shutdown (sleep timer) -------- */

    static final int[] SLEEP = { 0, 15, 30, 45, 60, 90, 120 };

    /**
     * Compact label, e.g. 45 gives "45 min", 120 gives "2 h" and 90 gives "1 h 30 min".
     */
    static String shortLabel(int min) {
        if (min < 60) return min + " min";
        if (min % 60 == 0) return (min / 60) + " h";
        return (min / 60) + " h " + (min % 60) + " min";
    }

    public static void sleepPicker(final Activity a) {
        String[] labels = new String[SLEEP.length];
        labels[0] = "Off";
        for (int i = 1; i < SLEEP.length; i++) {
            // Index 0 is already "Off". Among SLEEP's values only 90 is not a whole number of
            // hours, so that branch uses fixed text.
            int m = SLEEP[i];
            if (m < 60) labels[i] = m + " minutes";
            else if (m % 60 != 0) labels[i] = "1 hour 30 minutes";
            else labels[i] = (m / 60) + (m == 60 ? " hour" : " hours");
        }
        // Remaining milliseconds rounded up to whole minutes, e.g. 61000 ms shows as 2 min. While
        // a timer runs, checked is -1 so no option is marked; otherwise "Off" is marked.
        long left = Sleep.leftMs(a);
        choice(a, "\uD83D\uDE34  Sleep Timer",
                left > 0 ? "Active \u2014 the app closes in " + ((left + 59999) / 60000)
                        + " min. Pick a new time or turn it off."
                        : "Stops playback and closes the app after the chosen time. You get a 60-second warning first.",
                labels, left > 0 ? -1 : 0, new Pick() {
                    public void on(int i) {
                        // Passes the chosen minutes; per the toast, 0 turns the timer off.
                        Sleep.set(a, SLEEP[i]);
                        toast(a, SLEEP[i] == 0 ? "\uD83D\uDE34 Sleep timer off"
                                : "\uD83D\uDE34 Sleep timer set \u2014 closing in " + shortLabel(SLEEP[i]));
                    }
                });
    }

    /* -------- EPG time offset -------- */

    static final int[]    OFFS = { 0, -60, -120, -180, -240, -300, 60, 120, 180 };
    static final String[] OFFL = { "No offset (device time)", "\u22121 hour", "\u22122 hours", "\u22123 hours",
            "\u22124 hours", "\u22125 hours", "+1 hour", "+2 hours", "+3 hours" };

    /**
     * OFFS and OFFL are parallel arrays of minutes and labels. A stored value not in OFFS leaves
     * nothing marked, and focus falls on the first row.
     */
    public static void offsetPicker(final Activity a) {
        int cur;
        try { cur = Rem.sp(a).getInt("epg_offset_min", 0); } catch (Throwable t) { cur = 0; }
        int sel = -1;
        for (int i = 0; i < OFFS.length; i++) if (OFFS[i] == cur) sel = i;
        choice(a, "\uD83D\uDD52  EPG Time Offset",
                "Shift programme times if the guide does not match your clock.",
                OFFL, sel, new Pick() {
                    public void on(int i) {
                        // Stores the minutes for the chosen index; apply() writes asynchronously.
                        Rem.sp(a).edit().putInt("epg_offset_min", OFFS[i]).apply();
                        toast(a, "\u2705 EPG time offset saved \u2014 reopen the channel to see it");
                    }
                });
    }
}
