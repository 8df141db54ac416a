/*
 * Overlays a focusable "Sports" pill button on an activity's window in the bottom-left corner and
 * opens the sport list activity when it is clicked. attach() builds the view and its
 * focus-dependent background, and C carries the activity into the click handler.
 */
package com.calderex.rem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rtx.niceibo.activity.aaaaaaaaaaSportList;

public class SportBtn {

    public static void attach(final android.app.Activity activity) {
        try {
            ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            // The tag looked up here is the one set on the button below, so repeated calls on the
            // same window add only one button.
            if (root.findViewWithTag("mv_sport") != null) return;

            // Multiplying by density turns dp values into pixels; with density 2, the 16 dp
            // padding becomes 32 px.
            float dp = activity.getResources().getDisplayMetrics().density;

            // Sports pill button
            TextView btn = new TextView(activity);
            btn.setTag("mv_sport");
            btn.setText("⚽  Sports");
            btn.setTextColor(Color.WHITE);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            btn.setTypeface(null, Typeface.BOLD);
            btn.setGravity(Gravity.CENTER);
            btn.setPadding((int)(16 * dp), (int)(10 * dp), (int)(16 * dp), (int)(10 * dp));
            btn.setFocusable(true);
            btn.setClickable(true);

            // Normal: red background
            GradientDrawable normal = new GradientDrawable();
            normal.setCornerRadius(12 * dp);
            normal.setColor(0xFFE5292A);           // red
            normal.setStroke((int) dp, 0xFF5C1318); // dark red border

            // Focused: lighter red + white border — no text color change
            GradientDrawable focused = new GradientDrawable();
            focused.setCornerRadius(12 * dp);
            focused.setColor(0xFFFF4D52);           // lighter red
            focused.setStroke((int)(2 * dp), 0xFFFFFFFF); // white border when focused

            // StateListDrawable uses the first state set that matches, so the focused entry must
            // come before the empty set, which matches every state.
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{android.R.attr.state_focused}, focused);
            bg.addState(new int[]{}, normal);
            btn.setBackground(bg);

            btn.setOnClickListener(new C(activity));

            // Bottom left corner
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.BOTTOM
            );
            // These margins, with START and BOTTOM gravity, keep the button 24 dp off the left and
            // bottom edges.
            lp.setMargins((int)(24 * dp), 0, 0, (int)(24 * dp));
            root.addView(btn, lp);

        } catch (Throwable t) {}
    }

    /**
     * Click listener that holds the activity it launches from; any failure to start the activity
     * is swallowed.
     */
    public static class C implements View.OnClickListener {

        Activity activity;

        public C(Activity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {

            try {

                activity.startActivity(new Intent(activity, aaaaaaaaaaSportList.class));

            } catch (Throwable t) {}

        }

    }
}
