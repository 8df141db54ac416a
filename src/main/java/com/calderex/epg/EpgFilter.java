package com.calderex.epg;

import com.milerix.ultra.models.CatchUpEpg;

import java.util.ArrayList;
import java.util.List;

/** Keeps only programmes that have not ended yet. */
public class EpgFilter {

    /** @return a new list holding only programmes whose END time is still in
     *          the future, or the given list itself if it is null, nothing
     *          would remain, or filtering fails. */
    public static List f(List in) {
        if (in == null) return in;
        try {
            List out = new ArrayList();
            long now = System.currentTimeMillis() / 1000L;
            for (Object o : in) {
                // An element of another type throws here, and the whole call then returns the
                // input list.
                CatchUpEpg e = (CatchUpEpg) o;
                long stop = e.getStop_timestamp();
                // Values above 1e11 are taken as milliseconds, e.g. 1,700,000,000,000 becomes
                // 1,700,000,000. Second values stay below this for thousands of years.
                if (stop > 100000000000L) stop = stop / 1000L; // ms → s
                // A stop time equal to now counts as ended.
                if (stop > now) out.add(e);                    // not ended yet
            }
            // if everything would be filtered out (e.g. server times in the
            // past), never show an EMPTY guide — fall back to the full list.
            if (out.isEmpty()) return in;
            return out;
        } catch (Throwable t) {
            return in;
        }
    }
}
