// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.activities.mobile;

import android.os.Bundle;
import android.widget.TextView;

import com.milerix.ultra.apps.BaseActivity;

/** The phone's live screen (the TV one is LiveActivity). */
public class LiveMobileActivity extends BaseActivity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        TextView t = new TextView(this);
        t.setText("Live TV");
        setContentView(t);
    }
}
