/*
 * Keeps global counts of the loaded live, movie and series lists and builds one status line from
 * them. Each counter starts at -1, meaning unknown, and each setter stores a list's size and
 * ignores a null list.
 */
package com.calderex.loadbar;

import java.text.NumberFormat;
import java.util.List;

public class Cnt {
    public static long liveCount = -1, movieCount = -1, seriesCount = -1;

    static String formatCount(NumberFormat nf, long value) {
        // An unknown count (-1) prints as an ellipsis, so the line can read "Live TV 1,234 •
        // Movies … • Series …" while the other lists load; known counts use the default locale's
        // number format.
        return value < 0 ? "…" : nf.format(value);
    }

    public static void setL(List list) {
        if (list != null) liveCount = list.size();
    }

    public static void setM(List list) {
        if (list != null) movieCount = list.size();
    }

    public static void setS(List list) {
        if (list != null) seriesCount = list.size();
    }

    public static String text() {
        // the AND is negative only while none of the three counts is known yet
        if ((liveCount & movieCount & seriesCount) < 0) return null;
        NumberFormat nf = NumberFormat.getInstance();
        return "Live TV " + formatCount(nf, liveCount)
                + "  •  Movies " + formatCount(nf, movieCount)
                + "  •  Series " + formatCount(nf, seriesCount);
    }
}
