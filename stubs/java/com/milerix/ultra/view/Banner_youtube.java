// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Home's focusable banner (a trailer strip in the host). */
public class Banner_youtube extends FrameLayout {
    public Banner_youtube(Context c, AttributeSet a) { super(c, a); setFocusable(true); }
}
