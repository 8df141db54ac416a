/*
 * Turns second-based start and end times into one coloured line: a green start, a red end and a
 * grey duration. EpgAlarm uses it for the reminder card's time line.
 */
package com.calderex.epg;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.milerix.ultra.utils.Utils;

/**
 * EPG time UI helper. Formats times with Utils.Offset(ms, ctx) and returns a
 * coloured "start – end  ·  Nm" span. If anything throws, it returns the
 * plain formatted start time.
 */
public class EpgUi {
    public static CharSequence timeSpan(Context c, long startSec, long endSec) {
        try {
            // Utils.Offset takes milliseconds, so both second values are multiplied by 1000.
            String a = Utils.Offset(startSec * 1000L, c);
            String b = Utils.Offset(endSec * 1000L, c);
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(a);
            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#4ADE80")), 0, a.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append("  \u2013  ");
            // ib and id record where the end time and the duration begin, so each colour span
            // covers only its own segment.
            int ib = sb.length(); sb.append(b);
            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7A7A")), ib, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int id = sb.length();
            // A span of 5400 seconds is 90 minutes and shows as "1h 30m", 120 minutes shows as
            // "2h", and 45 minutes shows as "45m".
            int mins = (int) ((endSec - startSec) / 60L);
            StringBuilder dur = new StringBuilder("   \u00B7  ");
            if (mins >= 60) { dur.append(mins / 60).append("h"); int rem = mins % 60; if (rem != 0) dur.append(" ").append(rem).append("m"); }
            else dur.append(mins).append("m");
            sb.append(dur.toString());
            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#9AA3AD")), id, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sb;
        } catch (Throwable t) {
            return Utils.Offset(startSec * 1000L, c);
        }
    }
}
