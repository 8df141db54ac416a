/*
 * Opens a live channel in the app's player from a category id and a stream id. run rebuilds the
 * filtered live category list and takes the category's index in it. It then takes the channel's
 * index in that category's ordered channel query, stores both as the saved positions and starts
 * the TV or mobile live activity. When built from a WebView, a missing match or any exception
 * calls MVplayFail() in the page.
 */
package com.calderex.rem;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.milerix.ultra.activities.LiveActivity;
import com.milerix.ultra.activities.mobile.LiveMobileActivity;
import com.milerix.ultra.apps.Constants;
import com.milerix.ultra.apps.LTVApp;
import com.milerix.ultra.helper.GetSharedInfo;
import com.milerix.ultra.helper.PreferenceHelper;
import com.milerix.ultra.helper.RealmController;
import com.milerix.ultra.models.CategoryModel;
import com.milerix.ultra.models.EPGChannel;

import io.realm.RealmResults;

import java.util.List;

public class Gox implements Runnable {
    Context ctx; String cat, id; WebView wv;
    public Gox(Context c, String cat, String id) { ctx = c; this.cat = cat; this.id = id; }
    public Gox(WebView w, String cat, String id) { wv = w; ctx = w.getContext(); this.cat = cat; this.id = id; }

    public void run() {
        try {
            Context c = ctx;
            PreferenceHelper pf = new PreferenceHelper(c);
            // rebuild the filtered live category list before looking up positions
            Constants.getLiveGroupModels(pf.getSharedPreferenceInvisibleLiveCategories(), c);
            List<CategoryModel> cats = LTVApp.live_categories_filter;
            int catIdx = 0;
            for (CategoryModel m : cats) {
                if (cat.equals(m.getId())) {
                    RealmResults<EPGChannel> r = RealmController.with()
                            .getLiveChannelsByCategory(m, "",
                                    pf.getSharedPreferenceISM3U(), pf.getSharedPreferenceLiveOrder());
                    for (int ci = 0, n = r.size(); ci < n; ci++) {
                        EPGChannel ch = r.get(ci);
                        if (id.equals(ch.getStream_id())) {
                            pf.setSharedPreferenceCategoryPos(catIdx);
                            pf.setSharedPreferenceChannelPos(ci);
                            Class<?> act = !GetSharedInfo.isTVDevice(c)
                                    ? LiveMobileActivity.class : LiveActivity.class;
                            c.startActivity(new Intent(c, act));
                            return;
                        }
                    }
                    // A matching category without the channel ends the search, so the failure
                    // callback runs.
                    break;
                }
                catIdx++;
            }
            // Built from a plain Context, this class gives no failure signal.
            if (wv != null) wv.evaluateJavascript("MVplayFail()", null);
        } catch (Throwable t) { if (wv != null) wv.evaluateJavascript("MVplayFail()", null); }


    }
}
