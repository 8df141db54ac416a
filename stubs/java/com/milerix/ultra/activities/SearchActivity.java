// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.milerix.ultra.apps.BaseActivity;

/** Shows what it was asked to search for. */
public class SearchActivity extends BaseActivity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        TextView t = new TextView(this);
        t.setText("Search " + (getIntent().getBooleanExtra("is_live", false) ? "Live TV" : "Movies & Series")
                + ": " + getIntent().getStringExtra("search_key"));
        setContentView(t);
    }
}
