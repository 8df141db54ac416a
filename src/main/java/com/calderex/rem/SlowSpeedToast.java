/*
 * Shows a message as a long toast when run; SpeedTester posts it with runOnUiThread.
 */
package com.calderex.rem;

import android.app.Activity;
import android.widget.Toast;

public class SlowSpeedToast implements Runnable {
    Activity activity;
    String message;
    public SlowSpeedToast(Activity a, String m) { activity = a; message = m; }
    @Override
    public void run() { Toast.makeText(activity, message, Toast.LENGTH_LONG).show(); }
}
