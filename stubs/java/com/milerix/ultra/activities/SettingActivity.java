// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.activities;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calderex.lock.Lock;
import com.calderex.rem.BwUi;
import com.calderex.rem.Ui;
import com.milerix.ultra.apps.BaseActivity;

/** One row per setting; each opens the add-on's dialog. */
public class SettingActivity extends BaseActivity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        row(list, "Seek preview", () -> BwUi.prv(this));
        row(list, "Low bandwidth mode", () -> BwUi.pick(this));
        row(list, "Decoder mode", () -> BwUi.dec(this));
        row(list, "Slide to cancel seek", () -> BwUi.cxl(this));
        row(list, "Reminder lead time", () -> Ui.leadPicker(this));
        row(list, "My reminders", () -> Ui.reminders(this));
        row(list, "Sleep timer", () -> Ui.sleepPicker(this));
        row(list, "EPG time offset", () -> Ui.offsetPicker(this));
        row(list, "Parental lock", () -> Lock.openGate(this));
        ScrollView s = new ScrollView(this);
        s.addView(list);
        setContentView(s);
    }

    void row(LinearLayout list, String label, Runnable open) {
        TextView t = new TextView(this);
        t.setText(label);
        t.setTextSize(20);
        t.setPadding(32, 24, 32, 24);
        t.setFocusable(true);
        t.setOnClickListener(v -> open.run());
        list.addView(t);
    }
}
