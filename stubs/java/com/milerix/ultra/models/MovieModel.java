// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.models;

public class MovieModel {
    String stream_id, name;
    public MovieModel(String stream_id, String name) { this.stream_id = stream_id; this.name = name; }
    public String getName() { return name; }
}
