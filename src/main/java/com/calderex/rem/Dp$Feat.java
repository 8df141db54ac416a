package com.calderex.rem;

import android.app.Activity;
import android.view.View;

/**
 * Click listener that runs Dp.feat with one fixed action.
 */
public final class Dp$Feat implements View.OnClickListener {
    Activity activity;
    int action;
    public Dp$Feat(Activity activity, int action) { this.activity = activity; this.action = action; }
    @Override public void onClick(View v) { Dp.feat(activity, action); }
}
