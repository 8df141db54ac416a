// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.models;

public class SeriesModel {
    String series_id, name;
    public SeriesModel(String series_id, String name) { this.series_id = series_id; this.name = name; }
    public String getName() { return name; }
}
