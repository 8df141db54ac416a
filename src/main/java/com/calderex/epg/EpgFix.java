package com.calderex.epg;

import com.milerix.ultra.apps.LTVApp;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Recomputes an EPG row's start timestamp from its "start" text, shifted by
 *  LTVApp.SEVER_OFFSET and returned in the same unit (ms or s) as the row's
 *  current value. */
public class EpgFix {

    /**
     * @param startStr  EPG row's raw "start" string, formatted "yyyy-MM-dd HH:mm:ss"
     * @param current   EPG row's current start_timestamp value (ms or s)
     * @return corrected start_timestamp in the same unit, or `current` unchanged
     *         if the string can't be parsed.
     */
    public static long t(String startStr, long current) {
        // 19 is the length of "yyyy-MM-dd HH:mm:ss", so shorter strings cannot parse.
        if (startStr == null || startStr.length() < 19) return current;
        try {
            // Parses in the device's default time zone. Extra text after the pattern is ignored.
            java.util.Date d = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US).parse(startStr);
            long ms = d.getTime();
            long shifted = ms + LTVApp.SEVER_OFFSET; // shifted by the server offset
            // The unit follows the size of current. SEVER_OFFSET is added to milliseconds before
            // any division, so it is taken as milliseconds.
            return current > 100000000000L ? shifted : shifted / 1000L;
        } catch (Throwable t) {
            return current;
        }
    }
}
