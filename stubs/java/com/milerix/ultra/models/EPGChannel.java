// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.models;

public class EPGChannel {
    String stream_id, name, category_id;
    int tv_archive;
    public EPGChannel(String stream_id, String name, String category_id, int tv_archive) {
        this.stream_id = stream_id; this.name = name; this.category_id = category_id; this.tv_archive = tv_archive;
    }
    public String getStream_id() { return stream_id; }
    public String getName() { return name; }
    public String getCategory_id() { return category_id; }
    public int getTv_archive() { return tv_archive; }
}
