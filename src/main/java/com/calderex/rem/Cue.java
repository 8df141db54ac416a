/*
 * Sets the "mv_cue" label of an EPG row. A programme that has not started shows NOTIFY with a bell
 * icon, a started one with an archive shows PLAY with a play icon, and a started one without an
 * archive hides the label. Resources are found by name at runtime, and any error leaves the row as
 * it was.
 */
package com.calderex.rem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.milerix.ultra.models.CatchUpEpg;

public class Cue {
    public static void bind(View view, CatchUpEpg epg) {
        try {
            Context c = view.getContext();
            int id = resourceId(c, "mv_cue", "id");
            View v = view.findViewById(id);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                long nowSec = System.currentTimeMillis() / 1000L;
                String text;
                String bgName;
                String drawableName;
                // start_timestamp is compared with the current time in seconds, so it is expected
                // in Unix seconds.
                if (epg.getStart_timestamp() > nowSec) {
                    text = "NOTIFY";
                    bgName = "cue_notify_bg";
                    drawableName = "ic_cue_bell";
                } else {
                    if (epg.getHas_archive() != 1) {
                        tv.setVisibility(View.GONE);
                        return;
                    }
                    text = "PLAY";
                    bgName = "cue_play_bg";
                    drawableName = "ic_cue_play";
                }
                tv.setText(text);
                tv.setBackgroundResource(resourceId(c, bgName, "drawable"));
                Drawable d = c.getDrawable(resourceId(c, drawableName, "drawable"));
                // The icon is a square 1.3 times the text size, so 20 px text gives a 26 px icon.
                int sz = (int) (tv.getTextSize() * 1.3f);
                d.setBounds(0, 0, sz, sz);
                tv.setCompoundDrawables(d, null, null, null);
                tv.setVisibility(View.VISIBLE);
            }
        } catch (Throwable t) {
            // swallow silently
        }
    }

    static int resourceId(Context c, String name, String defType) {
        return c.getResources().getIdentifier(name, defType, c.getPackageName());
    }
}
