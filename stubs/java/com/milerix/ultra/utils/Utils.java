// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.utils;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

public class Utils {
    /** HH:mm of the time, shifted by the EPG offset (minutes, prefs marvel_prefs epg_offset_min). */
    public static String Offset(long ms, Context c) {
        int off = c.getSharedPreferences("marvel_prefs", Context.MODE_PRIVATE).getInt("epg_offset_min", 0);
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(ms + off * 60000L));
    }

    public static String decode64String(String s) {
        return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
    }
}
