/*
 * Starts CatchHub from the held activity without the "u" extra, so CatchHub loads its default
 * asset page; a failed launch is ignored.
 */
package com.calderex.rem;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public class CatchClickListener implements View.OnClickListener {
    Activity a;

    public CatchClickListener(Activity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent i = new Intent(a, CatchHub.class);
            a.startActivity(i);
        } catch (Throwable t) {
            // swallow silently
        }
    }
}
