// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.apps;

import android.content.Context;

import com.calderex.lock.Lock;
import com.milerix.ultra.models.CategoryModel;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

public class Constants {
    /** Builds LTVApp.live_categories_filter: the stored categories less the hidden ones, through the parental lock. */
    @SuppressWarnings("unchecked")
    public static List<CategoryModel> getLiveGroupModels(List<String> invisible, Context c) {
        List<CategoryModel> all = new ArrayList<>();
        for (CategoryModel m : Realm.getDefaultInstance().where(CategoryModel.class).findAll())
            if (!invisible.contains(m.getName())) all.add(m);
        LTVApp.live_categories_filter = Lock.filter(all, c);
        return LTVApp.live_categories_filter;
    }
}
