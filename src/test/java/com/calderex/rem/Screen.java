/*
 * Test helpers that reach views by their text instead of by id. find() searches a view tree, and
 * tap() clicks the match and then drains the main looper so the click's effects are visible.
 * root(), dialog() and row() choose what to search, and catchUp() opens one channel's guide
 * screen.
 */
package com.calderex.rem;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milerix.ultra.activities.CatchUpActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: finds and taps views by their text. */
public final class Screen {
    /** The last TextView under v whose text contains s, or null. */
    public static TextView find(View v, String s) {
        // Children are searched from last to first and before the view itself, so among several
        // matches the one added last wins.
        if (v instanceof ViewGroup)
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                TextView t = find(((ViewGroup) v).getChildAt(i), s);
                if (t != null) return t;
            }
        // Matches by substring, so "Evening News" also finds "⏰ Evening News".
        return v instanceof TextView && ((TextView) v).getText().toString().contains(s) ? (TextView) v : null;
    }

    public static View root(Activity a) { return a.getWindow().getDecorView(); }

    /**
     * The decor view of the most recent dialog Robolectric recorded, so chained taps always act on
     * the newest one.
     */
    public static View dialog() { return ShadowDialog.getLatestDialog().getWindow().getDecorView(); }

    /**
     * The searched text is the failure message when performClick finds no listener; a text with no
     * match throws NullPointerException before that.
     */
    public static void tap(View root, String s) { assertTrue(s, find(root, s).performClick()); idle(); }

    public static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    public static CatchUpActivity catchUp(String id, String name) {
        // stream_id and name are the two extras CatchUpActivity reads in onCreate.
        return Robolectric.buildActivity(CatchUpActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CatchUpActivity.class).putExtra("stream_id", id).putExtra("name", name)).setup().get();
    }

    /** The catch-up row showing this programme. */
    public static View row(Activity a, String title) { return (View) find(root(a), title).getParent(); }
}
