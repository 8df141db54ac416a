// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.helper;

import com.milerix.ultra.models.CategoryModel;
import com.milerix.ultra.models.EPGChannel;

import io.realm.Realm;
import io.realm.RealmResults;

public class RealmController {
    private static final RealmController ONE = new RealmController();
    public static RealmController with() { return ONE; }

    public RealmResults<EPGChannel> getLiveChannelsByCategory(CategoryModel m, String search, boolean m3u, int order) {
        return Realm.getDefaultInstance().where(EPGChannel.class)
                .filter(ch -> ch.getCategory_id().equals(m.getId())
                        && ch.getName().toLowerCase().contains(search.toLowerCase()))
                .findAll();
    }
}
