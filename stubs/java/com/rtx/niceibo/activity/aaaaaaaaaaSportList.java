// Stand-in of the host app's sports module (not part of the add-on): only what the add-on uses.
package com.rtx.niceibo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class aaaaaaaaaaSportList extends Activity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        TextView t = new TextView(this);
        t.setText("Sports");
        setContentView(t);
    }
}
