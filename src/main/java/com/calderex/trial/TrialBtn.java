package com.calderex.trial;

import android.app.Activity;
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

import com.milerix.ultra.helper.PreferenceHelper;
import com.calderex.rem.Qk;

import java.net.URLEncoder;

/**
 * "Free Trial" pill on the Login and Playlist screens. It opens the portal's trial page in the
 * hub. Its id is btn_trial, so the channel grid can hand focus to it.
 */
public class TrialBtn {

    public static void attach(final Activity activity) {
        try {
            ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            int id = activity.getResources().getIdentifier("btn_trial", "id", activity.getPackageName());
            // The id makes a second attach on the same activity a no-op.
            if (root.findViewById(id) != null) return;

            float dp = activity.getResources().getDisplayMetrics().density;

            TextView btn = new TextView(activity);
            btn.setId(id);
            btn.setText("🎁 Free Trial");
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
            normal.setColor(0xFFE5292A);
            normal.setStroke((int) dp, 0xFF5C1318);

            // Focused: lighter red + white border
            GradientDrawable focused = new GradientDrawable();
            focused.setCornerRadius(12 * dp);
            focused.setColor(0xFFFF4D52);
            focused.setStroke((int)(2 * dp), 0xFFFFFFFF);

            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{android.R.attr.state_focused}, focused);
            bg.addState(new int[]{}, normal);
            btn.setBackground(bg);

            btn.setOnClickListener(new View.OnClickListener() {
                // Opens the portal's trial page for this device in the hub.
                public void onClick(View v) {
                    try {
                        String mac = new PreferenceHelper(activity).getSharedPreferenceMacAddress();
                        Qk.hub(activity, "https://portal.iptv.example/trial.php?mac="
                                + URLEncoder.encode(mac, "UTF-8"));
                    } catch (Throwable t) {}
                }
            });

            // Bottom right corner
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.BOTTOM
            );
            lp.setMargins(0, 0, (int)(24 * dp), (int)(24 * dp));
            root.addView(btn, lp);
        } catch (Throwable t) {}
    }
}
