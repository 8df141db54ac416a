// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.models;

public class CategoryModel {
    String id, name;
    public CategoryModel(String id, String name) { this.id = id; this.name = name; }
    public String getId() { return id; }
    public String getName() { return name; }
}
