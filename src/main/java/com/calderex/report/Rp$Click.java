package com.calderex.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderex.rem.Dp;
import com.calderex.rem.Fx;

/**
 * Opens the "Report a problem" dialog: one row per problem, each sending the report.
 */
public class Rp$Click implements View.OnClickListener {

    Activity activity;

    public Rp$Click(Activity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        try {
            float d = activity.getResources().getDisplayMetrics().density;
            LinearLayout box = new LinearLayout(activity);
            box.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (16 * d);
            box.setPadding(pad, (int) (8 * d), pad, (int) (8 * d));
            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle("Report a problem")
                    .setView(box)
                    .create();
            for (final String p : new String[]{"Channel not working", "Buffering or freezing",
                    "No sound", "Wrong programme guide", "Other"}) {
                TextView row = new TextView(activity);
                row.setText(p);
                row.setTextColor(0xFFFFFFFF);
                row.setFocusable(true);
                row.setClickable(true);
                Dp.row(activity, row);
                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) { dialog.dismiss(); Rp.report(activity, p); }
                });
                box.addView(row);
            }
            Fx.b(dialog);
            dialog.show();
        } catch (Throwable t) {}
    }
}
