// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.apps;

import android.app.Application;

import com.calderex.lock.Lock;
import com.calderex.notice.Notice;
import com.milerix.ultra.models.CategoryModel;

import java.util.ArrayList;
import java.util.List;

public class LTVApp extends Application {
    public static List<CategoryModel> live_categories_filter = new ArrayList<>();
    public static String channelName;
    /** Server clock offset in ms, applied to guide times. */
    public static long SEVER_OFFSET = 0;

    @Override public void onCreate() {
        super.onCreate();
        Notice.install(this);
        Lock.init(this);
    }
}
