/*
 * Draws EPG program card backgrounds and updates card labels from a program's timestamps, compared
 * in seconds against the clock. bind reuses the ProgCard already set as the view's background or
 * installs a new one, copies start, stop and flags into it, dims past labels and shows or hides
 * the live label. focus only toggles the focused flag and redraws. draw picks fill and border by
 * state priority and, for an airing program, draws a progress bar and schedules its own redraw.
 * Label ids are resolved once into static fields shared by all instances.
 */
package com.calderex.rem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.milerix.ultra.R;
import com.milerix.ultra.models.CatchUpEpg;

/**
 * Background drawable for EPG program cards: tinted fill, a border that
 * reflects focus, airing and reminder state, and a progress bar for the
 * program that is currently airing.
 */
public final class ProgCard extends Drawable implements Runnable {

    /**
     * Filled by ids; zero means not yet resolved.
     */
    static int timeLabelId, liveLabelId, programLabelId;

    public long start, stop;
    public boolean focused, disabled, reminder;
    final float density;
    final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    final RectF rect = new RectF();

    /**
     * Falls back to density 1 when display metrics cannot be read; every size below scales by it.
     */
    public ProgCard(Context c) {
        float d;
        try { d = c.getResources().getDisplayMetrics().density; }
        catch (Throwable t) { d = 1f; }
        density = d;
        ring.setStyle(Paint.Style.STROKE);
    }

    /** flags bit 0 (1) = disabled slot, bit 1 (2) = always show the live label. */
    public static void bind(View v, CatchUpEpg e, int flags) {
        try {
            Context c = v.getContext();
            Drawable bg = v.getBackground();
            ProgCard d = (bg instanceof ProgCard)
                    ? (ProgCard) bg : new ProgCard(c);
            if (!(bg instanceof ProgCard)) v.setBackground(d);
            d.start = e.getStart_timestamp();
            d.stop = e.getStop_timestamp();
            d.disabled = (flags & 1) != 0;
            d.focused = v.isFocused();
            long now = System.currentTimeMillis() / 1000;
            // A stop of 0 never counts as past.
            boolean past = d.stop > 0 && d.stop <= now;
            // Unlike draw, this check does not require start > 0.
            boolean current = d.start <= now && now < d.stop;
            ids(c);
            TextView txt = v.findViewById(programLabelId);
            // A leading alarm-clock character marks a program with a reminder.
            boolean rem = txt != null
                    && txt.getText() != null && txt.getText().length() > 0
                    && txt.getText().charAt(0) == 0x23F0;
            // Past programs fade their labels to 60% opacity.
            if (txt != null) txt.setAlpha(past ? 0.6f : 1f);
            d.reminder = rem;
            TextView time = v.findViewById(timeLabelId);
            if (time != null) time.setAlpha(past ? 0.6f : 1f);
            TextView live = v.findViewById(liveLabelId);
            if (live != null) {
                if (current || (flags & 2) != 0) {
                    live.setVisibility(View.VISIBLE);
                    GradientDrawable gd = new GradientDrawable();
                    gd.setColor(0xFFE53935);
                    gd.setCornerRadius(3f * d.density);
                    live.setBackground(gd);
                } else {
                    live.setVisibility(View.GONE);
                }
            }
            d.invalidateSelf();
        } catch (Throwable t) {}
    }

    public static void focus(View v, boolean on) {
        try {
            Drawable bg = v.getBackground();
            if (bg instanceof ProgCard) {
                ((ProgCard) bg).focused = on;
                bg.invalidateSelf();
            }
        } catch (Throwable t) {}
    }

    static void ids(Context c) {
        // programLabelId is assigned last, so a non-zero value means all three ids are set.
        if (programLabelId != 0) return;
        timeLabelId = Ui.res(c, "txt_time", "id", R.id.txt_time);
        liveLabelId = Ui.res(c, "txt_live", "id", R.id.txt_live);
        programLabelId = Ui.res(c, "txt_program", "id", R.id.txt_program);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            Rect b = getBounds();
            long now = System.currentTimeMillis() / 1000;
            boolean current = start > 0 && start <= now && now < stop;
            boolean past = stop > 0 && stop <= now;
            float r = 10f * density;
            float ins = 1f * density;
            int color;
            // Fill priority: disabled, then focused, then airing, then past, then upcoming.
            if (disabled) color = 0xFF2E2F2F;
            else if (focused) color = 0xFF4A0F15;
            else if (current) color = 0xFF2A1E14;
            else if (past) color = 0xFF16171B;
            else color = 0xFF1C1F26;
            fill.setColor(color);
            rect.set(b.left + ins, b.top + ins, b.right - ins, b.bottom - ins);
            canvas.drawRoundRect(rect, r, r, fill);
            int strokeColor;
            float sw;
            // Border priority: focused at 2 dp, then airing, then reminder, then a faint default
            // outline, each 1 dp.
            if (focused) {
                strokeColor = 0xFFE5252A;
                sw = 2f * density;
            } else if (current) {
                strokeColor = 0x99FF6A00;
                sw = 1f * density;
            } else if (reminder) {
                strokeColor = 0xAAFFB020;
                sw = 1f * density;
            } else {
                strokeColor = 0x18FFFFFF;
                sw = 1f * density;
            }
            ring.setColor(strokeColor);
            ring.setStrokeWidth(sw);
            // Inset by half the stroke so the ring's outer edge meets the fill's edge. At density
            // 2 and focused, ins is 2 and sw 4, so the stroke path lies 4 px inside the bounds.
            float inset = ins + sw / 2f;
            rect.set(b.left + inset, b.top + inset,
                    b.right - inset, b.bottom - inset);
            canvas.drawRoundRect(rect, r, r, ring);
            if (current && stop > start) {
                // Elapsed fraction, clamped to [0.02, 1] so a just-started program still shows a
                // sliver. Start 1000, stop 4600 and now 1900 give 0.25.
                float pct = (float) (now - start) / (stop - start);
                if (pct < 0.02f) pct = 0.02f;
                if (pct > 1f) pct = 1f;
                float th = 3f * density;
                float left = b.left + 12f * density;
                float right = b.right - 12f * density;
                float bottom = b.bottom - 5f * density;
                // The full-width track is drawn first at low alpha, then the elapsed part over it.
                bar.setColor(0x33FFFFFF);
                rect.set(left, bottom - th, right, bottom);
                canvas.drawRoundRect(rect, th / 2, th / 2, bar);
                bar.setColor(0xFFE5252A);
                rect.set(left, bottom - th, left + (right - left) * pct, bottom);
                canvas.drawRoundRect(rect, th / 2, th / 2, bar);
                // Redraw every 30 s so the progress bar advances.
                unscheduleSelf(this);
                scheduleSelf(this, SystemClock.uptimeMillis() + 30000);
            }
        } catch (Throwable t) {}
    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners and the semi-transparent border leave pixels
        // uncovered.
        return PixelFormat.TRANSLUCENT;
    }

    /** scheduleSelf target. */
    @Override
    public void run() { invalidateSelf(); }

    /**
     * Alpha and colour filters are ignored; colours are fixed per state.
     */
    @Override public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter cf) {}
}
