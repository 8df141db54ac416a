package com.calderex.rem;

import android.app.Dialog;
import android.view.View;

public class Fx$C implements View.OnClickListener {
    Dialog d;
    public Fx$C(Dialog d) { this.d = d; }
    public void onClick(View v) { d.cancel(); }
}
