// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.models;

public class CatchUpEpg {
    String id, title;
    long start_timestamp, stop_timestamp;
    int has_archive;
    /** title is base64, as the provider sends it; times in epoch seconds. */
    public CatchUpEpg(String id, String title, long start, long stop, int hasArchive) {
        this.id = id; this.title = title; start_timestamp = start; stop_timestamp = stop; has_archive = hasArchive;
    }
    public String getId() { return id; }
    public String getTitle() { return title; }
    public long getStart_timestamp() { return start_timestamp; }
    public long getStop_timestamp() { return stop_timestamp; }
    public int getHas_archive() { return has_archive; }
}
