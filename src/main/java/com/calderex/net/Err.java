/*
 * Keeps the last playback error code in a static field set by code(), and fail() turns that code
 * into a toast. retry() shows a retry counter instead. The stored code stays until the next code()
 * call.
 */
package com.calderex.net;

import android.content.Context;

import com.calderex.rem.Ui;

public class Err {
    /*  Maps the last playback error code to a user-friendly failure toast:
          2001, 2002  = network        -> connection problem
          3001-3004   = container/parse -> corrupt/unsupported stream
          4001-4005   = decoder         -> device can't decode this  */

    static int errorCode;
    public static void code(int code) { Err.errorCode = code; }

    public static void fail(Context context) {
        try {
            String msg;
            int c = errorCode;
            // The decoder range is tested first. Any code outside the listed ranges, including the
            // initial 0 or values such as 4006 and 3005, gets the generic provider message.
            if (c >= 4001 && c < 4006) {
                msg = "⚠ This device can't decode this video. Try Settings → Decoder Mode.";
            } else if (c == 2001 || c == 2002) {
                msg = "📶 Connection problem. Check your internet or switch on Low Bandwidth Mode in Settings.";
            } else if (c >= 3001 && c < 3005) {
                msg = "⚠ This file is damaged or not supported. Try another source.";
            } else {
                msg = "Playback failed. The provider may be busy – please try again in a moment.";
            }
            Ui.toast(context, msg);
        } catch (Throwable ignored) {}
    }

    public static void retry(Context context, int attempts) {
        try {
            // The total of 4 is fixed text, and attempts is shown as passed in.
            Ui.toast(context, "↻ Playback problem – retrying " + attempts + "/4…");
        } catch (Throwable ignored) {}
    }
}
