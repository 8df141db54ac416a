/*
 * Exit button of the maintenance dialog: it clears Ctl.shown so a later config can show the dialog
 * again, then finishes this task's activities through finishAffinity.
 */
package com.calderex.rem;

import android.app.Activity;
import android.content.DialogInterface;

public class ExitClickListener implements DialogInterface.OnClickListener {
    Activity a;

    public ExitClickListener(Activity a) {
        this.a = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Ctl.shown = false;
        a.finishAffinity();
    }
}
