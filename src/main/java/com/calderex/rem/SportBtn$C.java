package com.calderex.rem;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.rtx.niceibo.activity.aaaaaaaaaaSportList;

public class SportBtn$C implements View.OnClickListener {

    Activity activity;

    public SportBtn$C(Activity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {

        try {

            // Any failure to start the screen is ignored, so the click does nothing.
            activity.startActivity(new Intent(activity, aaaaaaaaaaSportList.class));

        } catch (Throwable t) {}

    }

}
